/*
 * Shows one page cover of a day's issue at a time in a ViewSwitcher. The page comes from intent
 * extras or, failing that, from the first page of the newest day stored in the local database.
 * When that day is not today, or nothing is stored for today, a background task fetches the web's
 * newest day, saves its history and pages to the database and shows its first page. Horizontal
 * flings step to the neighbouring page through the database, and the menu refresh downloads again
 * while trying to keep the current page number. The fields channelDate, pageNum and channel name
 * the page on screen, while refresh marks a running download and blocks flings, rebuilds on
 * rotation, a second refresh and the shortcut buttons.
 */
package com.cymeRel.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.cymeRel.common.ActionConstants;
import com.cymeRel.entity.Channel;
import com.cymeRel.entity.History;
import com.cymeRel.manager.ChannelManager;
import com.cymeRel.manager.HistoryManager;
import com.cymeRel.utils.CommonUtils;
import com.cymeRel.utils.ImageLoaderTask;
import com.cymeRel.utils.ImageUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Activity: 首页
 */
public class CoverActivity extends BaseDBActivity {

	private ChannelManager channelManager;

	private HistoryManager historyManager;

	/**
	 * Day of the page on screen in yyyy-MM-dd form; with pageNum it keys the database lookups, the
	 * neighbour search on fling and the extras passed to the news list.
	 */
	private String channelDate;

	private String pageNum;

	private Channel channel;

	private List<Channel> channelList;

	private LinearLayout hotAreaTitle;

	private ImageView pdfCoverLeft;

	private ImageView pdfCoverRight;

	/**
	 * Local history as last read from the database; its first entry counts as the newest stored
	 * day, and both download tasks compare the web's first entry against it.
	 */
	private List<History> historyListDb;

	/**
	 * True from the start of a download until its onPostExecute runs; while it is set the switcher
	 * holds the spinner, so code that would rebuild or swap pages checks it first.
	 */
	private boolean refresh;

	private Handler handler;

	private SharedPreferences sp;

	/**
	 * Display size in pixels, read in initLayout and again on configuration change; makeView sizes
	 * the cover from these values.
	 */
	private int screenWidth;

	private int screenHeight;

	private ImageLoaderTask imgLoader;

	private TextView titleTx;

	private ViewSwitcher coverSwitcher;

	/**
	 * Spinner container added by addProgressLayout and taken out again by whichever download task
	 * finishes.
	 */
	private LinearLayout progressLayout;

