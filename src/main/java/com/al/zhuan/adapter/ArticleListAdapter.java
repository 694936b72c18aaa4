/*
 * Serves a ListView from the caller's list. The count and the items come straight from that list,
 * and each item's id is its position. getView fills either a recycled row or a newly inflated one.
 */
package com.al.zhuan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.al.zhuan.R;
import com.al.zhuan.model.Art;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * One row an article: its cover, title and tip. The list is the caller's own, so changes to it
 * show after notifyDataSetChanged.
 */
public class ArticleListAdapter extends BaseAdapter {
	private List<Art> list;
	private Context context;

	public ArticleListAdapter(List<Art> list, Context context) {
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so after an insert or a removal the same article gets a
		// different id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.article_item, parent, false);
		}
		// A recycled row is reused as it is, so every field is set again below; otherwise values
		// from its previous article would remain.
		Art art = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(art.getTitle());
		((TextView) convertView.findViewById(R.id.tv_tip)).setText(art.getTip());
		FinalBitmap.create(context.getApplicationContext()).display(
				(ImageView) convertView.findViewById(R.id.iv_cover), art.getCover());
		return convertView;
	}
}
