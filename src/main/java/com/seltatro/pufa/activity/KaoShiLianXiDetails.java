/*
 * Runs a practice-exam screen that shows one question at a time for a plan, lets the user answer
 * it, reveals the correct choice and posts the result before loading another question. onCreate
 * reads the plan id, wires the views through initContorl and calls initData, which fetches a
 * random question into list and binds a fresh adapter. Single-choice rows are judged as soon as
 * one is tapped. Multi-choice rows are toggled and then judged by the submit button. The next
 * button calls submitAnswer with the stored correct flag, and a successful post calls initData
 * again, so the screen loops through questions while list, aid, canClick, correct and the static
 * selection indices carry state between handlers.
 */
package com.seltatro.pufa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seltatro.pufa.R;
import com.seltatro.pufa.adpter.KaoShiLianXiAnswerAdapter;
import com.seltatro.pufa.bean.KaoShiLianXiAnswerListInfo;
import com.seltatro.pufa.utils.ColumValue;
import com.seltatro.pufa.utils.HTTPUtils;
import com.seltatro.pufa.utils.NetworkUtils;
import com.seltatro.pufa.utils.T;
import com.seltatro.pufa.utils.URLS;
import com.seltatro.pufa.widget.LoadingDialog;
import com.seltatro.pufa.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考试练习详情页面
 */

