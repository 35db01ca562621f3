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
	 * Every getView call appends the bound checkbox and nothing here clears the list, so a
	 * recycled row's box can appear more than once. Repeats don't change the all-checked test,
	 * selectAll or cancelAll.
	 */
	private List<CheckBox> checkBoxes;
	private CheckBox selectAllBox;
	
	/**
	 * 构造函数，初始化上下文及对象
	 * @param context
	 */
	public FavoriteEditListViewAdapter(Context context,ListView listView,CheckBox selectAllBox){
		this.context = context;
		this.selectAllBox = selectAllBox;
		newsList = new ArrayList<News>();		
		checkBoxes = new ArrayList<CheckBox>();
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
		final News news = (News)newsList.get(position);
		if(convertView == null){
			 convertView = LayoutInflater.from(context)
				.inflate(R.layout.favorite_list_edit_item, null);			
		}		
		TextView newsTitleTx = (TextView) convertView.findViewById(R.id.favorite_list_e_item_title);
		TextView dateTx = (TextView) convertView.findViewById(R.id.favorite_list_e_item_date);
		CheckBox cb = (CheckBox) convertView.findViewById(R.id.favorite_list_e_item_checkbox);	
		// The tag holds the News currently bound to this box, so a checked box can be mapped back
		// to its item.
		cb.setTag(news);
		checkBoxes.add(cb);

		newsTitleTx.setText(news.getNewsTitle());
		dateTx.setText(news.getNewsNsDate() + "  " +news.getNewsPageNum()+"版"+ "   " + news.getNewsPageName());

		cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The select-all box ends up checked only when every tracked box is checked.
				// setChecked does not fire its click listener.
				boolean ifAllSelected = true;
				for(CheckBox cbTmp : checkBoxes){
					if(!cbTmp.isChecked()){
						ifAllSelected = false;
						break;
					}
				}
				if(ifAllSelected){
					selectAllBox.setChecked(true);					
				}else{
					selectAllBox.setChecked(false);
				}
			}
		});		
		return convertView;
	}
	
	public void selectAll(){
		for(CheckBox cbTmp : checkBoxes){
			cbTmp.setChecked(true);
		}
	}
	public void cancelAll(){
		for(CheckBox cbTmp : checkBoxes){
			cbTmp.setChecked(false);
		}
	}
	public List<CheckBox> getCheckBoxes(){
		return this.checkBoxes;
	}
	public List<News> getNewsList(){
		return this.newsList;
	}
	public void setNewsList(List<News> newsList){
		this.newsList = newsList;
	}
}
