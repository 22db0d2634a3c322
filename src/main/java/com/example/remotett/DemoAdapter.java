/*
 * Binds the DemoBean list to list rows through a ViewHolder kept in each row's tag, so a recycled
 * row skips the view lookups. Each call to getView refills the title from the bean and the check
 * from the hosting activity. The list and that activity's array must therefore stay the same
 * length and in the same order.
 */
package com.example.remotett;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the LAN device list, each with a check box. The checks themselves are kept by
 * LocalInfoActivity in bufferchecked, so a rebound row shows them as the user left them.
 */
public class DemoAdapter extends BaseAdapter {
	private Context context;
	private List<DemoBean> datas;

	public DemoAdapter(Context context, List<DemoBean> datas) {
		this.context = context;
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, which is what LocalInfoActivityTest passes as the id when
		// it simulates a tap.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Passing parent with false takes the parent's layout params without attaching the
			// row, because the ListView adds the row itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.listview_item_layout, parent, false);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.cbCheck = (CheckBox) convertView.findViewById(R.id.cbCheckBox);
			// The holder is stored on the row, so when the ListView hands the row back as
			// convertView the else branch finds both child views without searching again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setText(datas.get(position).title);
		// The context must be a LocalInfoActivity or the cast throws, and bufferchecked needs an
		// entry for every position. The value 1 means checked and any other value unchecked, set
		// afresh on every bind so a recycled row never keeps the previous row's check.
		holder.cbCheck.setChecked(((LocalInfoActivity) context).bufferchecked[position] == 1);
		return convertView;
	}

	public static class ViewHolder {
		TextView tvTitle;
		CheckBox cbCheck;
	}
}
