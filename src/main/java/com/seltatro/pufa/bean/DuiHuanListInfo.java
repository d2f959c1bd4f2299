/*
 * Serializable value holder for one item, its stock and gold counts and its texts and image paths;
 * setters store values unchanged, with no range check on the counts.
 */
package com.seltatro.pufa.bean;

import java.io.Serializable;

/**
 * One goods item of the gold shop.
 */
public class DuiHuanListInfo implements Serializable {

	/**
	 * Fixed version id so cached copies read after compatible changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String name;
	/**
	 * Default to 0 and accept any int, negatives included.
	 */
	private int stock_num;
	private int gold_num;
	/**
	 * Two separate path strings, listimg_path and img_path, each returned exactly as set; neither
	 * is resolved or checked here.
	 */
	private String listimg_path;
	private String img_path;
	private String content;
	private String user_info;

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

	public int getStock_num() {
		return stock_num;
	}

	public void setStock_num(int stock_num) {
		this.stock_num = stock_num;
	}

	public int getGold_num() {
		return gold_num;
	}

	public void setGold_num(int gold_num) {
		this.gold_num = gold_num;
	}

	public String getListimg_path() {
		return listimg_path;
	}

	public void setListimg_path(String listimg_path) {
		this.listimg_path = listimg_path;
	}

	public String getImg_path() {
		return img_path;
	}

	public void setImg_path(String img_path) {
		this.img_path = img_path;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUser_info() {
		return user_info;
	}

	public void setUser_info(String user_info) {
		this.user_info = user_info;
	}

}
