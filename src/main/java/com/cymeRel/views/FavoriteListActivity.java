/*
 * Shows the favorites stored in the local database and opens the article for a tapped row. The
 * list is reloaded in every onResume, so changes made in FavoriteEditListActivity, which the edit
 * button opens, are visible on return. When there are no favorites, the list and the edit button
 * are hidden and a no-record panel is shown instead.
 */
package com.cymeRel.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cymeRel.common.ActionConstants;
import com.cymeRel.entity.News;
import com.cymeRel.manager.FavoriteManager;
import com.cymeRel.utils.CommonUtils;
import com.cymeRel.views.adapter.FavoriteListViewAdapter;

import java.util.List;

// 收藏列表
@SuppressWarnings("unused")
public class FavoriteListActivity extends BaseDBActivity {

	private Button editBtn;

	private Button goBackBtn;

	private TextView topBarTitle;

	private FavoriteManager favManager;

	private ListView listView;

	private FavoriteListViewAdapter listAdapter;

	private FrameLayout favoriteListNorecord;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.favManager = new FavoriteManager();
		setContentView(R.layout.favorite_list);
		initLayout();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate also covers the first display, since onResume
		// follows onCreate.
		getData();
	}

	private void initLayout() {
		this.topBarTitle = (TextView) this.findViewById(R.id.top_bar_title);
		this.topBarTitle.setText("我的收藏");

		this.goBackBtn = (Button) this.findViewById(R.id.go_back);
		this.goBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FavoriteListActivity.this.finish();
			}
		});

		this.editBtn = (Button) this.findViewById(R.id.edit);
		this.editBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FavoriteListActivity.this,
						FavoriteEditListActivity.class);
				FavoriteListActivity.this.startActivity(intent);
			}
		});

		this.listView = (ListView) this.findViewById(R.id.favorite_list_listview);
		this.listAdapter = new FavoriteListViewAdapter(this);

		this.listView.setAdapter(this.listAdapter);
		this.listView.setOnItemClickListener(this.listViewItemClick);
		
		this.favoriteListNorecord = (FrameLayout) this
				.findViewById(R.id.favorite_list_norecord);
	}
	
	

	private AdapterView.OnItemClickListener listViewItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// position indexes the adapter's list directly, and that row's date, page number and
			// news id are what NewsContentActivity receives to locate the article.
			News news = FavoriteListActivity.this.listAdapter
					.getNewsList().get(position);
			Intent intent = new Intent();
			intent.putExtra(ActionConstants.INTENT_CHANNEL_DATE_KEY,
					news.getNewsNsDate());
			intent.putExtra(ActionConstants.INTENT_CHANNEL_PAGENUM_KEY,
					news.getNewsPageNum());
			intent.putExtra(ActionConstants.INTENT_NEWS_NEWSID_KEY,
					news.getNewsNsId());
			intent.setClass(FavoriteListActivity.this,
					NewsContentActivity.class);
			FavoriteListActivity.this.startActivity(intent);
		}
	};

	private void getData() {
		List<News> newsList = this.favManager.getFavoriteList(this.db);
		this.listAdapter.setNewsList(newsList);
		this.listView.setAdapter(this.listAdapter);
		// A blank list also hides the edit button, so the edit screen cannot be opened with
		// nothing to delete.
		if (!CommonUtils.isListBlank(newsList)) {
			this.listView.setVisibility(View.VISIBLE);
			this.editBtn.setVisibility(View.VISIBLE);
			this.favoriteListNorecord.setVisibility(View.GONE);
		} else {
			this.listView.setVisibility(View.GONE);
			this.editBtn.setVisibility(View.GONE);
			this.favoriteListNorecord.setVisibility(View.VISIBLE);
		}
	}
}