public class KaoShiLianXiDetails extends FragmentActivity {
    private MyListView lv;
    private Button submit, nextProblem;
    private ImageView back;
    private TextView problem, accuracy, answerNum, right_answer, my_answer;
    private Intent intent;
    private KaoShiLianXiAnswerAdapter adapter;
    /**
     * Backing rows for the current question. This one list object is handed to every adapter
     * created here, and initData clears and refills it for each question.
     */
    private List<KaoShiLianXiAnswerListInfo> list = new ArrayList<KaoShiLianXiAnswerListInfo>();
    private String planID;
    private Context context;
    /**
     * Static, so the values are shared by all instances of this activity and outlive any one of
     * them. -1 means no row is marked, and initData resets both to -1 before each new question.
     */
    public static int slectemrighte = -1, slectemwroung = -1;//记录item的位置
    public static boolean isClick = false;
    /**
     * Gates row taps. It is set true once a question has loaded and false once a single-choice row
     * is picked or a multi-choice answer is submitted, so an answered question cannot be changed.
     */
    private boolean canClick = true;
    /**
     * Maps list positions 0 to 5 to the option letters A to F shown in the answer panel.
     */
    String[] zimu = {"A", "B", "C", "D", "E", "F"};
    /**
     * correct holds 1 or 0 for the last judged answer and is sent unchanged by the next button.
     * type is the question kind from the server, where 0 means single choice.
     */
    private int type, correct;
    private String typeName;
    private LinearLayout fenxi;
    private ColumValue value;
    private LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kaoshenlianxi_deials_layout);
        dialog = new LoadingDialog(this);
        // The dialog stays up until one of the initData callbacks dismisses it.
        dialog.show();
        value = new ColumValue(this);
        context = this;
        intent = getIntent();
        // The "id" extra becomes plan_id in both the fetch request and the record request.
        planID = intent.getStringExtra("id");
        initContorl();
        initData();

    }

    /**
     * 找控件
     */
    private void initContorl() {
        lv = (MyListView) findViewById(R.id.lv);
        problem = (TextView) findViewById(R.id.problem);
        problem.setVisibility(View.GONE);
        accuracy = (TextView) findViewById(R.id.accuracy);
        answerNum = (TextView) findViewById(R.id.answer_num);
        submit = (Button) findViewById(R.id.submit);
        fenxi = (LinearLayout) findViewById(R.id.fenxi);
        right_answer = (TextView) findViewById(R.id.right_answer);
        my_answer = (TextView) findViewById(R.id.my_answer);
        fenxi.setVisibility(View.GONE);
        nextProblem = (Button) findViewById(R.id.next_problem);
        nextProblem.setVisibility(View.GONE);
        nextProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row of a loaded question carries the same qid, so row 0 identifies the
                // question. The button only becomes visible after an answer has been judged, which
                // needs at least one row.
                submitAnswer(list.get(0).getQid(), correct);
            }
        });
        back = (ImageView) findViewById(R.id.back);
        adapter = new KaoShiLianXiAnswerAdapter(list, context);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KaoShiLianXiAnswerListInfo info = (KaoShiLianXiAnswerListInfo) parent.getItemAtPosition(position);
                // Only type 0 (judged on tap) and type 1 (toggled until submit) react. Rows of any
                // other type ignore taps.
                switch (info.getType()) {
                    case 0://单选
                        if (canClick) {
                            canClick = false;
                            Log.i("tag", info.getAid() + "-----" + info.getTrue_answer());
                            // Records the tapped row as right or wrong. The loop below then
                            // overwrites slectemrighte, so it always ends up holding the correct
                            // row, even when a wrong row was tapped.
                            if (info.getAid().equals(info.getTrue_answer())) {
                                slectemrighte = position;
                            } else {
                                slectemwroung = position;
                            }
                            // Scans every row and keeps the last index whose aid equals
                            // true_answer. For example, tapping row 1 (aid "7") when true_answer
                            // is "9" at row 3 gives slectemwroung=1 and slectemrighte=3, and the
                            // panel shows 正确答案：D and 我的答案：B.
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getAid().equals(list.get(i).getTrue_answer())) {
                                    slectemrighte = i;
                                }
                            }
                            Log.i("tag", slectemrighte + "-----" + slectemwroung);
                            adapter.notifyDataSetChanged();
                            nextProblem.setVisibility(View.VISIBLE);
                            if (info.getAid().equals(info.getTrue_answer())) {
                                correct = 1;
                            } else {
                                correct = 0;
                            }

                            // Uses the scanned index for the correct letter and the tapped
                            // position for the user's letter.
                            right_answer.setText("正确答案：" + zimu[slectemrighte]);
                            my_answer.setText("我的答案：" + zimu[position]);
                            fenxi.setVisibility(View.VISIBLE);
                            nextProblem.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1://多选
                        if (canClick) {
                            isClick = true;
                            // Flips the checked flag of the tapped row. mchecked was sized to list
                            // in initData, so position indexes it directly.
                            if (adapter.mchecked.get(position)) {
                                adapter.mchecked.set(position, false);
                            } else {
                                adapter.mchecked.set(position, true);
                            }
                            adapter.notifyDataSetChanged();
                        }
                        break;
                }
            }
        });
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the aids of the checked rows with commas, in list order. For example, rows
                // 0 and 2 checked with aids "11" and "13" give "11,13". aid is only cleared by
                // initData.
                for (int i = 0; i < adapter.mchecked.size(); i++) {
                    if (adapter.mchecked.get(i)) {
                        if (aid.isEmpty()) {
                            aid = aid + list.get(i).getAid();
                        } else {
                            aid = aid + "," + list.get(i).getAid();
                        }
                    }
                }
                // Nothing is judged until at least one row is checked. An empty selection only
                // shows a prompt.
                if (!aid.isEmpty()) {
                    canClick = false;
                    isClick = false;
                    for (int j = 0; j < list.size(); j++) {

                        // The correct-answer marks are matched as whole comma-separated aids of
                        // true_answer; true_answer is taken from row 0 because every row of the
                        // current question carries the same value.
                        if (("," + list.get(0).getTrue_answer() + ",").contains("," + list.get(j).getAid() + ",")) {
                            adapter.rchecked.set(j, true);
                        }
                    }
                    // daan and rdaan build the 我的答案 and 正确答案 lines by joining option letters with
                    // 、, for example "我的答案：A、C".
                    String daan = "";
                    String rdaan = "";
                    fenxi.setVisibility(View.VISIBLE);
                    for (int i = 0; i < adapter.mchecked.size(); i++) {
                        if (adapter.mchecked.get(i)) {
                            if (daan.isEmpty()) {
                                daan = "我的答案：" + zimu[i];
                            } else {
                                daan = daan + "、" + zimu[i];
                            }
                        }
                    }
                    for (int j = 0; j < adapter.rchecked.size(); j++) {
                        if (adapter.rchecked.get(j)) {
                            if (rdaan.isEmpty()) {
                                rdaan = "正确答案：" + zimu[j];
                            } else {
                                rdaan = rdaan + "、" + zimu[j];
                            }
                        }
                    }
                    my_answer.setText(daan);
                    right_answer.setText(rdaan);
                    adapter.notifyDataSetChanged();
                    nextProblem.setVisibility(View.VISIBLE);
                    // An exact string comparison, so the joined aids must match true_answer
                    // character for character, including their order, to count as correct.
                    if (aid.equals(list.get(0).getTrue_answer())) {
                        correct = 1;
                    } else {
                        correct = 0;
                    }
                    // Hiding submit stops a second press from appending the same aids to aid
                    // again.
                    submit.setVisibility(View.GONE);
                } else {
                    T.showShort(context, "请选择答案");
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Comma-joined aids of the checked multi-choice rows. It is built by the submit handler and
     * reset to empty by initData for each question.
     */
    private String aid = "";


    /**
     * 提交答案
     */
    private void submitAnswer(String qid, int correct) {
        // With no network only a toast is shown. Nothing is posted and no next question is loaded.
        if (NetworkUtils.isNetworkAvailable(this)) {
            RequestParams rp = new RequestParams();
            rp.addBodyParameter("user_id", value.getUid());
            rp.addBodyParameter("token", value.getToken());
            rp.addBodyParameter("question_id", qid);
            rp.addBodyParameter("plan_id", planID);
            // The 1/0 flag is sent as its decimal string.
            rp.addBodyParameter("correct", correct + "");
            rp.addBodyParameter("mark", "banan");
            String url = URLS.exam_practice_add_record;
            HTTPUtils.getInstance(this).getHttp().send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.i("tag", responseInfo.result);
                    try {
                        JSONObject object = new JSONObject(responseInfo.result);
                        // State 0 means the record was stored. initData is then chained to fetch
                        // the next question, and its own onSuccess hides the next button again.
                        if (object.getInt("state") == 0) {
                            nextProblem.setVisibility(View.VISIBLE);
                            initData();
                        } else {
                            T.showShort(context, object.getString("message"));
                            dialog.dismiss();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        T.showShort(context, "与服务器交互失败");
                        dialog.dismiss();
                    }

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    Log.i("tag", msg);
                    T.showShort(context, "与服务器交互失败");
                    dialog.dismiss();
                }
            });
        } else {
            T.showShort(context, "网络连接失败");
        }
    }

    /**
     * 获取数据
     */
    private void initData() {
        // Posts the user, token, plan and mark to get one random question. Without a network only
        // a toast is shown.
        if (NetworkUtils.isNetworkAvailable(this)) {
            RequestParams rp = new RequestParams();
            rp.addBodyParameter("user_id", value.getUid());
            rp.addBodyParameter("token", value.getToken());
            rp.addBodyParameter("plan_id", planID);
            rp.addBodyParameter("mark", "banan");
            String url = URLS.EXAM_PRACTICE_RANDOM;
            HTTPUtils.getInstance(this).getHttp().send(HttpRequest.HttpMethod.POST, url, rp, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The dialog is shown on every fetch, including the ones chained from
                    // submitAnswer.
                    dialog.show();
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    Log.i("tag", responseInfo.result);
                    // The answer panel, buttons, question text and selection state are reset before
                    // parsing, so even a failed or error response leaves no stale question from the
                    // previous one.
                    nextProblem.setVisibility(View.GONE);
                    submit.setVisibility(View.GONE);
                    fenxi.setVisibility(View.GONE);
                    problem.setVisibility(View.GONE);
                    list.clear();
                    adapter.notifyDataSetChanged();
                    slectemrighte = -1;
                    slectemwroung = -1;
                    aid = "";
                    try {
                        JSONObject object = new JSONObject(responseInfo.result);
                        if (object.getInt("state") == 0) {
                            // content carries the running accuracy and answer count for display,
                            // plus the question kind, its text, its qid, its true_answer and the
                            // answer options.
                            JSONObject obj = object.getJSONObject("content");
                            accuracy.setText("正确率:" + obj.getString("correct_scale"));
                            answerNum.setText("回答数量:" + obj.getInt("total_num"));
                            type = obj.getInt("type");
                            typeName = obj.getString("type_name");
                            String problemString = obj.getString("problem");
                            problem.setText("【" + typeName + "】" + problemString);
                            String qid = obj.getString("qid");
                            String true_answer = obj.getString("true_answer");
                            JSONArray array = obj.getJSONArray("answer");
                            // Each option becomes one row. The question-level qid, true_answer and
                            // type are copied onto every row, which is why handlers can read them
                            // from any row, including row 0.
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject answerObject = array.getJSONObject(i);
                                KaoShiLianXiAnswerListInfo info = new KaoShiLianXiAnswerListInfo();
                                info.setAid(answerObject.getString("aid"));
                                info.setQid(qid);
                                info.setText(answerObject.getString("text"));
                                info.setTrue_answer(true_answer);
                                info.setType(type);
                                list.add(info);
                            }

                            // Re-enables taps and binds a new adapter built over the refilled
                            // list. The click handlers read the adapter field, so they pick up
                            // this new instance.
                            canClick = true;
                            adapter = new KaoShiLianXiAnswerAdapter(list, context);
                            lv.setAdapter(adapter);

                            problem.setVisibility(View.VISIBLE);
                            // Single choice needs no submit button because a tap judges it. Every
                            // other type gets the button plus fresh mchecked and rchecked lists
                            // with one false flag per row, so their indexes line up with list
                            // positions and option letters.
                            if (type == 0) {//单选
                                submit.setVisibility(View.GONE);
                            } else {//多选
                                submit.setVisibility(View.VISIBLE);
                                adapter.mchecked = new ArrayList<>();
                                adapter.rchecked = new ArrayList<>();
                                for (int i = 0; i < list.size(); i++) {
                                    adapter.mchecked.add(false);
                                    adapter.rchecked.add(false);
                                }
                            }
                        } else {
                            // A non-zero state shows the server's message and leaves the cleared,
                            // empty question on screen.
                            T.showShort(context, object.getString("message"));
                        }
                        dialog.dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        T.showShort(context, "与服务器交互失败");
                    }
                    // Runs after the try and after the catch, so the dialog is closed even when
                    // the response is not valid JSON.
                    dialog.dismiss();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A failed request closes the dialog and shows a generic server error. The
                    // question cleared by a previous success is not restored.
                    dialog.dismiss();
                    T.showShort(context, "与服务器交互失败");
                }
            });
        } else {
            T.showShort(context, "网络连接失败");
        }
    }
}
