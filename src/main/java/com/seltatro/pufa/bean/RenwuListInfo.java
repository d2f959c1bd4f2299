/*
 * Serializable holder for one task: reward, type, a complete flag and two answer counts, all
 * stored as given.
 */
package com.seltatro.pufa.bean;

import java.io.Serializable;

/**
 * One daily task with its gold reward and progress.
 */
public class RenwuListInfo implements Serializable {

	/**
	 * Fixed version id for cached copies.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	private int gold_num;
	/**
	 * Independent of the two counts: nothing here sets complete from user_answer_num or
	 * true_answer_num, so the flag shows only what was last set.
	 */
	private boolean complete;
	private int type;
	/**
	 * Plain ints with no check that true_answer_num stays within user_answer_num.
	 */
	private int user_answer_num;
	private int true_answer_num;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGold_num() {
		return gold_num;
	}

	public void setGold_num(int gold_num) {
		this.gold_num = gold_num;
	}

	public boolean isComplete() {
		return complete;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getUser_answer_num() {
		return user_answer_num;
	}

	public void setUser_answer_num(int user_answer_num) {
		this.user_answer_num = user_answer_num;
	}

	public int getTrue_answer_num() {
		return true_answer_num;
	}

	public void setTrue_answer_num(int true_answer_num) {
		this.true_answer_num = true_answer_num;
	}

}
