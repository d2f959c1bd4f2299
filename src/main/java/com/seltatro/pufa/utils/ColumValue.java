/*
 * Stores the signed-in user's profile and the screen size in the private "personal"
 * SharedPreferences file through typed getters and setters. Each setter writes one key and commits
 * at once through the single editor created in the constructor, so the value is saved when the
 * call returns. Getters fall back to an empty string, 0 or false, or to 1 for the user type, when
 * a key is absent.
 */
package com.seltatro.pufa.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Silences the lint warning about an edit() without a commit, since the commits happen in each
 * setter rather than where the editor is obtained.
 */
@SuppressLint("CommitPrefEdits")
public class ColumValue {

	private SharedPreferences sp;
	/**
	 * One editor serves every setter; because each setter commits straight after its put, no
	 * change waits for a later call.
	 */
	private SharedPreferences.Editor editor;

	public ColumValue(Context context) {
		sp = context.getSharedPreferences("personal", Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public boolean getIsLogin() {
		return sp.getBoolean("islogin", false);
	}

	public void setIsLogin(boolean islogin) {
		editor.putBoolean("islogin", islogin);
		editor.commit();
	}

	public void setScreenHeight(int ScreenHeight) {
		editor.putInt("ScreenHeight", ScreenHeight);
		editor.commit();
	}

	public int getScreenHeight() {
		return sp.getInt("ScreenHeight", 0);
	}

	public void setScreenWidth(int ScreenWidth) {
		editor.putInt("ScreenWidth", ScreenWidth);
		editor.commit();
	}

	public int getScreenWidth() {
		return sp.getInt("ScreenWidth", 0);
	}

	/**
	 * Stored under the key "userid"; RenWuAdapter sends this value as user_id.
	 */
	public void setUid(String uid) {
		editor.putString("userid", uid);
		editor.commit();
	}

	public String getUid() {
		return sp.getString("userid", "");
	}

	public void setName(String name) {
		editor.putString("loginname", name);
		editor.commit();
	}

	public String getName() {
		return sp.getString("loginname", "");
	}

	public void setToken(String token) {
		editor.putString("token", token);
		editor.commit();
	}

	public String getToken() {
		return sp.getString("token", "");
	}

	public void setAnswer_scale(String answer_scale) {
		editor.putString("answer_scale", answer_scale);
		editor.commit();
	}

	public String getAnswer_scale() {
		return sp.getString("answer_scale", "");
	}

	public void setTotal_answer_num(int total_answer_num) {
		editor.putInt("total_answer_num", total_answer_num);
		editor.commit();
	}

	public int getTotal_answer_num() {
		return sp.getInt("total_answer_num", 0);
	}

	public void setTrue_answer_num(int true_answer_num) {
		editor.putInt("true_answer_num", true_answer_num);
		editor.commit();
	}

	public int getTrue_answer_num() {
		return sp.getInt("true_answer_num", 0);
	}

	public void setGold_num(int gold_num) {
		editor.putInt("gold_num", gold_num);
		editor.commit();
	}

	public int getGold_num() {
		return sp.getInt("gold_num", 0);
	}

	public void setHead_img_path(String head_img_path) {
		editor.putString("head_img_path", head_img_path);
		editor.commit();
	}

	public String getHead_img_path() {
		return sp.getString("head_img_path", "");
	}

	public void setLevel_name(String level_name) {
		editor.putString("level_name", level_name);
		editor.commit();
	}

	public String getLevel_name() {
		return sp.getString("level_name", "");
	}

	public void setDept_name(String dept_name) {
		editor.putString("dept_name", dept_name);
		editor.commit();
	}

	public String getDept_name() {
		return sp.getString("dept_name", "");
	}

	public void setUserType(int user_type) {
		editor.putInt("user_type", user_type);
		editor.commit();
	}

	/**
	 * Defaults to 1, the same value RenWuAdapter writes when it clears a session.
	 */
	public int getUserType() {
		return sp.getInt("user_type", 1);
	}

}
