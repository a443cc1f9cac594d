/*
 * An adapter for the names of one category: the constructor picks row position of the
 * two-dimensional array and hands it to the parent, while getView draws each name in the sub-list
 * row without any selection colouring.
 */
package com.renvenix.multilistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvenix.signal.R;

/**
 * Shows one row of a two-dimensional array of names: the names of one category.
 */
public class SubAdapter extends MyAdapter {

	public SubAdapter(Context context, String[][] names, int position) {
		super(context, names[position]);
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
