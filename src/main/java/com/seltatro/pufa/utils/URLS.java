/*
 * Holds the server endpoint addresses as static strings, each made by appending a path to HOST
 * when the class loads. The host part comes from the pufa.server system property, with a built-in
 * fallback when that property is unset. Some endpoints carry mark=banan in the query string
 * itself, while others such as LINGQU_RENWU leave it to the caller, which in RenWuAdapter sends
 * mark as a POST body field.
 */
package com.seltatro.pufa.utils;

/**
 * The fields are public static and not final, so any code can reassign a single endpoint at run
 * time.
 */
public class URLS {
	/**
	 * The endpoint fields below copy HOST's value at class load, so assigning HOST later does not
	 * change them; LOGIN, for instance, stays HOST's first value followed by user/login.
	 */
	public static String HOST = "http://" + System.getProperty("pufa.server", "203.0.113.10") + "/exam/app/";
	/**
	 * Same server as HOST, but the path ends at exam/ without the app/ segment.
	 */
	public static String IMGHOST = "http://" + System.getProperty("pufa.server", "203.0.113.10") + "/exam/";
	/**
	 * 获取随机标题
	 */
	public static String SMALLFALV = HOST + "lawtips/random?mark=banan";
	/**
	 * 获取新闻类型
	 */
	public static String NEWS_TYPE = HOST + "lawinfo/list_type";
	/**
	 * 获取新闻列表
	 */
	public static String NEWS_LIST = HOST + "lawinfo/list";
	/**
	 * 获取新闻详情
	 */
	public static String NEWS_DEAILS = HOST + "lawinfo/view";

	/** 登陆 */
	public static String LOGIN = HOST + "user/login";
	/** 考试登陆 */
	public static String EXAMLOGIN = HOST + "user/exam_user_login";
	/** 考试登陆 */
	public static String EXAMLOGIN_CHOSEID = HOST + "user/exam_user_login_id";
	/** 考试登陆 绑定身份证 */
	public static String BIND_IDNUMBER = HOST + "user/exam_link_idnumber";
	/** 获取注册码 */
	public static String GRTCODE = HOST + "user/register_sms";
	/** 注册 */
	public static String REGISIGER = HOST + "user/register_data";
	/** 获取重置密码码 */
	public static String GET_RESETPASS_CODE = HOST + "user/reset_pwd_sms";
	/** 重置密码 */
	public static String RESET_PASSWORD = HOST + "user/reset_pwd_data";
	/** 修改头像 */
	public static String UPLOAD_HEAD_IMG = HOST + "user/upload_head_img";
	/** 上传身份证正反面照 */
	public static String UPLOAD_ATTEST_IMG = HOST + "user/exam_attest_img";

	/** 获取金币和答题数量 **/
	public static String GET_ANSWER_INFO = HOST + "user/answer_info";

	/** 领取金币 **/
	public static String LINGQU_RENWU = HOST + "user_task_record/receive";

	/** 任务列表 **/
	public static String RENWU_LIST = HOST + "user_task_record/list";

	/** 兑换状态 **/
	public static String JINBI_DUIHUAN_LIST = HOST + "gold_exchange/list";
	/** 金币兑换 **/
	public static String JINBI_DUIHUAN = HOST + "gold_exchange/exchange";

	/** 答题有奖 **/
	public static String DATIYOUJIANG = HOST + "answer_reward/random";
	/** 答题有奖 提交答案 **/
	public static String DATIYOUJIANG_SUBMITANSWER = HOST
			+ "answer_reward/is_correct";
	/** 关于我们 **/
	public static String AboutUs = HOST + "setup/about_us?mark=banan";
	/** 帮助 **/
	public static String HLEP = HOST + "setup/help?mark=banan";
	/** 版本 **/
	public static String VERSION = HOST + "setup/version?mark=banan";
	/** 反馈 **/
	public static String FEEDBACK = HOST + "setup/feedback";

	/** 欢迎 **/
	public static String WELCOME = HOST + "setup/welcome?mark=banan";

	/** 练习计划 **/
	public static String EXAM_PRACTICE_PLAN = HOST + "exam_practice/plan";
	/** 正式练习题目 **/
	public static String EXAM_PRACTICE_RANDOM = HOST + "exam_practice/random";
	/** 提交 练习结果 **/
	public static String exam_practice_add_record = HOST
			+ "exam_practice/add_record";
	
	/**考试**/
	/** 考试计划详情**/
	public static String USER_EXAM_PLAN = HOST + "user_exam/plan";
	/** 考试信息 **/
	public static String USER_EXAM_INFO = HOST + "user_exam/info";
	/** 认证 **/
	public static String USER_EXAM_ATTEST = HOST + "user_exam/attest";
	/** 再次认证 **/
	public static String ATTEST_AGAIN = HOST + "user_exam/attest_again";
	/** 提交考试信息 **/
	public static String USER_EXAM_SUBMIT = HOST + "user_exam/submit";
	/** 考试成绩 **/
	public static String KAOSHI_CHENGJI = HOST + "user_exam_score/list";
	/** 兑换记录 **/
	public static String DUIHUANJILU = HOST + "gold_exchange/exchange_record";
}
