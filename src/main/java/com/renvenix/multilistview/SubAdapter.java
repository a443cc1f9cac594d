package com.renvenix.multilistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenix.signal.R;

/**
 * Shows one row of a two-dimensional array of names: the names of one category.
 */
public class SubAdapter extends BaseAdapter {
	private Context context;
	private String[] names;

	public SubAdapter(Context context, String[][] names, int position) {
		this.context = context;
		this.names = names[position];
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.sublist_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.textview1)).setText(names[position]);
		return convertView;
	}
}
