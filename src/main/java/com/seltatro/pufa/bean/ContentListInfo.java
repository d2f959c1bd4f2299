/*
 * Serializable value holder whose setters store values unchanged; dept_id and id have setters but
 * no getters in this class.
 */
package com.seltatro.pufa.bean;

import java.io.Serializable;

/**
 * One examinee record shown when the examinee validation fails.
 */
public class ContentListInfo implements Serializable {

	/**
	 * Fixed version id: a copy cached by AppContext.saveObject stays readable after fields are
	 * added, while an incompatible change makes AppContext.readObject delete that file and return
	 * null.
	 */
	private static final long serialVersionUID = 1L;

	private String attest_img_path;
	private String dept_id;
	private String dept_name;
	private String id;
	private String name;
	private String idnumber;

	public String getAttest_img_path() {
		return attest_img_path;
	}

	public void setAttest_img_path(String attest_img_path) {
		this.attest_img_path = attest_img_path;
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

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdnumber() {
		return idnumber;
	}

	public void setIdnumber(String idnumber) {
		this.idnumber = idnumber;
	}

}
