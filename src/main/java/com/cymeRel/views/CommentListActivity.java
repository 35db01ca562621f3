/*
 * Shows the comments of one news item in a pull-to-refresh list and lets the user post a new one.
 * Paging runs through lastCommentId: "0" means start over, and any other value means continue
 * after that comment id. A continuation first reads up to 20 rows from the local database and only
 * falls back to GetCommentListTask when that returns nothing. The task fetches from the web, saves
 * what it got to the database, and then, on the UI thread, replaces or extends the adapter's list
 * and moves lastCommentId to its last entry. Posting runs on a worker thread and hands back
 * through handler, and a successful post calls menuRefresh to reload from the start.
 */
package com.cymeRel.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeRel.common.ActionConstants;
import com.cymeRel.entity.Comment;
import com.cymeRel.manager.CommentManager;
import com.cymeRel.utils.CommonUtils;
import com.cymeRel.views.adapter.CommentListViewAdapter;
import com.cymeRel.views.view.pulltorefresh.PullToRefreshBase;
import com.cymeRel.views.view.pulltorefresh.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

//评论列表
@SuppressWarnings("unused")
public class CommentListActivity extends BaseDBActivity {

	private TextView topBarTitle;

	private ImageButton goBackBtn;

	private PullToRefreshListView commentListView;

	private CommentListViewAdapter listAdapter;

	private RelativeLayout commentLayout;

	private EditText commentTx;

	private Button commentBtn;

	private InputMethodManager imm;

	private CommentManager comtManager;

	private ProgressDialog dg;

	private Handler handler;

	/**
	 * Paging cursor holding the comment id of the adapter's last entry, or "0" before anything is
	 * loaded; "0" is also the value every full reload passes to the task.
	 */
	private String lastCommentId;

	/**
	 * Id of the news item whose comments are shown, read from the launching intent's extras; every
	 * load and every post uses it.
	 */
	private String newsId;

	private ListView listView;

	/**
	 * Default shared preferences, read for the automatic-load setting when the end of the list
	 * comes into view.
	 */
	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// menuId is assigned before super.onCreate, so anything super.onCreate reads already sees
		// it.
		this.menuId = MENU_COMMENT_LIST;
		super.onCreate(savedInstanceState);
		this.comtManager = new CommentManager();
		// Created on the main thread in onCreate, so runnables posted to it from the submit thread
		// run on the UI thread.
		this.handler = new Handler();
		this.sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		this.lastCommentId = "0";
		setContentView(R.layout.comment_list);

