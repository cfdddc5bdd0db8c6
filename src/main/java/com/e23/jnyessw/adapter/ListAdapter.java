/*
 * Feeds a scrolling notice list with an endless run of rows built from a fixed list of News, and
 * opens NewsShowActivity with the tapped item.
 */
package com.e23.jnyessw.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.e23.jnyessw.R;
import com.e23.jnyessw.activitys.NewsShowActivity;
import com.e23.jnyessw.bean.News;
import com.e23.jnyessw.tools.Util;

import java.util.List;

/**
 * 首页滚动公告，条目循环出现，TimeTaskScroll每次下移一行
 */
public class ListAdapter extends BaseAdapter {
	private Context mContext;
	private List<News> mList;
	private String cname;

	public ListAdapter(Context context, List<News> list, String cname) {
		this.mContext = context;
		this.mList = list;
		this.cname = cname;
	}

	/**
	 * With Integer.MAX_VALUE rows the list never reaches an end. Positions fold onto real items
	 * with modulo, so with 3 items position 7 shows item 1. An empty list reports 0 rows, so the
	 * modulo is not reached.
	 */
	@Override
	public int getCount() {
		// 无数据时为0，否则无限循环
		return mList.size() == 0 ? 0 : Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position % mList.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.gonggao_item, parent, false);
		}
		final News news = mList.get(position % mList.size());
		((TextView) convertView.findViewById(R.id.title)).setText(Util.ToDBC(news.getTitle()));
		// The listener is set on every bind because convertView is reused for other items. It
		// captures this row's news and passes it, with cname, to the detail screen.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(mContext, NewsShowActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("news", news);
				mBundle.putString("cname", cname);
				mIntent.putExtras(mBundle);
				mContext.startActivity(mIntent);
			}
		});
		return convertView;
	}
}
