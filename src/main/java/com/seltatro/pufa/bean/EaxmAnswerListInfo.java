/*
 * Serializable value holder; typename can be set but has no getter in this class, so readers get
 * only aid, text and type.
 */
package com.seltatro.pufa.bean;

import java.io.Serializable;

/**
 * One answer option of a formal exam question.
 */
public class EaxmAnswerListInfo implements Serializable {

	/**
	 * Fixed so serialized copies survive added fields.
	 */
	private static final long serialVersionUID = 1L;

	private String aid;
	private String text;
	private int type;
	private String typename;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

}