		//读取前一页面所选新闻Id
		Bundle bundle = this.getIntent().getExtras();
		this.newsId = bundle.getString(ActionConstants.COMMENT_NEWS_ID);
		initLayout();
		// The first load goes through menuRefresh, so it only starts when the network check
		// passes.
		getData();
	}

	private void initLayout() {

		this.dg = new ProgressDialog(this);
		this.dg.setMessage(this.getText(R.string.comment_submiting));
		this.topBarTitle = (TextView) this.findViewById(R.id.top_bar_title);
		this.topBarTitle.setText("文章评论");

		this.goBackBtn = (ImageButton) this.findViewById(R.id.go_back);
		this.goBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CommentListActivity.this.finish();
			}
		});

		this.commentListView = (PullToRefreshListView) this
				.findViewById(R.id.comment_list_listview);
		this.listAdapter = new CommentListViewAdapter(CommentListActivity.this);
		this.listView = this.commentListView.getRefreshableView();
		this.listView
				.setAdapter(this.listAdapter);
		
		this.commentListView.setOnRefreshListener(new PullToRefreshBase.SimpleOnRefreshListener() {
			@Override
			public void onHeaderRefresh() {
				if (CommonUtils.checkNetworkAndShow(
						CommentListActivity.this)) {
					// A header pull always reloads from the first page; when offline, the pull
					// indicator is closed at once so it does not keep spinning.
					new GetCommentListTask().execute("0");
				} else
					CommentListActivity.this.commentListView.onRefreshComplete();
			}

			@Override
			public void onFooterRefresh() {
				// A pull on the footer continues from the last id shown, from the database first.
				getMoreData();
			}
		});
		
		this.commentListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){
			@Override
			public void onLastItemVisible() {
				// Automatic loading defaults to on when the setting was never saved.
				boolean autoload = CommentListActivity.this.sp.getBoolean(SettingActivity.KEY_COMMENT_LOAD_AUTO, true);
				
				//首先从本地取
				List<Comment> commentList = CommentListActivity.this.comtManager.getCommentListByDb(
						CommentListActivity.this.db,
						CommentListActivity.this.newsId,
						CommentListActivity.this.lastCommentId, 20);
				// Stored rows after lastCommentId are appended without a network call; e.g. with
				// 20 comments shown and the last one's id "c", up to 20 stored comments after "c"
				// are added and the cursor moves to the new last id.
				if (!CommonUtils.isListBlank(commentList)){
					List<Comment> oldList = CommentListActivity.this.listAdapter
							.getCommentList();
					oldList.addAll(commentList);
					CommentListActivity.this.listAdapter.setCommentList(oldList);
					CommentListActivity.this.listAdapter.notifyDataSetChanged();
					CommentListActivity.this.lastCommentId = getLastCommentIdFromList(CommentListActivity.this.listAdapter.getCommentList());
				} else {
					if(autoload && CommonUtils.checkNetworkAndShow(
							CommentListActivity.this)) {
						// The web fetch only starts when setRefreshingBottom() returns true; with
						// autoload off nothing is fetched here, and a footer pull is the only way
						// to get more.
						if(commentListView.setRefreshingBottom()) {
						    new GetCommentListTask()
						    .execute(CommentListActivity.this.lastCommentId);
						}
					}
				}
			}
		});

		this.commentLayout = (RelativeLayout) this
				.findViewById(R.id.comment_layout);
		this.commentTx = (EditText) this.findViewById(R.id.comment_edit_tx);
		this.commentBtn = (Button) this.findViewById(R.id.comment_submit_btn);
		this.commentBtn.setOnClickListener(this.btnClickListener);
		this.imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

	}
	
	/** 加载更多评论 */
	private void getMoreData() {
		//首先从本地取
		List<Comment> commentList = this.comtManager.getCommentListByDb(
				this.db,
				this.newsId,
				this.lastCommentId, 20);
		// When the database has nothing after lastCommentId, the web is asked for the page after
		// it; when offline, the footer indicator is closed so the list stays usable.
		if (CommonUtils.isListBlank(commentList)){
			if (CommonUtils.checkNetworkAndShow(
					CommentListActivity.this)) {
				new GetCommentListTask()
				.execute(CommentListActivity.this.lastCommentId);
			} else {
				this.commentListView.onRefreshComplete();
			}
		} else {
			List<Comment> oldList = CommentListActivity.this.listAdapter
					.getCommentList();
			oldList.addAll(commentList);
			CommentListActivity.this.listAdapter.setCommentList(oldList);
			CommentListActivity.this.listAdapter.notifyDataSetChanged();
			CommentListActivity.this.lastCommentId = getLastCommentIdFromList(CommentListActivity.this.listAdapter.getCommentList());
			// The database path finishes synchronously, so the footer indicator is closed here
			// rather than in the task.
			this.commentListView.onRefreshComplete();
		}
	}

	private void getData(){
		menuRefresh();
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.equals(CommentListActivity.this.commentBtn)) {
				final String commentTxt = CommentListActivity.this.commentTx
						.getText().toString();
				if (CommonUtils.isStrBlank(commentTxt)) {
					Toast.makeText(CommentListActivity.this,
							R.string.comment_tooshort, Toast.LENGTH_SHORT)
							.show();
				} else {
					if (CommonUtils
							.checkNetworkAndShow(CommentListActivity.this)) {
						CommentListActivity.this.dg.show();
						// submitComment runs off the main thread, and its result is carried back
						// through handler because the dialog, keyboard and toast must be touched
						// on the UI thread.
						new Thread() {

							public void run() {
								final boolean result = CommentListActivity.this.comtManager
										.submitComment(
												CommentListActivity.this.newsId,
												commentTxt);
								CommentListActivity.this.handler
										.post(new Runnable() {
											@Override
											public void run() {
												CommentListActivity.this.dg.cancel();
												if (CommentListActivity.this.imm != null) {
													CommentListActivity.this.imm.hideSoftInputFromWindow(
																	CommentListActivity.this.commentTx
																			.getWindowToken(),
																	0);
													// The input is cleared whether the post succeeded or
													// failed, but only when the input method manager was
													// obtained.
													CommentListActivity.this.commentTx
															.setText("");
												}
												int msgId = R.string.comment_fail;
												if (result)
													msgId = R.string.comment_success;
												Toast toast = Toast.makeText(
														CommentListActivity.this,
														msgId,
														Toast.LENGTH_SHORT);
												toast.setGravity(
														Gravity.BOTTOM, 0, 80);
												toast.show();
												// Only a successful post reloads the list from the
												// first page, so the new comment can appear.
												if(result) {
													CommentListActivity.this.menuRefresh();
												}
											}
										});
							}

						}.start();
					}
				}
			}

		}
	};
	
	// 取适配器中最后一条评论的Id
	private String getLastCommentIdFromList(List<Comment> commentList) {
		// Reads the last element of the adapter's current list, which is what every caller passes;
		// each call follows putting a non-empty list into the adapter, so the index size - 1 is
		// never -1 there.
		return listAdapter.getCommentList().get(
				listAdapter.getCommentList().size() - 1).getCommentId();
	}
	
	

	@Override
	public void menuRefresh() {
		// When the network check fails, setRefreshing() is not called and no task starts; when
		// setRefreshing() returns false, no task starts either.
		if (CommonUtils.checkNetworkAndShow(
				CommentListActivity.this) && this.commentListView.setRefreshing()) {
			new GetCommentListTask().execute("0");
		}
	}



	/**
	 * Fetches one page of comments from the web after the given id and merges it into the list;
	 * params[0] is "0" for a full reload or lastCommentId to continue.
	 */
	private class GetCommentListTask extends
			AsyncTask<String, Void, Map<String, Object>> {

		@Override
		protected Map<String, Object> doInBackground(String... params) {
			String cmtid = params[0];
			List<Comment> commentList = CommentListActivity.this.comtManager
					.getCommentListByWeb(CommentListActivity.this.newsId, cmtid);
			// 将刷新的评论保存
			if (!CommonUtils.isListBlank(commentList)) {
				// The last saveCommentList argument is false for a first-page fetch and true for a
				// continuation; nothing is saved when the page is empty.
				if ("0".equals(cmtid)) {
					CommentListActivity.this.comtManager.saveCommentList(
							CommentListActivity.this.db, commentList,
							CommentListActivity.this.newsId, false);
				} else {
					CommentListActivity.this.comtManager.saveCommentList(
							CommentListActivity.this.db, commentList,
							CommentListActivity.this.newsId, true);
				}

			}
			Map<String, Object> resultMap = new HashMap<String, Object>();
			// The requested id travels with the page so that onPostExecute can tell a reload from
			// a continuation.
			resultMap.put("lastCmtid", cmtid);
			resultMap.put("commentList", commentList);
			return resultMap;
		}

	
		
		@Override
		protected void onPostExecute(Map<String, Object> result) {
			String lastCmtid = (String) result.get("lastCmtid");
			List<Comment> commentList = (List<Comment>) result
					.get("commentList");
			// An empty page marks the list as having no more data; a later non-empty first page
			// clears that mark again.
			if (CommonUtils.isListBlank(commentList)) {	
                CommentListActivity.this.commentListView.setNoDataAdd(true);
			} else {
				// A first page replaces the whole list and scrolls to the top, while a
				// continuation appends; e.g. 20 shown plus a page of 20 gives 40, and
				// lastCommentId becomes the 40th comment's id.
				if (lastCmtid.equals("0")) {
					CommentListActivity.this.listAdapter.setCommentList(commentList);
					CommentListActivity.this.listAdapter.notifyDataSetChanged();
					CommentListActivity.this.listView.setSelection(0);
					CommentListActivity.this.commentListView.setNoDataAdd(false);
				} else {
					List<Comment> oldList = CommentListActivity.this.listAdapter
							.getCommentList();
					oldList.addAll(commentList);
					CommentListActivity.this.listAdapter.setCommentList(oldList);
					CommentListActivity.this.listAdapter.notifyDataSetChanged();
				}
				CommentListActivity.this.lastCommentId = getLastCommentIdFromList(CommentListActivity.this.listAdapter.getCommentList());
			}
			// Closes the header or footer indicator on every outcome, including an empty page.
			CommentListActivity.this.commentListView.onRefreshComplete();
		}
	}
}
