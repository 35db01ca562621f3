/*
 * Feeds saved News items to a ListView, one row per item showing its title and a second line built
 * from date, page number and page name. The list starts empty and is filled or replaced by
 * callers, who also have to notify the adapter after changes.
 */
package com.cymeRel.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymeRel.entity.News;
import com.cymeRel.views.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：收藏列表的适配器类
 */
public class FavoriteListViewAdapter extends BaseAdapter {

	private List<News> newsList;
	private Context context;

	public FavoriteListViewAdapter(Context context) {
		this.context = context;
		this.newsList = new ArrayList<News>();
	}

	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Position is used as the ID, so IDs are not stable across list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused, so both text fields are set on every call to clear what the previous
		// item left behind.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.favorite_list_item, null);
		}
		// The second line joins date, two spaces, page number plus 版, three spaces, and page name;
		// page 04 named 要闻 gives "<date>  04版   要闻".
		News news = newsList.get(position);
		((TextView) convertView.findViewById(R.id.favorite_list_item_title)).setText(news.getNewsTitle());
		((TextView) convertView.findViewById(R.id.favorite_list_item_date)).setText(news.getNewsNsDate()
				+ "  " + news.getNewsPageNum() + "版" + "   " + news.getNewsPageName());
		return convertView;
	}

	public List<News> getNewsList() {
		return newsList;
	}

	/**
	 * Stores the caller's list itself; edits to it appear after notifyDataSetChanged.
	 */
	public void setNewsList(List<News> newsList) {
		this.newsList = newsList;
	}

}
