/*
 * Serializable holder of four strings; img and content are kept as given text, with no loading,
 * trimming or length limit here.
 */
package com.seltatro.pufa.bean;

import java.io.Serializable;

/**
 * One legal news item: id, list image, title and intro.
 */
public class NewsListInfo implements Serializable {

	/**
	 * Fixed so cached copies survive added fields.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String img;
	private String title;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
