/*
 * Runs a timed exam: each question passed in the starting Intent becomes one swipeable page, a
 * countdown shows the time left, and the answers are posted to the server when the user hands in
 * or time runs out. The static answer list holds one string per question in page order. The popup
 * grid, the hand-in prompt and submitExam all read it, and initControl resets it. When the exam
 * starts with attest_again equal to 1, swiping halfway opens UploadPicAgainActivity, and
 * onActivityResult then reads the static yes flag to either continue or void the exam. Each path
 * that finishes the screen cancels the countdown first.
 */
package com.seltatro.pufa.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ab.util.AbDialogUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.seltatro.pufa.R;
import com.seltatro.pufa.adpter.MyPagerAdapter;
import com.seltatro.pufa.adpter.PopAdapter;
import com.seltatro.pufa.bean.ExamListInfo;
import com.seltatro.pufa.utils.ColumValue;
import com.seltatro.pufa.utils.HTTPUtils;
import com.seltatro.pufa.utils.NetworkUtils;
import com.seltatro.pufa.utils.T;
import com.seltatro.pufa.utils.URLS;
import com.seltatro.pufa.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ZhengShiExamActivity extends FragmentActivity {

    private Context                       context;
    private ImageView                     back;
    private ViewPager                     pager;
    private TextView                      shijian, jiaojuan, zongti;
    /**
     * One PagerFragment per question, in the same order as list, so a pager position, a fragment
     * and an answer slot share the same index.
     */
    private List<Fragment>                fragments   = new ArrayList<Fragment>();
    private MyPagerAdapter                adapter;
    /**
     * Countdown started in initControl; it is cancelled on every way out so that onFinish cannot
     * later open the time-up dialog and submit.
     */
    private timeout                       cdt;
    /**
     * Questions from the starting Intent; its size sets the page count, the number of answer slots
     * and the halfway point for the photo check.
     */
    private List<ExamListInfo>            list;
    private Intent                        intent;
    /**
     * Exam record id from the Intent; it is sent with the hand-in and passed on to the photo
     * re-upload screen.
     */
    private String                        record_id;
    /**
     * Sent as plan_id when handing in.
     */
    private String                        planId;
    /**
     * Exam length in minutes, read from the Intent.
     */
    private int                           time;
    private ColumValue                    value;
    private LoadingDialog                 dialog;
    /**
     * Reset and recounted on every hand-in tap, before the prompt text is built from it.
     */
    private int                           unanswered       = 0;
    /**
     * Counts page selections, not distinct pages, so swiping back and forth also moves it toward
     * the halfway mark.
     */
    private int                           pageTurns        = 0;
    /**
     * The value 1 turns on the halfway photo check and -1 means the extra was absent. It becomes 0
     * once the check passes, which stops the counter.
     */
    private int                           attest_again;
    /**
     * Passed unchanged to UploadPicAgainActivity; -1 when the extra was absent.
     */
    private int                           attest_again_time;
    /**
     * Static flag read in onActivityResult to decide whether the second photo upload passed.
     * Because it is static, its value outlives this screen, and nothing here resets it.
     */
    public static boolean                 yes              = true;
    private TextView                      weida;
    private TextView                      yida;
    private GridView                      grid;
    private PopAdapter                    popadapter;
    private boolean                       show             = false;

    /**
     * Answer-sheet popup opened from the position counter; a back press closes it before anything
     * else happens.
     */
    private PopupWindow                   pop;

    /**
     * Static so other classes can write answers by page index. Index i belongs to question i, and
     * an empty string marks an unanswered question.
     */
    public static List<String>            answer           = new ArrayList<String>();

    /**
     * Keeps the position counter current and drives the halfway photo check.
     */
    ViewPager.OnPageChangeListener        pagelistener     = new ViewPager.OnPageChangeListener() {

                                                               @Override
                                                               public void onPageSelected(
                                                                       int position) {
                                                                   zongti.setText(position + 1
                                                                           + "/"
                                                                           + list.size());
                                                                   Log.i("tag",
                                                                           attest_again
                                                                                   + "attest_again");
                                                                   // A second photo upload is required only when the
                                                                   // exam was started with attest_again equal to 1.
                                                                   if (attest_again == 1) {
                                                                       pageTurns++;
                                                                       Log.i("tag",
                                                                               pageTurns
                                                                                       + "pageTurns");
                                                                       // 答到一半时要求再次上传照片
                                                                       if (pageTurns == list
                                                                               .size() / 2) {
                                                                           // With 10 questions the target is 10/2 = 5, so the
                                                                           // fifth page change launches the upload. With a
                                                                           // single question the target is 0, which the counter
                                                                           // passes on its first increment, so no upload
                                                                           // starts. The test is equality, so it fires at most
                                                                           // once.
                                                                           Intent intent = new Intent(
                                                                                   context,
                                                                                   UploadPicAgainActivity.class);
                                                                           intent.putExtra(
                                                                                   "record_id",
                                                                                   record_id);
                                                                           intent.putExtra(
                                                                                   "attest_again_time",
                                                                                   attest_again_time);
                                                                           // onActivityResult does not check request code 10;
                                                                           // it reacts to whatever result comes back.
                                                                           startActivityForResult(
                                                                                   intent,
                                                                                   10);
                                                                       }
                                                                   }
                                                               }

                                                               @Override
                                                               public void onPageScrolled(
                                                                       int position,
                                                                       float positionOffset,
                                                                       int positionOffsetPixels) {

                                                               }

                                                               @Override
                                                               public void onPageScrollStateChanged(
                                                                       int state) {

                                                               }
                                                           };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.exam_kaoshi_layout);
        context = this;
        dialog = new LoadingDialog(context);
        value = new ColumValue(context);
        intent = getIntent();
        // The list must be present, because initControl dereferences it at once to size the pager.
        list = (List<ExamListInfo>) intent.getSerializableExtra("list");
        record_id = intent.getStringExtra("id");
        planId = intent.getStringExtra("planid");
        // A missing extra gives 0 minutes, and a CountDownTimer of 0 ms calls onFinish straight
        // from start, so the time-up dialog would appear immediately.
        time = intent.getIntExtra("time", 0);
        // Only the value 1 enables the halfway check; the -1 defaults apply when the extras are
        // absent.
        attest_again = intent.getIntExtra("attest_again", -1);
        attest_again_time = intent.getIntExtra("attest_again_time", -1);
        initControl();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen made again (the phone turned) starts its own clock; this one's must not end
        // later on a destroyed screen.
        cdt.cancel();
    }

    private void initControl() {
        pager = (ViewPager) findViewById(R.id.pager);
        // Keeps every page alive so none is rebuilt while swiping; with 20 questions, all 20
        // fragments stay in memory.
        pager.setOffscreenPageLimit(list.size());
        PagerFragment fragment;
        // Clearing first matters because the list is static and may still hold slots from an
        // earlier exam. The loop then adds exactly one empty slot per question.
        answer.clear();
        for (int i = 0; i < list.size(); i++) {
            fragment = new PagerFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("list", list.get(i));
            bundle.putInt("ye", i);
            bundle.putInt("shu", list.size());
            fragment.setArguments(bundle);
            fragments.add(fragment);
            answer.add("");
        }
        adapter = new MyPagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(adapter);
        zongti = (TextView) findViewById(R.id.zongti);
        // Set here because onPageSelected does not fire for the page shown first.
        zongti.setText("1/" + list.size());
        pager.setOnPageChangeListener(pagelistener);
        jiaojuan = (TextView) findViewById(R.id.jiaojuan);
        jiaojuan.setOnClickListener(listener);
        shijian = (TextView) findViewById(R.id.shijian);
        // Converts minutes to milliseconds with a one-second tick: 30 minutes gives 1,800,000 ms
        // and about 1,800 onTick calls.
        cdt = new timeout(time * 60 * 1000, 1000);
        cdt.start();
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaving from the top bar asks first. Confirming cancels the timer and closes the
                // screen without submitting anything.
                View mView = LayoutInflater.from(context).inflate(
                        R.layout.confirm_dialog, null);
                AbDialogUtil.showDialog(mView,
                        R.animator.fragment_top_enter,
                        R.animator.fragment_top_exit,
                        R.animator.fragment_pop_top_enter,
                        R.animator.fragment_pop_top_exit);
                Button leftBtn1 = (Button) mView.findViewById(R.id.canel);
                Button rightBtn1 = (Button) mView.findViewById(R.id.submit);
                TextView tv = (TextView) mView.findViewById(R.id.title);
                tv.setText("是否退出答题");
                leftBtn1.setText("继续答题");
                rightBtn1.setText("我不答了");
                leftBtn1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AbDialogUtil.removeDialog(context);
                    }
                });
                rightBtn1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AbDialogUtil.removeDialog(context);
                        cdt.cancel();
                        finish();

                    }
                });
            }
        });
        View popView = getLayoutInflater().inflate(R.layout.popwindow_layout,
                null);
        weida = (TextView) popView.findViewById(R.id.weida);

        yida = (TextView) popView.findViewById(R.id.yida);
        grid = (GridView) popView.findViewById(R.id.grid);
        // Initial counts; since every slot was just set to empty, this shows all questions as
        // unanswered and none as answered.
        int a = 0;
        for (int i = 0; i < answer.size(); i++) {
            if (!answer.get(i).isEmpty()) {
                a++;
            }
        }
        // The adapter is built on the same static list object, so notifyDataSetChanged picks up
        // new answers without a new adapter.
        popadapter = new PopAdapter(answer, context);
        grid.setAdapter(popadapter);
        weida.setText(answer.size() - a + "");
        yida.setText(a + "");

        // Focusable full-screen popup. The background drawable together with outside touch lets a
        // tap outside close it.
        pop = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        pop.setBackgroundDrawable(new BitmapDrawable());
        pop.setOutsideTouchable(true);
        zongti.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Counts are rebuilt on each tap because answers change between openings: with 10
                // questions and 7 filled, the popup shows 3 unanswered and 7 answered.
                if (!show) {
                    int a = 0;
                    for (int i = 0; i < answer.size(); i++) {
                        if (!answer.get(i).isEmpty()) {
                            a++;
                        }
                    }
                    weida.setText(answer.size() - a + "");
                    yida.setText(a + "");
                    popadapter.notifyDataSetChanged();
                    pop.showAsDropDown(v);
                    show = false;
                } else {
                    pop.dismiss();
                    show = true;
                }
            }
        });
        // Tapping a grid cell jumps to that question and closes the popup. A cell position equals
        // a page index because both follow the answer list order.
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                pager.setCurrentItem(position);
                pop.dismiss();
            }
        });
    }

    /**
     * 倒计时
     */
    class timeout extends CountDownTimer {

        public timeout(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The dialog is non-cancelable, so the only way on is the button that submits.
            shijian.setText("00:00");
            View mView = LayoutInflater.from(context).inflate(
                    R.layout.dialog_text_button, null);

            AbDialogUtil.showDialog(mView,
                    R.animator.fragment_top_enter,
                    R.animator.fragment_top_exit,
                    R.animator.fragment_pop_top_enter,
                    R.animator.fragment_pop_top_exit).setCancelable(false);

            Button leftBtn1 = (Button) mView.findViewById(R.id.right_btn);
            TextView tv = (TextView) mView.findViewById(R.id.choice_one_text);
            tv.setText("时间到！交卷");
            leftBtn1.setText("确定");
            leftBtn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AbDialogUtil.removeDialog(context);
                    submitExam();
                }
            });

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Splits the remaining time into whole minutes and seconds and pads each to two
            // digits: 125,000 ms gives 2 and 5, shown as 02:05. Minutes above 99 keep all their
            // digits.
            String fen = (int) millisUntilFinished / 1000 / 60 + "";
            String miao = (int) millisUntilFinished / 1000 % 60 + "";
            if (fen.length() == 1) {
                fen = "0" + fen;
            }
            if (miao.length() == 1) {
                miao = "0" + miao;
            }
            if (fen.length() == 0) {
                fen = "00";
            }
            if (miao.length() == 0) {
                miao = "00";
            }
            shijian.setText(fen + ":" + miao);
        }

    }

    public void nextProblem() {
        // Moves one page forward unless the last page is already showing, in which case a short
        // toast appears instead.
        if (pager.getCurrentItem() < list.size() - 1) {
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        } else {
            T.showShort(context, "没有下一题了");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reads the static yes flag rather than requestCode, resultCode or data. True clears
        // attest_again so the halfway counter stops. False shows a dialog whose only button ends
        // the exam without submitting.
        Log.i("tag", yes + "");
        Log.i("tag", yes + "");
        if (yes) {
            attest_again = 0;
        } else {
            View mView = LayoutInflater.from(context).inflate(
                    R.layout.dialog_text_button, null);

            AbDialogUtil.showDialog(mView,
                    R.animator.fragment_top_enter,
                    R.animator.fragment_top_exit,
                    R.animator.fragment_pop_top_enter,
                    R.animator.fragment_pop_top_exit).setCancelable(false);

            Button leftBtn1 = (Button) mView.findViewById(R.id.right_btn);
            TextView tv = (TextView) mView.findViewById(R.id.choice_one_text);
            tv.setText("你未在规定时间内再次上传照片，考试作废");
            leftBtn1.setText("确定");
            leftBtn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AbDialogUtil.removeDialog(context);
                    cdt.cancel();
                    finish();

                }
            });
        }
    }

    /**
     * 交卷
     */
    public void submitExam() {
        // Checks connectivity first; with no network it only shows a toast and returns, sending
        // nothing.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            T.showShort(context, "网络连接失败");
            return;
        }
        RequestParams rp = new RequestParams();
        rp.addBodyParameter("plan_id", planId);
        rp.addBodyParameter("record_id", record_id);// 考试记录ID
        rp.addBodyParameter("user_id", value.getUid());
        rp.addBodyParameter("token", value.getToken());
        rp.addBodyParameter("mark", "banan");
        // Joins the non-empty answers with semicolons in page order and skips the empty ones, so
        // ["A", "", "B,C"] becomes "A;B,C" and the server gets no marker for the skipped question.
        String answer2 = "";
        for (int i = 0; i < answer.size(); i++) {
            if (answer2.isEmpty()) {
                if (answer.get(i).isEmpty()) {
                } else {
                    answer2 = answer.get(i);
                }
            } else {
                if (answer.get(i).isEmpty()) {
                } else {
                    answer2 += (";" + answer.get(i));
                }
            }
        }
        rp.addBodyParameter("answer", answer2);
        Log.i("tag", answer2);
        // POST through the shared HTTP helper; the callbacks below drive the loading dialog and
        // route the reply.
        HTTPUtils.getInstance(context).getHttp()
                .send(HttpRequest.HttpMethod.POST, URLS.USER_EXAM_SUBMIT, rp,
                        new RequestCallBack<String>() {

                            @Override
                            public void onStart() {
                                super.onStart();
                                // The loading dialog shown here is dismissed after a parsed reply,
                                // after a JSON error and after a transport failure.
                                dialog.show();
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                Log.i("tag", responseInfo.result);
                                try {
                                    JSONObject object = new JSONObject(
                                            responseInfo.result);
                                    // State 0 means accepted: the score, pass flag, pass mark and
                                    // time used from content go to DaWanActivity, and this screen
                                    // closes. Any other state shows the server's message.
                                    int state = object.getInt("state");
                                    if (state == 0) {
                                        JSONObject obj = object
                                                .getJSONObject("content");
                                        int s = obj.getInt("my_score");
                                        boolean ispass = obj
                                                .getBoolean("ispass");
                                        Intent intent = new Intent(context,
                                                DaWanActivity.class);
                                        intent.putExtra("score", s);
                                        intent.putExtra("ispass", ispass);
                                        intent.putExtra("pass_score",
                                                obj.getInt("pass_score"));
                                        intent.putExtra("usetime",
                                                obj.getString("usetime"));
                                        startActivity(intent);
                                        // The timer is cancelled before finishing so it cannot
                                        // reach onFinish and submit a second time.
                                        cdt.cancel();
                                        finish();

                                    } else {
                                        View mView = LayoutInflater.from(
                                                context).inflate(
                                                R.layout.dialog_text_button,
                                                null);

                                        // Non-cancelable, so the confirm button, which ends the
                                        // exam, is the only way out.
                                        AbDialogUtil
                                                .showDialog(
                                                        mView,
                                                        R.animator.fragment_top_enter,
                                                        R.animator.fragment_top_exit,
                                                        R.animator.fragment_pop_top_enter,
                                                        R.animator.fragment_pop_top_exit)
                                                .setCancelable(false);

                                        Button leftBtn1 = (Button) mView
                                                .findViewById(R.id.right_btn);
                                        TextView tv = (TextView) mView
                                                .findViewById(R.id.choice_one_text);
                                        tv.setText(object.getString("message"));
                                        leftBtn1.setText("确定");
                                        leftBtn1.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                AbDialogUtil
                                                        .removeDialog(context);
                                                cdt.cancel();
                                                finish();

                                            }
                                        });
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    // A reply missing any expected key also lands here. No result
                                    // screen opens, and the exam screen stays open.
                                    T.showShort(context, "与服务器交互失败");
                                }
                                dialog.dismiss();

                            }

                            @Override
                            public void onFailure(HttpException error,
                                    String msg) {
                                // Transport errors only show a toast and log; the exam screen
                                // stays open and the answers are kept.
                                T.showShort(context, "与服务器交互失败");
                                Log.i("tag", msg);
                                dialog.dismiss();

                            }

                        });
    }

    @Override
    public void onBackPressed() {
        // 弹窗显示时先关闭弹窗
        if (pop.isShowing()) {
            pop.dismiss();
        } else {
            View mView = LayoutInflater.from(context).inflate(
                    R.layout.confirm_dialog, null);
            AbDialogUtil.showDialog(mView,
                    R.animator.fragment_top_enter,
                    R.animator.fragment_top_exit,
                    R.animator.fragment_pop_top_enter,
                    R.animator.fragment_pop_top_exit);
            Button leftBtn1 = (Button) mView.findViewById(R.id.canel);
            Button rightBtn1 = (Button) mView.findViewById(R.id.submit);
            TextView tv = (TextView) mView.findViewById(R.id.title);
            tv.setText("是否退出答题");
            leftBtn1.setText("继续答题");
            rightBtn1.setText("我不答了");
            leftBtn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AbDialogUtil.removeDialog(context);
                }
            });
            rightBtn1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AbDialogUtil.removeDialog(context);
                    cdt.cancel();
                    finish();

                }
            });
        }
    }

    /**
     * 确认交卷提示框
     */
    View.OnClickListener listener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Zero unanswered means every slot holds a non-empty answer.
            unanswered = 0;
            for (int i = 0; i < answer.size(); i++) {
                if (answer.get(i).isEmpty()) {
                    unanswered++;
                }
            }
            // Both branches submit from the right button and differ only in their text, so handing
            // in with gaps still posts the answered questions.
            if (unanswered == 0) {
                View mView = LayoutInflater.from(context).inflate(
                        R.layout.confirm_dialog, null);
                AbDialogUtil.showDialog(mView,
                        R.animator.fragment_top_enter,
                        R.animator.fragment_top_exit,
                        R.animator.fragment_pop_top_enter,
                        R.animator.fragment_pop_top_exit);
                Button leftBtn1 = (Button) mView.findViewById(R.id.canel);
                Button rightBtn1 = (Button) mView.findViewById(R.id.submit);
                TextView tv = (TextView) mView.findViewById(R.id.title);
                tv.setText("您已回答完所有试题");
                leftBtn1.setText("我再看看");
                rightBtn1.setText("确认交卷");
                leftBtn1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AbDialogUtil.removeDialog(context);
                    }
                });
                rightBtn1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AbDialogUtil.removeDialog(context);
                        // 提交试卷
                        submitExam();
                    }
                });
            } else {
                View mView = LayoutInflater.from(context).inflate(
                        R.layout.confirm_dialog, null);
                AbDialogUtil.showDialog(mView,
                        R.animator.fragment_top_enter,
                        R.animator.fragment_top_exit,
                        R.animator.fragment_pop_top_enter,
                        R.animator.fragment_pop_top_exit);
                Button leftBtn1 = (Button) mView.findViewById(R.id.canel);
                Button rightBtn1 = (Button) mView.findViewById(R.id.submit);
                TextView tv = (TextView) mView.findViewById(R.id.title);
                // For example, 3 empty slots put the count 3 in the title.
                tv.setText("您还有" + unanswered + "题未答");
                leftBtn1.setText("继续答题");
                rightBtn1.setText("我不答了");
                leftBtn1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AbDialogUtil.removeDialog(context);
                    }
                });
                rightBtn1.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AbDialogUtil.removeDialog(context);
                        // 提交试卷
                        submitExam();
                    }
                });
            }
        }
    };

}
