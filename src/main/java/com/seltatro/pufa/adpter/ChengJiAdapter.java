/*
 * Renders a list of score records, one row per ChengJiListInfo with its name, add time, completion
 * time and score. Inflated rows are reused through a holder stored in the view's tag. The list is
 * kept by reference, not copied, so the caller's edits show up on the next redraw.
 */
package com.seltatro.pufa.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seltatro.pufa.R;
import com.seltatro.pufa.bean.ChengJiListInfo;

import java.util.List;

public class ChengJiAdapter extends BaseAdapter {

    private List<ChengJiListInfo> list;
    private LayoutInflater inflater;
    private Context context;

    public ChengJiAdapter(List<ChengJiListInfo> list, Context context) {
        super();
        this.list = list;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The holder is created only together with a freshly inflated view; otherwise it is read
        // back from the view's tag.
        MyHoder hoder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chengji_list_item, null);
            hoder = new MyHoder();
            hoder.name = (TextView) convertView.findViewById(R.id.name);
            hoder.time = (TextView) convertView.findViewById(R.id.time);
            hoder.addtime = (TextView) convertView.findViewById(R.id.addtime);
            hoder.score = (TextView) convertView.findViewById(R.id.score);
            convertView.setTag(hoder);
        } else {
            hoder = (MyHoder) convertView.getTag();
        }
        ChengJiListInfo info = list.get(position);
        hoder.name.setText(info.getName());
        hoder.addtime.setText(info.getAddtime());
        // Appending an empty string turns the value into text, so setText shows the number itself
        // and does not treat an int as a resource id.
        hoder.time.setText(info.getComplete_time() + "");
        // A score of 90 shows as "90分".
        hoder.score.setText(info.getScore() + "分");
        return convertView;
    }


    static class MyHoder {
        TextView name;
        TextView time;
        TextView addtime;
        TextView score;
    }

}
