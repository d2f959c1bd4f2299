/*
 * Serializable value holder with one getter and one setter per field; nothing is checked or
 * derived, so strings stay null and ints zero until set.
 */
package com.seltatro.pufa.bean;

import java.io.Serializable;

/**
 * One exam score record: exam name, add time, time used and score.
 */
public class ChengJiListInfo implements Serializable {

	/**
	 * Fixed, so cached copies still read after a field is added; a changed field type makes them
	 * fail to read.
	 */
	private static final long serialVersionUID = 1L;

	private String addtime;
	private int complete_time;
	private String name;
	private int score;

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public int getComplete_time() {
		return complete_time;
	}

	public void setComplete_time(int complete_time) {
		this.complete_time = complete_time;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

}
