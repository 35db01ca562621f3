/*
 * Lists the saved favorites with a checkbox on each row so the user can delete several at once.
 * The adapter tracks which rows are ticked and also receives the select-all box. The delete button
 * removes every ticked favorite from the database, shows a toast with the count and closes the
 * screen.
 */
package com.cymeRel.views;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeRel.entity.News;
import com.cymeRel.manager.FavoriteManager;
import com.cymeRel.views.adapter.FavoriteEditListViewAdapter;

import java.text.MessageFormat;
import java.util.List;

// 收藏列表
public class FavoriteEditListActivity extends BaseDBActivity {

	private Button goBackBtn;

	private Button delBtn;

	private TextView topBarTitle;

	private CheckBox selectAllBox;

	private FavoriteManager favManager;

	private ListView listView;

	private FavoriteEditListViewAdapter listAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.favManager = new FavoriteManager();
		setContentView(R.layout.favorite_list_edit);
		initLayout();
		getData();
	}

	private void initLayout() {
		this.topBarTitle = (TextView) this.findViewById(R.id.top_bar_title);
		this.topBarTitle.setText("删除收藏");

		this.goBackBtn = (Button) this.findViewById(R.id.go_back);
		this.goBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FavoriteEditListActivity.this.finish();
			}
		});

		this.delBtn = (Button) this.findViewById(R.id.edit);
		this.delBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FavoriteEditListActivity.this.doDelFavorite();
				// Finishing right after the delete returns to the favorites list, which reloads in
				// its onResume and so no longer shows the removed rows.
				FavoriteEditListActivity.this.finish();
			}
		});

		this.selectAllBox = (CheckBox) this
				.findViewById(R.id.favorite_list_e_selectall);

		this.selectAllBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				// The box has already toggled when this listener runs, so checked means tick every
				// row and unchecked clears every tick.
				if (cb.isChecked()) {
					FavoriteEditListActivity.this.listAdapter.selectAll();
				} else {
					FavoriteEditListActivity.this.listAdapter.cancelAll();
				}
			}
		});

		this.listView = (ListView) this
				.findViewById(R.id.favorite_list_e_listview);

		this.listAdapter = new FavoriteEditListViewAdapter(this, this.listView,
				this.selectAllBox);
		this.listView.setAdapter(this.listAdapter);

	}

	private void getData() {
		List<News> newsList = this.favManager.getFavoriteList(this.db);
		// The adapter is set again after its data changes, so the list rebuilds from the new
		// favorites.
		this.listAdapter.setNewsList(newsList);
		this.listView.setAdapter(this.listAdapter);
	}

	private void doDelFavorite() {
		int sum = 0;
		// Rows are deleted one at a time, and sum counts the ticked favorites.
		for (News news : this.listAdapter.getCheckedNews()) {
			this.favManager.delFavorite(this.db, news.getNewsNsId());
			sum++;
		}
		// The number of deleted favorites is formatted into the del_favorite_result text; with
		// nothing ticked, the toast reports 0.
		Toast toast = Toast.makeText(this, MessageFormat.format(
				(String) this.getText(R.string.del_favorite_result), sum),
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.BOTTOM, 0, 80);
		toast.show();
	}
}
