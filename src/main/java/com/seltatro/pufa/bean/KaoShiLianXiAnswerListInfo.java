/*
 * Serializable option holder carrying both its own aid and a true_answer string; nothing here
 * compares them, so deciding whether the option is right is left to callers.
 */
package com.seltatro.pufa.bean;

import java.io.Serializable;

/**
 * One answer option of an exam practice question.
 */
public class KaoShiLianXiAnswerListInfo implements Serializable {

	/**
	 * Fixed so serialized copies survive added fields.
	 */
	private static final long serialVersionUID = 1L;

	private String aid;
	private String qid;
	private String text;
	private String true_answer;
	/**
	 * Plain int, not checked against any set of values.
	 */
	private int type;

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

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTrue_answer() {
		return true_answer;
	}

	public void setTrue_answer(String true_answer) {
		this.true_answer = true_answer;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

}
