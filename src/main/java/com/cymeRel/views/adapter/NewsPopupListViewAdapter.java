/*
 * Backs a popup list of news titles in which the row whose id equals currentId is highlighted with
 * popup_item_bg. getView inflates a new row on each call and records the whole row view in
 * convertViews under its id. A click repaints the recorded rows through addListener and then
 * passes the id to updateListener. performClick replays that click for currentId. currentId and
 * idStrings (from initIdStrings after setNewsList) must be set before the list draws, because
 * getView dereferences both.
 */
package com.cymeRel.views.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymeRel.entity.News;
import com.cymeRel.views.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能描述：新闻列表组件的适配器类
 */
public class NewsPopupListViewAdapter extends BaseAdapter {
	private List<News> newsList;
	private Context context;
	
	/**
	 * News id mapped to the row view built most recently for it. Redraws replace earlier entries.
	 */
	private HashMap<String, View> convertViews = new HashMap<String, View>();
	private NewsUpdateListener updateListener; 
	/**
	 * Id of the highlighted row. It must be non-null before getView runs.
	 */
	private String currentId;
	/**
	 * News ids in list order. Only rows whose id appears here are recorded in convertViews.
	 */
	private String[] idStrings;
	/**
	 * 构造函数，初始化上下文及对象
	 * @param context
	 */
	public NewsPopupListViewAdapter(Context context) {
		this.context = context;
		this.newsList = new ArrayList<News>();
	}
	/**
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return newsList.size();
	}		
	/**
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {		
		return newsList.get(position);
	}  
	/**
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}  
	/**
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {				
		News mainRecord = newsList.get(position);
		final String id = mainRecord.getNewsNsId();
		// 初始化卡片视图
		View view = LayoutInflater.from(context).inflate(
				R.layout.news_page_popup_item, null);	
		// 缓存标签及初始化视图
		view.setTag(id);
		// Only the title text view is filled in.
		TextView titleTx = (TextView) view.findViewById(R.id.news_page_popup_item2);
		titleTx.setText(mainRecord.getNewsTitle());
		
		// 背景设置		
		if(currentId.equals(id)){
			view.setBackgroundResource(R.drawable.popup_item_bg);
		}else{
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		int len = idStrings.length;
		for (int i = 0; i < len; i++) {
			// The first matching id records this row in convertViews, and the search stops there.
			if (id.equals(idStrings[i])) {			
				convertViews.put(idStrings[i], view);
				break;
			}
		}	
		// 设置卡片事件侦听
		final View v = view;
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clicked) {
				// The views are repainted before the listener is told. updateListener must be set
				// before any click.
				addListener(v,id);
		
				updateListener.afterClickItem(id);
			}
		});
		return view;
	}	
	
	private void addListener(View view, String id) {
		// Clears every recorded row, then highlights the view passed in when the loop reaches its
		// id.
		int len = idStrings.length;
		for (int i = 0; i < len; i++) {
			if (convertViews.get(idStrings[i]) != null) {
				convertViews.get(idStrings[i]).setBackgroundColor(Color.TRANSPARENT);
			}
			if (id.equals(idStrings[i])) {
				view.setBackgroundResource(R.drawable.popup_item_bg);
			}
		}
	}
	/**
	 * 新闻对象设置
	 * @param newsList
	 */
	public void setNewsList(List<News> newsList) {
		this.newsList = newsList;
	}
	public List<News> getNewsList() {
		return this.newsList;
	}
	public NewsUpdateListener getUpdateListener() {
		return updateListener;
	}
	public void setUpdateListener(NewsUpdateListener updateListener) {
		this.updateListener = updateListener;
	}
	public void setCurrentId(String currentId) {
		this.currentId = currentId;
	}
	public String getCurrentId() {
		return currentId;
	}
	public void setIdStrings(String[] idStrings) {
		this.idStrings = idStrings;
	}
	public String[] getIdStrings() {
		return idStrings;
	}
	/**
	 * Rebuilds the ids from the current newsList. setNewsList does not do this.
	 */
	public void initIdStrings() {
		int len = this.getCount();
		idStrings  = new String[len];
		for (int i = 0; i < len; i++) {
			idStrings[i] = newsList.get(i).getNewsNsId();
		}
	}
	public void performClick(){
		// Does nothing until the row for currentId has been drawn. Otherwise it runs that row's
		// click listener, which highlights the row and notifies the listener.
		View view = convertViews.get(currentId);
		if(view != null){
			view.performClick();
		}
	}
	/**
	 * Receives the id of the clicked news row.
	 */
	public static interface NewsUpdateListener{
		void afterClickItem(String id);
	}
}
