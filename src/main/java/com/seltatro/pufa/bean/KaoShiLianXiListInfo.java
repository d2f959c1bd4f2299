/*
 * Serializable holder of four strings, id, name, desp and knowledge, each returned exactly as set
 * and null until then.
 */
package com.seltatro.pufa.bean;

import java.io.Serializable;

/**
 * One exam practice subject or exam plan.
 */
public class KaoShiLianXiListInfo implements Serializable {

	/**
	 * Fixed so a cached copy still reads after fields are added.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String knowledge;
	private String desp;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getKnowledge() {
		return knowledge;
	}

	public void setKnowledge(String knowledge) {
		this.knowledge = knowledge;
	}

	public String getDesp() {
		return desp;
	}

	public void setDesp(String desp) {
		this.desp = desp;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
