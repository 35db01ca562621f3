/*
 * Backs an editable favorites list in which each row shows a title, a date line with page number
 * and page name, and a checkbox. Tick state lives in checkedNews rather than in the views. Each
 * checkbox click updates that list and re-syncs the select-all box passed into the constructor.
 * selectAll and cancelAll replace the tick set and call notifyDataSetChanged so the visible rows
 * redraw.
 */
package com.cymeRel.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.cymeRel.entity.News;
import com.cymeRel.views.R;

import java.util.ArrayList;
import java.util.List;

public class FavoriteEditListViewAdapter extends BaseAdapter {
	private List<News> newsList;
	private Context context;
	/**
	 * The ticked favorites. A recycled row's box shows the tick of the News it is bound to now.
	 */
	private List<News> checkedNews;
	private CheckBox selectAllBox;
	
	/**
	 * 构造函数，初始化上下文及对象
	 * @param context
	 */
	public FavoriteEditListViewAdapter(Context context,ListView listView,CheckBox selectAllBox){
		this.context = context;
		this.selectAllBox = selectAllBox;
		newsList = new ArrayList<News>();		
		checkedNews = new ArrayList<News>();
	}

	@Override
	public int getCount() {
		return this.newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final News news = newsList.get(position);
		// A recycled row is reused, and a layout is inflated only when none is supplied.
		if(convertView == null){
			 convertView = LayoutInflater.from(context)
				.inflate(R.layout.favorite_list_edit_item, null);			
		}		
		TextView newsTitleTx = (TextView) convertView.findViewById(R.id.favorite_list_e_item_title);
		TextView dateTx = (TextView) convertView.findViewById(R.id.favorite_list_e_item_date);
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.favorite_list_e_item_checkbox);	
		cb.setChecked(checkedNews.contains(news));

		newsTitleTx.setText(news.getNewsTitle());
		// Builds a line such as "<date>  3版   <page name>".
		dateTx.setText(news.getNewsNsDate() + "  " +news.getNewsPageNum()+"版"+ "   " + news.getNewsPageName());

		// A new listener is attached on every bind and captures this row's news, so a recycled box
		// updates the item it now shows.
		cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The select-all box ends up checked only when every favorite is ticked.
				// setChecked does not fire its click listener.
				checkedNews.remove(news);
				if(((CheckBox) v).isChecked()){
					checkedNews.add(news);
				}
				// For example, with 5 favorites, ticking the fifth gives 5 == 5 and checks the
				// box, and unticking one gives 4 and clears it.
				if(checkedNews.size() == newsList.size()){
					selectAllBox.setChecked(true);					
				}else{
					selectAllBox.setChecked(false);
				}
			}
		});		
		return convertView;
	}
	
	public void selectAll(){
		// Clearing before addAll avoids duplicates. This method does not change selectAllBox.
		checkedNews.clear();
		checkedNews.addAll(newsList);
		notifyDataSetChanged();
	}
	public void cancelAll(){
		checkedNews.clear();
		notifyDataSetChanged();
	}
	/**
	 * Returns the live list, so the caller's changes alter which rows show ticks.
	 */
	public List<News> getCheckedNews(){
		return this.checkedNews;
	}
	public List<News> getNewsList(){
		return this.newsList;
	}
	/**
	 * Neither clears checkedNews nor notifies the list.
	 */
	public void setNewsList(List<News> newsList){
		this.newsList = newsList;
	}
}
