/*
 * Serializable question holder whose options sit in a List of EaxmAnswerListInfo; score and type
 * have setters only.
 */
package com.seltatro.pufa.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One formal exam question with its answer options.
 */
public class ExamListInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String problem;
	private int score;
	private int type;
	private String type_name;
	/**
	 * Null until setList; the same List object is kept and handed back, so edits through getList
	 * change this question, and the question serializes only when that List implementation does.
	 */
	private List<EaxmAnswerListInfo> list;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProblem() {
		return problem;
	}

	public void setProblem(String problem) {
		this.problem = problem;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getType_name() {
		return type_name;
	}

	public void setType_name(String type_name) {
		this.type_name = type_name;
	}

	public List<EaxmAnswerListInfo> getList() {
		return list;
	}

	public void setList(List<EaxmAnswerListInfo> list) {
		this.list = list;
	}

}
