/*
 * A list adapter over a fixed array of names, one row per entry, that paints the row at the
 * selected position in the pressed colour with black text and every other row dark grey with white
 * text. The selection is only a stored index: setSelectedPosition does not refresh the list, so
 * new colours appear only when rows are next drawn.
 */
package com.renvenix.multilistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvenix.signal.R;

/**
 * One row a name; the selected row is marked by its colour.
 */
public class MyAdapter extends BaseAdapter {
	protected Context context;
	protected String[] names;
	/**
	 * -1 matches no position, so until a selection is set every row is drawn unselected.
	 */
	private int selectedPosition = -1;

	public MyAdapter(Context context, String[] names) {
		this.context = context;
		this.names = names;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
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
		// Recycled rows are reused as they are, so both colours are set on every call; leaving
		// either out would keep a stale highlight on a reused row.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.mylist_item, parent, false);
		}
		View layout = convertView.findViewById(R.id.colorlayout);
		TextView textView = (TextView) convertView.findViewById(R.id.textview);
		textView.setText(names[position]);
		boolean selected = position == selectedPosition;
		layout.setBackgroundColor(context.getResources().getColor(selected ? R.color.color_pressed : R.color.darkgray));
		textView.setTextColor(context.getResources().getColor(selected ? R.color.black : R.color.white));
		return convertView;
	}
}
