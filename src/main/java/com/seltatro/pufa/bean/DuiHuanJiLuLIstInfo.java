/*
 * Serializable pair of strings, both stored as given and null until set; addtime is kept as text,
 * so no date parsing or ordering happens here.
 */
package com.seltatro.pufa.bean;

import java.io.Serializable;

/**
 * One gold exchange record: its text and time.
 */
public class DuiHuanJiLuLIstInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private String addtime;
	private String contents;

	public String getAddtime() {
		return addtime;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

}
