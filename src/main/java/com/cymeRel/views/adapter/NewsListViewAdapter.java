/*
 * Builds the rows of a news list. The first item uses a header layout and the others a standard
 * item layout, each showing a title, a "摘要：" abstract and an optional thumbnail. Thumbnails load
 * through the shared ImageLoaderTask only when the item has a small-picture URL and the device is
 * on Wi-Fi or the image preference is enabled. The loader's callback fills the image once it is
 * ready. Each call inflates a new row tagged with the news id.
 */
package com.cymeRel.views.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymeRel.entity.News;
import com.cymeRel.utils.CommonUtils;
import com.cymeRel.utils.ImageLoaderTask;
import com.cymeRel.views.R;
import com.cymeRel.views.SettingActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：新闻列表组件的适配器类
 */
public class NewsListViewAdapter extends BaseAdapter {
	private List<News> newsList;

	private Context context;

	/**
	 * A single loader shared by every row.
	 */
	private ImageLoaderTask imgLoader;
	
	/**
	 * The default preferences. They are read on each getView, so a changed setting applies from
	 * the next redraw.
	 */
	private SharedPreferences sp;

	/**
	 * 构造函数，初始化上下文及对象
	 * 
	 * @param context
	 */
	public NewsListViewAdapter(Context context) {
		this.context = context;
		this.imgLoader = new ImageLoaderTask(context);
		this.newsList = new ArrayList<News>();
		this.sp = PreferenceManager.getDefaultSharedPreferences(context);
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
		News news = newsList.get(position);
		final String id = news.getNewsNsId();

		// 初始化视图
		View view = null;
		LayoutInflater inflater = LayoutInflater.from(context);
		// The header is chosen by title equality with the first item, so a later item with the
		// same title also gets the header layout.
		if (news.getNewsTitle().equals(newsList.get(0).getNewsTitle())) {
			view = inflater.inflate(R.layout.news_item_header, null);
		} else {
			view = inflater.inflate(R.layout.news_item, null);
		}

		// 最后一项增加底部留白
		if (news.getNewsTitle().equals(
				newsList.get(getCount() - 1).getNewsTitle())) {
			// Bottom padding in pixels for every item whose title matches the last item's title.
			view.setPadding(10, 5, 10, 65);
		}

		// 缓存标签
		view.setTag(id);

		// 设置标题内容
		TextView titleTx = (TextView) view
				.findViewById(R.id.news_list_item_title);
		titleTx.setText(news.getNewsTitle());

		// 设置摘要内容
		TextView abstractTx = (TextView) view
				.findViewById(R.id.news_list_item_abstract);
		abstractTx.setText("摘要：" + news.getNewsAbstract());
		
		// 设置图片
		final ImageView imageView = (ImageView) view
				.findViewById(R.id.news_list_item_image);
		// The image starts cleared and hidden and is shown only when a URL is present.
		imageView.setImageDrawable(null);
		imageView.setVisibility(ImageView.GONE);
		// Defaults to true when the preference has never been saved.
		boolean loadImg = sp.getBoolean(SettingActivity.KEY_IS_LOAD_IMG, true);//是否加载图片
		
		// For example, off Wi-Fi with the setting off, the image stays hidden. On Wi-Fi it loads
		// whatever the setting says.
		if (CommonUtils.isWifi(context) || loadImg) {
			if(!CommonUtils.isStrBlank(news.getNewsSmallPicUrl())){
				imageView.setVisibility(ImageView.VISIBLE);
				// A placeholder is shown until the loader calls back.
				imageView.setImageResource(R.drawable.news_image_default);
				imgLoader.loadDrawable(
						news.getNewsSmallPicUrl(), 
						new ImageLoaderTask.ImageLoaderCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable) {
								// The callback captures the ImageView of the row built in this
								// call, since this adapter never reuses rows.
								imageView.setImageDrawable(imageDrawable);
							}
						});		
			}
			
		}
		

		return view;
	}

	/**
	 * 设置新闻List对象
	 * 
	 * @param newsList
	 */
	public void setNewsList(List<News> newsList) {
		// Does not call notifyDataSetChanged, so the caller must refresh the list.
		this.newsList = newsList;
	}

	public List<News> getNewsList() {
		return this.newsList;
	}

}
