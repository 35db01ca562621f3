/*
 * Shows the stored history days as images in a gallery and opens a day's news when one is tapped.
 * onCreate builds the views and then calls getData. getData reads the days from the database and
 * loads one image per day in the background. Only when the images are ready does it publish both
 * the days and the images to the adapter, so histories stays unset until then. A menu refresh
 * fetches the list from the web, saves it to the database and runs getData again; the refreshing
 * flag keeps refreshes from overlapping.
 */
package com.cymeRel.views;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeRel.common.ActionConstants;
import com.cymeRel.entity.History;
import com.cymeRel.manager.HistoryManager;
import com.cymeRel.utils.CommonUtils;
import com.cymeRel.utils.FileUtil;
import com.cymeRel.utils.HttpUtil;
import com.cymeRel.utils.MD5Util;
import com.cymeRel.views.adapter.HistoryListViewAdapter;
import com.cymeRel.views.view.FlowGallery;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HistoryListActivity extends BaseDBActivity {

	private ImageButton goback;
	private TextView titleTx;
	private ProgressBar historyLoad;
	private FlowGallery galleryFlow;
	private HistoryManager historyManager;

	private List<History> historyList;
	private List<History> histories;
	
	private HistoryListViewAdapter adapter;
	private boolean refreshing;
	
	private int width;
	private int height;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// menuId is set before super.onCreate, so it is already in place when the base class's
		// onCreate runs.
		menuId = MENU_HISTORY_LIST;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);
		historyManager = new HistoryManager();
		initLayout();
		// getData must run after initLayout, because its callback uses adapter, width, height,
		// historyLoad and galleryFlow.
		getData();
	}
	
	private void initLayout() {
		adapter = new HistoryListViewAdapter(this);
		
		galleryFlow = (FlowGallery) findViewById(R.id.flow_gallery);
		galleryFlow.setFadingEdgeLength(0);
		galleryFlow.setAdapter(adapter);
		// start far into the gallery so it can be scrolled in both directions
		galleryFlow.setSelection(70000);
		galleryFlow.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				if(!CommonUtils.isListBlank(histories)) {
					// Position is reduced mod the number of days, as the adapter does for images.
					History history = histories.get(position % histories.size());
					// The stored day is parsed without a time part, so hisDate is midnight of that
					// day.
					Date hisDate = CommonUtils.string2Date(history.getHistoryDay(), "yyyy-MM-dd");
					String hisDateStr = CommonUtils.date2String(hisDate, "yyyy年MM月dd日");
					String today = CommonUtils.date2String(new Date(), "yyyy年MM月dd日");
					// Formatting today without a time and parsing it back gives midnight today, so
					// it can be compared exactly with hisDate.
					Date todayDate = CommonUtils.string2Date(today, "yyyy年MM月dd日");
					if(today.equals(hisDateStr)) {
						titleTx.setText(hisDateStr + "　" + history.getHistoryWeek() + "　今天");
					} else if(hisDate.getTime() == todayDate.getTime() - 1000*60*60*24) {
						titleTx.setText(hisDateStr + "　" + history.getHistoryWeek() + "　昨天");
					} else if(hisDate.getTime() == todayDate.getTime() - 1000*60*60*24*2) {
						titleTx.setText(hisDateStr + "　" + history.getHistoryWeek() + "　前天");
					} else 
						titleTx.setText(hisDateStr + "　" + history.getHistoryWeek());
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}});
		
		galleryFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// The gallery position can be far past the list size, so it is reduced mod the
				// size. For example, 70001 with 3 days gives index 2.
				History history = histories.get(position % histories.size());
				Intent intent = new Intent();
				intent.setClass(HistoryListActivity.this, NewsListActivity.class);
				intent.putExtra(ActionConstants.INTENT_CHANNEL_DATE_KEY, history.getHistoryDay());
				intent.putExtra(ActionConstants.INTENT_ACTION_FROM_HISTORY, true);
				HistoryListActivity.this.startActivity(intent);
            }	
		});
		
		titleTx = (TextView) findViewById(R.id.history_title);
		historyLoad = (ProgressBar) findViewById(R.id.history_load);
		
		
		goback = (ImageButton) findViewById(R.id.go_back);
		
		goback.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				HistoryListActivity.this.finish();
			}
		});
		// The size is fixed once, from the orientation at creation time, and is only used when the
		// reflected images are built.
		int orientation = this.getResources().getConfiguration().orientation;
		if(orientation == Configuration.ORIENTATION_PORTRAIT) {
			width = 290;
			height = 480;
		} else {
			width = 260;
			height = 430;
		}
	}
	
	private void getData() {
		historyList = historyManager.getHistoryListByDb(db);
		if (!CommonUtils.isListBlank(historyList)) {
			// move the first entry to the end of the list
			final List<History> days = new ArrayList<History>();
			// For example, days A, B, C become B, C, A. The list from the database is left
			// unchanged.
			for(int i=1;i<historyList.size();i++){
				days.add(historyList.get(i));
			}
			days.add(historyList.get(0));
			// The images are read, and downloaded when missing, off the UI thread.
			new AsyncTask<Void, Void, List<Drawable>>() {
				@Override
				protected List<Drawable> doInBackground(Void... params) {
					List<Drawable> list = new ArrayList<Drawable>();
					for (History history : days) {
						// Part of the path is replaced before use. The cache name is "img_0_" plus
						// the MD5 of the changed URL, so the check, the write and the read all use
						// the same file.
						String imageUrl = history.getHistoryImage().replace("150/240", "400/640");
						String saveImagePath = FileUtil.getPhoneCacheDirPath(HistoryListActivity.this) + File.separator + ActionConstants.NEWS_PIC_CACHE_DIR;
						// The download runs only when the cached file is missing.
						if (!FileUtil.isFileExist(saveImagePath, "img_0_" + MD5Util.getMD5(imageUrl.getBytes()))) 
							HttpUtil.loadImageFromUrlWrite2Cache(HistoryListActivity.this, imageUrl, ActionConstants.NEWS_PIC_CACHE_DIR, "img_0_" + MD5Util.getMD5(imageUrl.getBytes()), true);
						// One drawable is added per day, in the order of days, so drawable i
						// matches histories entry i.
						Drawable drawable = Drawable.createFromPath(saveImagePath + File.separator + "img_0_" + MD5Util.getMD5(imageUrl.getBytes()));
						list.add(drawable);
					}
					return list;
				}

				@Override
				protected void onPostExecute(List<Drawable> list) {
					// histories is set on the UI thread together with the image list, so the two
					// lists stay the same length.
					histories = days;
					adapter.setmList(list);
					adapter.createReflectedImages(width, height);
					historyLoad.setVisibility(View.GONE);
					galleryFlow.setVisibility(View.VISIBLE);
					adapter.notifyDataSetChanged();
					// After the data changes, the selection goes back to the far start point so
					// the gallery can again scroll both ways.
					galleryFlow.setSelection(70000);
				}
			}.execute();
		}
	}
	
	@Override
	protected void menuRefresh() {
		if(!refreshing) {
			// If the network check fails, no state is changed and the current gallery stays shown.
			if(CommonUtils.checkNetworkAndShow(this)) {
				refreshing = true;
				historyLoad.setVisibility(View.VISIBLE);
				galleryFlow.setVisibility(View.GONE);
				new GetHistoryListTask().execute();
			}
		}
	}
	
	private class GetHistoryListTask extends AsyncTask<Void, Void, List<History>> {
		
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected List<History> doInBackground(Void... params) {
			List<History> historyList = historyManager.getHistoryListByWeb();
			if (!CommonUtils.isListBlank(historyList)) {
				// The list is saved only when it is not empty, so a failed fetch keeps the rows
				// already stored.
				historyManager.saveHistoryList(db, historyList);
			}
			return historyList;
		}

		@Override
		protected void onPostExecute(List<History> result) {
			if (CommonUtils.isListBlank(result)) {
				Toast.makeText(HistoryListActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			} else {
				// getData reads the rows that were just saved back from the database, so the
				// gallery shows the fetched list.
				getData();
			}
			// The flag is cleared on both success and failure, so a later refresh can start.
			refreshing = false;
		}
	}
}
