/*
 * Serializable holder with plain accessors; dept_id and idnumber have setters but no getters in
 * this class, so readers get id, dept_name and name.
 */
package com.seltatro.pufa.bean;

import java.io.Serializable;

/**
 * One department record an examinee can choose at login.
 */
public class UnitChoseListInfo implements Serializable {

	/**
	 * Fixed so serialized copies survive added fields.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String dept_id;
	private String dept_name;
	private String idnumber;
	private String name;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setDept_id(String dept_id) {
		this.dept_id = dept_id;
	}

	public String getDept_name() {
		return dept_name;
	}

	public void setDept_name(String dept_name) {
		this.dept_name = dept_name;
	}

	public void setIdnumber(String idnumber) {
		this.idnumber = idnumber;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
