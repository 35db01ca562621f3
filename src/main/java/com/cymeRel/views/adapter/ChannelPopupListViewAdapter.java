/*
 * Backs a popup list of channel pages in which each row shows "第N版 : name" and the row for
 * currentPageNum gets the popup_item_bg background. getView inflates a new row on every call and
 * records its inner layout in convertViews under its page number. A click repaints the recorded
 * layouts through addListener and then passes the page number to updateListener. performClick
 * replays that click for currentPageNum. Before rows are drawn, callers must set currentPageNum
 * and fill pageNumStrings, for example with setChannelList followed by initPageNumStrings, because
 * getView dereferences both.
 */
package com.cymeRel.views.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cymeRel.entity.Channel;
import com.cymeRel.views.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChannelPopupListViewAdapter extends BaseAdapter {
	private List<Channel> channelList;
	private Context context;
	
	/**
	 * Page number mapped to the row layout built most recently for it. A redraw of the same page
	 * replaces the earlier entry, and addListener and performClick read from this map.
	 */
	private HashMap<String, View> convertViews = new HashMap<String, View>();
	private ChannelUpdateListener updateListener; 
	/**
	 * Page number whose row is highlighted. getView compares it with equals, so it must be
	 * non-null before the list draws.
	 */
	private String currentPageNum;
	/**
	 * Page numbers in list order. A row is recorded in convertViews only if its number appears
	 * here.
	 */
	private String[] pageNumStrings;
	/**
	 * 构造函数，初始化上下文及对象
	 * @param context
	 */
	public ChannelPopupListViewAdapter(Context context) {
		this.context = context;
		this.channelList = new ArrayList<Channel>();
	}
	/**
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return channelList.size();
	}		
	/**
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public Object getItem(int position) {		
		return channelList.get(position);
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
		Channel mainRecord = channelList.get(position);
		final String pageNum = mainRecord.getChannelPageNum();
		// 初始化卡片视图
		View view = LayoutInflater.from(context).inflate(
				R.layout.news_page_popup_item, null);	
		// 最后一项增加底部留白
		if (pageNum.equals(channelList.get(getCount() - 1).getChannelPageNum())) {
			// Every row whose page number equals the last item's number gets 65 px of bottom
			// padding, so a repeated number also receives it.
			view.setPadding(0, 0, 0, 65);		
		}	
		// 缓存标签及初始化视图                                   
		view.setTag(pageNum);	
		// The highlight goes on this inner layout, not on the inflated row itself.
		final LinearLayout parentLayout = (LinearLayout) view.findViewById(R.id.news_page);	
		TextView titTextView1 = (TextView) view.findViewById(R.id.news_page_popup_item1);
		titTextView1.setText("第" + mainRecord.getChannelPageNum() +"版"+ " : ");
		TextView titTextView = (TextView) view.findViewById(R.id.news_page_popup_item2);
		titTextView.setText(mainRecord.getChannelPageName());	
		// Each row is freshly inflated, so both branches set a background explicitly. For example,
		// with currentPageNum "3", the row for "3" is highlighted and every other row is
		// transparent.
		if(currentPageNum.equals(pageNum)){		  
			parentLayout.setBackgroundResource(R.drawable.popup_item_bg);
		}else{			
			parentLayout.setBackgroundColor(Color.TRANSPARENT);
		}	
		int len = pageNumStrings.length;
		// A linear search that stops at the first match and keys the map by that array entry.
		for (int i = 0; i < len; i++) {
			if (pageNum.equals(pageNumStrings[i])) {			
				convertViews.put(pageNumStrings[i], parentLayout);
				break;
			}
		}			
		// 构建卡片事件监听并返回视图
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The views are repainted before the listener is told. updateListener must be set
				// before any click.
				addListener(parentLayout, pageNum);
				updateListener.afterClickItem(pageNum);
			}
		});
		return view;
	}	
	/**
	 * 清除其他项背景并高亮选中项
	 * @param parentLayout
	 * @param pageNum
	 */
	private void addListener(View parentLayout, String pageNum) {	
		// Clears every recorded layout and highlights the layout passed in once the loop reaches
		// its page number, so only the clicked row keeps the highlight.
		int len = pageNumStrings.length;
		for (int i = 0; i < len; i++) {
			if (convertViews.get(pageNumStrings[i]) != null) {
				convertViews.get(pageNumStrings[i]).setBackgroundColor(Color.TRANSPARENT);
			}
			if (pageNum.equals(pageNumStrings[i])) {
				parentLayout.setBackgroundResource(R.drawable.popup_item_bg);
			}
		}
	}
	/**
	 * 版次对象设置
	 * @param channelList
	 */
	public void setChannelList(List<Channel> channelList) {
		this.channelList = channelList;
	}
	public List<Channel> getChannelList() {
		return channelList;
	}
	public void setUpdateListener(ChannelUpdateListener updateListener) {
		this.updateListener = updateListener;
	}
	public ChannelUpdateListener getUpdateListener() {
		return updateListener;
	}
	public void setCurrentPageNum(String currentPageNum) {
		this.currentPageNum = currentPageNum;
	}
	public String getCurrentPageNum() {
		return currentPageNum;
	}
	public void setPageNumStrings(String[] pageNumStrings) {
		this.pageNumStrings = pageNumStrings;
	}
	public String[] getPageNumStrings() {
		return pageNumStrings;
	}
	/**
	 * Rebuilds the array from the current channelList. setChannelList does not do this itself, so
	 * call this method after it.
	 */
	public void initPageNumStrings() {
		int len = this.getCount();
		pageNumStrings  = new String[len];
		for (int i = 0; i < len; i++) {
			pageNumStrings[i] = channelList.get(i).getChannelPageNum();
		}
	}
	public void performClick(){
		// Does nothing until the row for currentPageNum has been drawn. Otherwise it runs that
		// row's click listener, which both highlights the row and notifies the listener.
		View view = convertViews.get(currentPageNum);
		if(view != null){
			view.performClick();
		}
	}
	/**
	 * Receives the page number of the clicked row.
	 */
	public static interface ChannelUpdateListener{
		void afterClickItem(String id);
	}
}
