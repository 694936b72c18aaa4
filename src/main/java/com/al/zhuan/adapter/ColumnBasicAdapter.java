/*
 * Feeds a list-style view from an array of comma-separated entries, showing only the text before
 * the first comma of each entry in the tv_item view of the column layout; items are the raw
 * strings and ids are their positions.
 */
package com.al.zhuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.al.zhuan.R;

public class ColumnBasicAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String[] columns;
	private Context context;
	private int col;

	public ColumnBasicAdapter(Context ct, String[] cols, int co) {
		context = ct;
		columns = cols;
		col = co;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertview, ViewGroup arg2) {
		// A passed-in recycled view is reused as is, and the column layout is inflated only when
		// none is given.
		if (convertview == null) {
			convertview = mInflater.inflate(R.layout.column, null);
		}
		if (columns[position] != null) {
			// For an entry "12,News", co[0] is "12", which is the text shown.
			String[] co = columns[position].split("\\,"); 
			TextView tv = (TextView) convertview.findViewById(R.id.tv_item);
			tv.setText(co[0]);
		}
		return convertview;
	}

	@Override
	public int getCount() {
		return columns.length;
	}

	@Override
	public Object getItem(int position) {
		return columns[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
