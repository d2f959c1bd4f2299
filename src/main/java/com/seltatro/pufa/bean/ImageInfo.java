package com.seltatro.pufa.bean;

import java.io.Serializable;

/**
 * One image address of a goods item.
 */
public class ImageInfo implements Serializable {

	/**
	 * Changing this id makes old files unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String img;

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

}