	private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Only mostly horizontal flings count: at least 120px across and at most 300px of
			// vertical drift, otherwise the fling is ignored but still consumed. While a refresh
			// runs the switcher holds the spinner, so flings are ignored then too.
			if (!refresh && Math.abs(e2.getX() - e1.getX()) >= 120 && Math.abs(e2.getY() - e1.getY()) <= 300) {
				// direct is 1 for a leftward swipe and 0 for a rightward one. A swipe of exactly
				// 120px passes the gate above but matches neither branch, so it keeps these
				// defaults and whatever animations the previous fling set.
				int direct = 0;
				int msgId = R.string.pdf_is_first;

				if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 0) {
					direct = 1;
					msgId = R.string.pdf_is_last;
					coverSwitcher.setInAnimation(AnimationUtils.loadAnimation(CoverActivity.this,
							R.anim.slide_left_in));
					coverSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
							CoverActivity.this, R.anim.slide_left_out));
				} else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 0) {
					direct = 0;
					msgId = R.string.pdf_is_first;
					coverSwitcher.setInAnimation(AnimationUtils.loadAnimation(CoverActivity.this,
							R.anim.slide_right_in));
					coverSwitcher.setOutAnimation(AnimationUtils.loadAnimation(
							CoverActivity.this, R.anim.slide_right_out));
				}
				// Null means the database has no page next to the current one in that direction,
				// and the toast picked above says so. channel is still overwritten with null, so a
				// later rotation skips the rebuild until another page is loaded.
				channel = channelManager.getChannelNearByDb(db, channelDate, pageNum, direct);
				if (channel == null) {
					Toast.makeText(CoverActivity.this, msgId, Toast.LENGTH_SHORT).show();
				} else {
					pageNum = channel.getChannelPageNum();
					View curView = coverSwitcher.getCurrentView();
					// ViewSwitcher takes at most two children, so the new page is added and shown
					// and the old one is removed at once, leaving room for the next swap.
					coverSwitcher.addView(makeView());
					coverSwitcher.showNext();
					coverSwitcher.removeView(curView);
				}
			}
			return true;
		}
	};

	private GestureDetector mGestureDetector;

	private LinearLayout openNewsList;

	private LinearLayout openHistoryList;

	private LinearLayout openWap;

	private LinearLayout openRecmd;

	/**
	 * 生命周期
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so the value is already set while the base class's
		// onCreate runs.
		menuId = MENU_COVER;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.cover);
		imgLoader = new ImageLoaderTask(this);
		channelManager = new ChannelManager();
		historyManager = new HistoryManager();
		handler = new Handler();
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		initLayout();

		// Both the day and the page number must be present to open a given page; if either is
		// blank or there are no extras, the newest stored day is shown and may be refreshed.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			channelDate = bundle.getString(ActionConstants.INTENT_CHANNEL_DATE_KEY);
			pageNum = bundle.getString(ActionConstants.INTENT_CHANNEL_PAGENUM_KEY);
			if (CommonUtils.isStrBlank(channelDate) || CommonUtils.isStrBlank(pageNum)) {
				getDataCheckRefresh();
			} else {
				getData();
			}
		} else {
			getDataCheckRefresh();
		}
	}

	/**
	 * Must run before any page is loaded, because makeView and the title code use the views and
	 * screen size found here.
	 */
	private void initLayout() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		coverSwitcher = (ViewSwitcher) findViewById(R.id.cover_switcher);

		hotAreaTitle = (LinearLayout) findViewById(R.id.hot_area_title);

		mGestureDetector = new GestureDetector(mGestureListener);

		pdfCoverLeft = (ImageView) findViewById(R.id.pdf_cover_left);

		pdfCoverRight = (ImageView) findViewById(R.id.pdf_cover_right);

		// The date title is the first child of the title strip.
		titleTx = (TextView) hotAreaTitle.getChildAt(0);

		openNewsList = (LinearLayout) findViewById(R.id.open_news_list);
		openNewsList.setOnClickListener(btnClickListener);
		openHistoryList = (LinearLayout) findViewById(R.id.open_history_list);
		openHistoryList.setOnClickListener(btnClickListener);
		openWap = (LinearLayout) findViewById(R.id.open_wap);
		openWap.setOnClickListener(btnClickListener);
		openRecmd = (LinearLayout) findViewById(R.id.open_recmd);
		openRecmd.setOnClickListener(btnClickListener);

		// The prompt appears only when it has not been switched off, the device is not on WiFi,
		// and image loading is still enabled in settings; each of the two flags defaults to true
		// when unset.
		if (sp.getBoolean("is.load.img.notify", true)
				&& !CommonUtils.isWifi(this) && sp.getBoolean(SettingActivity.KEY_IS_LOAD_IMG, true)) {
			showImgLoadSetDialog();
		}
	}

	private void showImgLoadSetDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您目前处于非WIFI网络模式，赶快去设置图片显示方式节省流量吧！");
		builder.setPositiveButton(R.string.btn_go_setting, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				Intent intent = new Intent();
				intent.setClass(CoverActivity.this, SettingActivity.class);
				startActivity(intent);
			}
		});
		builder.setNegativeButton(R.string.btn_no_go_setting, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				d.dismiss();
			}
		});
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		CheckBox cb = new CheckBox(this);
		cb.setSelected(false);
		// Ticking the box stores false, so initLayout skips the prompt next time; unticking it
		// stores true again.
		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton btn, boolean value) {
				sp.edit().putBoolean("is.load.img.notify", !value).commit();
			}
		});
		linearLayout.addView(cb);
		TextView tx = new TextView(this);
		tx.setText("不再提示");
		linearLayout.addView(tx);
		AlertDialog dialog = builder.create();
		// The checkbox row gets 10px of spacing on the left and bottom only.
		dialog.setView(linearLayout, 10, 0, 0, 10);
		dialog.show();
	}

	/**
	 * The returned cover shows a progress bar until its image has loaded. The loader's callback
	 * then sizes the image and the side strips and reveals the image area, so the view can be on
	 * screen before the image is ready.
	 */
	private View makeView() {
		View rootView = LayoutInflater.from(this).inflate(R.layout.cover_item, null);

		final ProgressBar progressBar = (ProgressBar) rootView
				.findViewById(R.id.cover_channel_image_load);
		final RelativeLayout imageArea = (RelativeLayout) rootView
				.findViewById(R.id.cover_channel_image_area);
		final LinearLayout hotAreaCornerTitle = (LinearLayout) rootView
				.findViewById(R.id.hot_area_corner_title);
		final ImageView imageView = (ImageView) rootView.findViewById(R.id.cover_channel_image);
		imageView.setOnClickListener(new View.OnClickListener() {// 点击打开当前版面的新闻列表
					@Override
					public void onClick(View v) {
						openNewsList();
					}
				});
		imageArea.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);

		imgLoader.loadDrawable(channel.getChannelImage(),
				new ImageLoaderTask.ImageLoaderCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						// The width leaves 150dp of margin, and the height follows from the fixed
						// ratio; if that is taller than the screen less 175dp, the height is
						// capped and the width is worked back from it, so the ratio holds either
						// way.
						int imageWidth = screenWidth - CommonUtils.dip2Px(CoverActivity.this, 150);
						int imageHeight = (int) (imageWidth * ActionConstants.PDF_HW_SCALE);
						if (imageHeight > screenHeight
								- CommonUtils.dip2Px(CoverActivity.this, 175)) {
							imageHeight = screenHeight - CommonUtils.dip2Px(CoverActivity.this, 175);
							imageWidth = (int) (imageHeight / ActionConstants.PDF_HW_SCALE);
						}
						RelativeLayout.LayoutParams reLayout = new RelativeLayout.LayoutParams(imageWidth, imageHeight);
						imageView.setLayoutParams(reLayout);
						imageView.setImageDrawable(imageDrawable);

						Bitmap bitMap = ImageUtil.drawableToBitmap(getResources().getDrawable(
								R.drawable.pdf_cover_left));
						// The strips are as tall as the image less 100dp and a twelfth of that
						// wide in integer pixels. For example, with a 700px image and 200px of
						// padding the strips are 500px tall and 41px wide.
						int bitMapPadding = CommonUtils.dip2Px(CoverActivity.this, 100);
						pdfCoverLeft.setImageBitmap(ImageUtil.zoomBitmap(bitMap,
								(imageHeight - bitMapPadding) / 12, imageHeight - bitMapPadding));

						bitMap = ImageUtil.drawableToBitmap(getResources().getDrawable(
								R.drawable.pdf_cover_right));
						pdfCoverRight.setImageBitmap(ImageUtil.zoomBitmap(bitMap,
								(imageHeight - bitMapPadding) / 12, imageHeight - bitMapPadding));

						// pageNum is read when the image arrives, not when the view was built, so
						// the corner shows whatever page is current at that moment.
						TextView cornerTx = (TextView) hotAreaCornerTitle.getChildAt(0);
						cornerTx.setText(pageNum + "版");
						// A zero-length rotation about the label's top-left corner with fillAfter
						// set leaves the label tilted 45 degrees counter-clockwise.
						Animation anim = new RotateAnimation(0, -45, 0, 0);
						anim.setDuration(0);
						anim.setFillAfter(true);
						cornerTx.startAnimation(anim);

						progressBar.setVisibility(View.GONE);
						imageArea.setVisibility(View.VISIBLE);
					}
				});
		return rootView;
	}

	/**
	 * If the page is not in the database, the switcher is left as it was and canDownLoad is not
	 * set, but the title is still set from channelDate.
	 */
	private void getData() {
		channel = channelManager.getChannelByDb(db, channelDate, pageNum);
		if (channel != null) {
			coverSwitcher.removeAllViews();
			coverSwitcher.addView(makeView());
			canDownLoad = true;
		}
		// The day is parsed from its yyyy-MM-dd form and shown in the longer form with its weekday
		// appended.
		Date curDate = CommonUtils.string2Date(channelDate, "yyyy-MM-dd");
		String curDateStr = CommonUtils.date2String(curDate, "yyyy年MM月dd日");
		String curWeekStr = CommonUtils.date2Week(curDate);
		titleTx.setText(curDateStr + " " + curWeekStr);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// During a refresh the switcher holds the progress view, so it is not rebuilt; the new
		// screen size is then picked up only on the next rotation. Without a page there is
		// nothing to rebuild.
		if (!refresh && channel != null) {
			// The metrics are read again before makeView so that the new orientation's width and
			// height drive the image sizing.
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;

			coverSwitcher.removeAllViews();
			coverSwitcher.addView(makeView());
		}
	}

	/**
	 * First shows the first page of the newest stored day, if any. It then decides whether a web
	 * check is needed, so a stored cover stays visible beside the spinner while the download runs.
	 */
	private void getDataCheckRefresh() {
		String today = CommonUtils.date2String(new Date(), "yyyy-MM-dd");
		historyListDb = historyManager.getHistoryListByDb(db);
		if (!CommonUtils.isListBlank(historyListDb)) {
			channelList = channelManager.getChannelListByDb(db, historyListDb.get(0)
					.getHistoryDay());
			if (!CommonUtils.isListBlank(channelList)) {
				channel = channelList.get(0);
				channelDate = channel.getChannelDay();
				pageNum = channel.getChannelPageNum();
				coverSwitcher.addView(makeView());

				Date curDate = CommonUtils.string2Date(channelDate, "yyyy-MM-dd");
				String curDateStr = CommonUtils.date2String(curDate, "yyyy年MM月dd日");
				String curWeekStr = CommonUtils.date2Week(curDate);
				titleTx.setText(curDateStr + " " + curWeekStr);
			}
		}
		// A download starts if there is no stored history, if the newest stored day is not today,
		// or if no pages are stored for today; otherwise the stored data is taken as current.
		if (CommonUtils.isListBlank(historyListDb)
				|| !today.equals(historyListDb.get(0).getHistoryDay())
				|| CommonUtils.isListBlank(channelManager.getChannelListByDb(db, today))) {
			if (CommonUtils.checkNetworkAndShow(this) && !refresh) {
				refresh = true;
				addProgressLayout();
				new GetChannelListCheckReFreshTask().execute();
			}
		} else {
			canDownLoad = true;
		}
	}

	/**
	 * After menuRefresh clears the switcher, the spinner is its only child and shows by itself.
	 * When a cover is already there, showNext moves to the spinner, which was added second.
	 */
	private void addProgressLayout() {
		progressLayout = new LinearLayout(this);
		progressLayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ProgressBar progressBar = new ProgressBar(this);
		progressLayout.addView(progressBar, layout);
		coverSwitcher.addView(progressLayout);
		if (coverSwitcher.getChildCount() >= 2) {
			coverSwitcher.showNext();
		}
	}

	/**
	 * Used at startup. It downloads pages only when the web's newest day is later than the stored
	 * one, and it shows the first page of the downloaded day.
	 */
	private class GetChannelListCheckReFreshTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			List<History> historyList = historyManager.getHistoryListByWeb();
			if (CommonUtils.isListBlank(historyList)) {
				return null;
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				// Days are compared as strings; in the fixed-width yyyy-MM-dd form this matches
				// calendar order. A web day that is not later means nothing new, which is reported
				// as refresh false rather than as a failure.
				if (!CommonUtils.isListBlank(historyListDb)
						&& (historyList.get(0).getHistoryDay().compareTo(historyListDb.get(0)
								.getHistoryDay()) <= 0)) {
					map.put("refresh", false);
					return map;
				} else {
					String channelDateTmp = historyList.get(0).getHistoryDay();
					List<Channel> channelListTmp = channelManager
							.getChannelListByWeb(channelDateTmp);
					// The page list is accepted only when it is non-empty and its first page
					// belongs to the requested day.
					if (!CommonUtils.isListBlank(channelListTmp)
							&& channelListTmp.get(0).getChannelDay().equals(channelDateTmp)) {
						// History is saved only after the pages were saved, so the stored newest
						// day never points at a day without pages; a failed page save gives the
						// failure toast.
						if (channelManager.saveChannelList(db, channelListTmp, channelDateTmp)) {
							historyManager.saveHistoryList(db, historyList);
							map.put("refresh", true);
							map.put("channel", channelListTmp);
							return map;
						}
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (result == null) {
				Toast.makeText(CoverActivity.this, "数据更新失败请点击菜单键尝试刷新", Toast.LENGTH_SHORT)
						.show();
			} else {
				boolean flag = (Boolean) result.get("refresh");
				if (flag) {
					channelList = (List<Channel>) result.get("channel");
					channel = channelList.get(0);
					channelDate = channel.getChannelDay();
					pageNum = channel.getChannelPageNum();
					Toast.makeText(CoverActivity.this, "今天的报纸数据已更新", Toast.LENGTH_SHORT).show();
					coverSwitcher.removeAllViews();
					coverSwitcher.addView(makeView());

					Date curDate = CommonUtils.string2Date(channelDate, "yyyy-MM-dd");
					String curDateStr = CommonUtils.date2String(curDate,
							"yyyy年MM月dd日");
					String curWeekStr = CommonUtils.date2Week(curDate);
					titleTx.setText(curDateStr + " " + curWeekStr);
				}
				canDownLoad = true;
			}
			// The spinner goes on every outcome, so the cover beside it shows again.
			coverSwitcher.removeView(progressLayout);
			refresh = false;
		}
	}

	/**
	 * Used by the menu refresh. It always downloads and saves the web's newest day; the refresh
	 * flag here only decides whether the "updated" toast is shown.
	 */
	private class GetChannelListTask extends AsyncTask<Void, Void, Map<String, Object>> {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// Filled here when startup found no stored history, so the comparison below has
			// something to compare against.
			if (CommonUtils.isListBlank(historyListDb)) {
				historyListDb = historyManager.getHistoryListByDb(db);
			}
			List<History> historyList = historyManager.getHistoryListByWeb();
			if (!CommonUtils.isListBlank(historyList)) {
				String channelDateTmp = historyList.get(0).getHistoryDay();
				Map<String, Object> map = new HashMap<String, Object>();
				List<Channel> channelListTmp = channelManager.getChannelListByWeb(channelDateTmp);
				if (!CommonUtils.isListBlank(channelListTmp)
						&& channelListTmp.get(0).getChannelDay().equals(channelDateTmp)) {
					if (channelManager.saveChannelList(db, channelListTmp, channelDateTmp)) {
						historyManager.saveHistoryList(db, historyList);
						if (!CommonUtils.isListBlank(historyListDb)
								&& (historyList.get(0).getHistoryDay()
										.compareTo(historyListDb.get(0).getHistoryDay()) <= 0)) {
							map.put("refresh", false);
						} else {
							map.put("refresh", true);
						}
						map.put("channel", channelListTmp);
						return map;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (result == null) {
				Toast.makeText(CoverActivity.this, "数据更新失败请点击菜单键尝试刷新", Toast.LENGTH_SHORT)
						.show();
				// The page shown before the refresh comes back in place of the spinner.
				coverSwitcher.removeView(progressLayout);
				if (channel != null) {
					coverSwitcher.addView(makeView());
				}
			} else {
				boolean flag = (Boolean) result.get("refresh");
				channelList = (List<Channel>) result.get("channel");
				if (CommonUtils.isListBlank(channelList)) {
					Toast.makeText(CoverActivity.this, "数据更新失败请点击菜单键尝试刷新", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				channel = channelList.get(0);
				int size = channelList.size();
				// Keeps the page number the user was on if the new day has it; otherwise the first
				// page is shown.
				if (!CommonUtils.isStrBlank(pageNum)) {
					int i = 0;
					for (; i < size; i++) {
						if (channelList.get(i).getChannelPageNum().equals(pageNum)) {
							channel = channelList.get(i);
							break;
						}
					}
				}
				channelDate = channel.getChannelDay();
				pageNum = channel.getChannelPageNum();
				if (flag) {
					Toast.makeText(CoverActivity.this, "今天的报纸数据已更新", Toast.LENGTH_SHORT).show();
				}
				coverSwitcher.removeView(progressLayout);
				coverSwitcher.addView(makeView());

				Date curDate = CommonUtils.string2Date(channelDate, "yyyy-MM-dd");
				String curDateStr = CommonUtils.date2String(curDate, "yyyy年MM月dd日");
				String curWeekStr = CommonUtils.date2Week(curDate);
				titleTx.setText(curDateStr + " " + curWeekStr);
				canDownLoad = true;
			}
			refresh = false;
		}
	}

	/**
	 * The gesture detector sees every touch before the child views do. When it reports a fling as
	 * handled, the release is consumed, so a fling that starts on the cover image does not also
	 * open the news list.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mGestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * The news list opens on the current day and page, and this activity closes.
	 */
	private void openNewsList() {
		Intent intent = new Intent();
		intent.putExtra(ActionConstants.INTENT_CHANNEL_DATE_KEY, channelDate);
		intent.putExtra(ActionConstants.INTENT_CHANNEL_PAGENUM_KEY, pageNum);
		intent.setClass(this, NewsListActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the base class's menu window if it is open. Otherwise it asks for
			// confirmation, and only on confirm is startDelHistoryData called before closing.
			if (menuWindow.isShowing()) {
				menuWindow.dismiss();
			} else {
				new AlertDialog.Builder(this).setTitle("").setMessage("确定退出人民日报客户端吗？")
						.setPositiveButton("退出", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								startDelHistoryData();
								finish();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Back is always reported handled.
		return true;
	}

	/**
	 * 刷新操作
	 */
	@Override
	protected void menuRefresh() {
		// canDownLoad is cleared for the length of the download, and the switcher is emptied so
		// that only the spinner shows; GetChannelListTask puts a page back in both outcomes it
		// reports.
		if (CommonUtils.checkNetworkAndShow(this) && !refresh) {
			refresh = true;
			canDownLoad = false;
			coverSwitcher.removeAllViews();
			addProgressLayout();
			new GetChannelListTask().execute();
		}
	}

	private View.OnClickListener btnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Taps are ignored during a download. Otherwise the tapped row is tinted and reset to
			// transparent 500ms later through the handler, which runs the reset on the thread that
			// created it in onCreate.
			if (!refresh) {
				v.setBackgroundColor(Color.argb(200, 221, 197, 157));
				new Thread() {
					@Override
					public void run() {
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								v.setBackgroundColor(Color.argb(0, 0, 0, 0));
							}
						}, 500);
					}
				}.start();
				if (v == openNewsList) {
					openNewsList();
				} else if (v == openHistoryList) {
					Intent intent = new Intent();
					intent.setClass(CoverActivity.this, HistoryListActivity.class);
					startActivity(intent);
				} else if (v == openWap) {
					Intent intent = new Intent(CoverActivity.this, PeopleWapActivity.class);
					startActivity(intent);
				} else if (v == openRecmd) {
					Intent intent = new Intent();
					intent.setClass(CoverActivity.this, MoreRecmdActivity.class);
					startActivity(intent);
				}
			}
		}
	};
}
