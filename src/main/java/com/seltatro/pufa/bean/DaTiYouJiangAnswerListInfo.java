/*
 * Serializable value holder with unchecked setters; enable has a setter but no getter in this
 * class, and type is a plain int with no range checked.
 */
package com.seltatro.pufa.bean;

import java.io.Serializable;

/**
 * One answer option of a prize quiz question.
 */
public class DaTiYouJiangAnswerListInfo implements Serializable {

	/**
	 * Fixed so serialized copies survive added fields.
	 */
	private static final long serialVersionUID = 1L;

	private String aid;
	private String qid;
	private int type;
	private boolean enable;
	private String text;

	public String getAid() {
		return aid;
	}

	public void setAid(String aid) {
		this.aid = aid;
	}

	public String getQid() {
		return qid;
	}

	public void setQid(String qid) {
		this.qid = qid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setEnable(boolean enable) {
		this.enable = enable;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
