/*
 * Binds Wzdz items to rows of the wzdz_item layout, reusing rows through a ViewHolder stored in
 * the row tag, and sets row padding as fractions of the screen width. Each row's content is
 * rendered as HTML, and the text up to and including a "回复：" marker is wrapped in a coloured font
 * tag. Tapping a row opens WzdzShowActivity with the item as the "news" extra.
 */
package com.e23.jnyessw.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e23.jnyessw.MyConstants;
import com.e23.jnyessw.R;
import com.e23.jnyessw.activitys.WzdzShowActivity;
import com.e23.jnyessw.bean.Wzdz;
import com.e23.jnyessw.tools.Util;

import java.util.List;

public class WzdzListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Wzdz> mList;
	private int itempadding1;
	private int itempadding2;
	private String cname;

	public WzdzListAdapter(Context context, List<Wzdz> list, String cname) {
		this.mList = list;
		this.mContext = context;
		this.cname = cname;
		itempadding1 = (int) (MyConstants.Config.EquipmentWidth * 0.046);
		itempadding2 = (int) (MyConstants.Config.EquipmentWidth * 0.031);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position rather than the Wzdz item.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Wzdz news = mList.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.wzdz_item, parent, false);

			holder = new ViewHolder();
			holder.itemlayout = (LinearLayout) convertView
					.findViewById(R.id.itemlayout);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.stime = (TextView) convertView.findViewById(R.id.stime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Padding is set on every bind because rows are recycled.
		holder.itemlayout.setPadding(itempadding1, itempadding1, itempadding1,
				itempadding2);

		holder.title.setText(Util.ToDBC(news.getTitle()));
		
		String content=news.getContent();
		// The marker is three characters long, hence index+3. For "abc回复：xyz", index is 3, and
		// "abc回复：" is coloured while "xyz" follows unchanged. The test is index>0, so a marker at
		// position 0 is not coloured, and a missing marker (-1) leaves the content as is.
		int index=content.indexOf("回复：");
		if (index>0) {
			content="<font color=#07497D>"+content.substring(0, index+3)+"</font>"+content.substring(index+3,content.length());
		}
		
		// Html.fromHtml interprets any markup already present in the content, not only the font
		// tag added above.
		holder.content.setText(Html.fromHtml(content));
		
		holder.stime.setText(news.getProcesstime());
		

		// Rebuilt on every bind. It reads the item from mList at click time using the captured
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent mIntent = new Intent(mContext, WzdzShowActivity.class);
				Bundle mBundle = new Bundle();
				mBundle.putSerializable("news", mList.get(position));
				mIntent.putExtras(mBundle);
				mContext.startActivity(mIntent);

			}
		});
		return convertView;
	}

	private class ViewHolder {
		public LinearLayout itemlayout;
		public TextView title;
		public TextView content;
		public TextView stime;
	}
}
