/*
 * Shows one question of an exam page by page and records the chosen answer into the shared static
 * list ZhengShiExamActivity.answer at this page's index. onCreate takes the question, its
 * zero-based index and the total question count from the arguments. The choice list keeps one
 * checked flag per choice in the adapter, and taps turn those flags into an answer string. The
 * button moves to the next question, or on the last page counts empty answers and asks for
 * confirmation before submitExam. The host must be a ZhengShiExamActivity, and its answer list
 * must already hold a non-null string for every question index.
 */
package com.seltatro.pufa.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.ab.util.AbDialogUtil;
import com.seltatro.pufa.R;
import com.seltatro.pufa.adpter.ZhengShiKaoSHiAdapter;
import com.seltatro.pufa.bean.EaxmAnswerListInfo;
import com.seltatro.pufa.bean.ExamListInfo;
import com.seltatro.pufa.widget.MyListView;

import java.util.ArrayList;
import java.util.List;

/** 
 * 类说明   正式考试
 */

public class PagerFragment extends Fragment {
	/**
	 * Zero-based question index; shown to the user as ye+1.
	 */
	private int ye;
	private TextView problem;
	private ZhengShiKaoSHiAdapter adapter;
	private List<EaxmAnswerListInfo> list = new ArrayList<EaxmAnswerListInfo>();
	private MyListView lv;
	private Button next_problem;
	private Context context;
	private int unanswered;
	private ExamListInfo info;
	/**
	 * Total number of questions; ye+1 == shu marks the last page.
	 */
	private int shu;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Arguments must be set before the fragment is created, otherwise these reads fail.
		info = (ExamListInfo) getArguments().getSerializable("list");
		ye = getArguments().getInt("ye");
		shu = getArguments().getInt("shu");
		// Choices are the question's own list object, not a copy.
		list = info.getList();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pager_item, container,false);
		context = getActivity();
		this.initContorl(view);
		return view;
	}
	
	private void initContorl(View view) {
		problem = (TextView) view.findViewById(R.id.problem);
		// For example, ye 0 shows "1、【type name】question text".
		problem.setText(ye+1+"、"+"【"+info.getType_name()+"】"+info.getProblem());
		lv = (MyListView) view.findViewById(R.id.lv);
		adapter = new ZhengShiKaoSHiAdapter(list, context);
		// One false flag per choice, in list order, so flag index equals list position.
		adapter.mchecked = new ArrayList<Boolean>();
		for(int i=0;i<list.size();i++){
			adapter.mchecked.add(false);
		}
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				EaxmAnswerListInfo info1 = (EaxmAnswerListInfo) parent.getItemAtPosition(position);
				// Type 0 is single choice and 1 is multiple choice; any other type ignores the
				// tap.
				switch (info1.getType()) {
					//单选题
					case 0:
						// Single choice clears every flag, marks only the tapped one and stores
						// "questionId-choiceId", e.g. "7-3".
						for(int i = 0; i < list.size();i++){
							adapter.mchecked.set(i, false);
						}
						//设置选中
						adapter.mchecked.set(position, true);
						//设置答案
						ZhengShiExamActivity.answer.set(ye,info.getId() + "-" + info1.getAid());
						adapter.notifyDataSetChanged();
					break;
					//多选题
					case 1:
						// Multiple choice toggles the tapped flag, then rebuilds the whole answer
						// from all flags in list order. For example, choices 2 and 5 checked give
						// "id-2,5". With none checked, the answer is empty again, as before any tap.
						if(adapter.mchecked.get(position)){
							adapter.mchecked.set(position, false);
						}else{
							adapter.mchecked.set(position, true);
						}
						String answer = info.getId()+"-";
						for(int i = 0;i < adapter.mchecked.size() ;i++){
							if(adapter.mchecked.get(i)){
								if(answer.equals(info.getId() + "-")){
									answer += list.get(i).getAid();
								}else{
									answer += ","+list.get(i).getAid();
								}
							}
							
						}
						ZhengShiExamActivity.answer.set(ye, answer.equals(info.getId() + "-") ? "" : answer);
										
						adapter.notifyDataSetChanged();
					break;
					default:
					break;
				}
			}
		});
		next_problem = (Button) view.findViewById(R.id.next_problem);
		// The last page's button reads as the submit label instead of next.
		if((ye+1) == shu){
			next_problem.setText("交卷");
		}
		next_problem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cast fails unless the host activity is a ZhengShiExamActivity.
				final ZhengShiExamActivity activity = (ZhengShiExamActivity) getActivity();
				if((ye+1) == shu){
					// Counts questions whose answer is still the empty string; each entry must be
					// non-null for isEmpty.
					unanswered = 0;
					for(int i=0;i<ZhengShiExamActivity.answer.size();i++){
						if(ZhengShiExamActivity.answer.get(i).isEmpty()){
							unanswered++;
						}
					}
					// Both dialogs differ only in text: the left button just closes, the right one
					// closes and submits, even with questions left unanswered.
					if(unanswered == 0){
						View mView = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);
						AbDialogUtil.showDialog(mView,R.animator.fragment_top_enter,R.animator.fragment_top_exit,
								R.animator.fragment_pop_top_enter,R.animator.fragment_pop_top_exit);
						
						Button leftBtn1 = (Button) mView.findViewById(R.id.canel);
						Button rightBtn1 = (Button) mView.findViewById(R.id.submit);
						TextView title = (TextView) mView.findViewById(R.id.title);
						title.setText("您已回答完所有试题");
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
								activity.submitExam();
							}
						});
					}else{
						View mView = LayoutInflater.from(context).inflate(R.layout.confirm_dialog, null);
						AbDialogUtil.showDialog(mView,R.animator.fragment_top_enter,R.animator.fragment_top_exit,
								R.animator.fragment_pop_top_enter,R.animator.fragment_pop_top_exit);
						
						Button leftBtn1 = (Button) mView.findViewById(R.id.canel);
						Button rightBtn1 = (Button) mView.findViewById(R.id.submit);
						TextView title = (TextView) mView.findViewById(R.id.title);
						title.setText("您还有"+unanswered+"题未答");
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
								activity.submitExam();
							}
						});
					}
				}else{
					// Not the last page: the host decides how to advance.
					activity.nextProblem();
				}
			}
		});
	}
}
