/*
 * Base for the app's screens: builds a popup menu, routes touch and key events so the menu opens
 * on MENU and closes on the next touch or key, and reports resume and pause to the analytics
 * agent. Subclasses choose the visible entries by setting menuId before super.onCreate, override
 * menuRefresh for the refresh entry and set canDownLoad to allow offline download. The download
 * state lives on the shared MyApplication object, so every screen's menu label reflects one global
 * download. Starting it computes page image sizes and hands them to OffLineDownLoadService. The
 * exit entry asks for confirmation, starts a background history cleanup and finishes.
 */
package com.cymeRel.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeRel.common.ActionConstants;
import com.cymeRel.common.MyApplication;
import com.cymeRel.db.DatabaseHelper;
import com.cymeRel.manager.HistoryManager;
import com.cymeRel.service.OffLineDownLoadService;
import com.cymeRel.utils.CommonUtils;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity
{
    /**
     * Consecutive ids from 0 to 8 naming the kind of screen; setMenu uses them to hide menu
     * entries.
     */
    protected static final int MENU_NONE = 0;
    protected static final int MENU_COVER = MENU_NONE + 1;
    protected static final int MENU_NEWS_LIST = MENU_COVER + 1;
    protected static final int MENU_CHANNEL_LIST = MENU_NEWS_LIST + 1;
    protected static final int MENU_HISTORY_NEWS_LIST = MENU_CHANNEL_LIST + 1;
    protected static final int MENU_HISTORY_LIST = MENU_HISTORY_NEWS_LIST + 1;
    protected static final int MENU_PDFIMG = MENU_HISTORY_LIST + 1;
    protected static final int MENU_COMMENT_LIST = MENU_PDFIMG + 1;
    protected static final int MENU_NEWS_CONTENT = MENU_COMMENT_LIST + 1;

    private Handler handler;
    protected MyApplication app;
    protected PopupWindow menuWindow;
    private LinearLayout menuRefresh;
    private LinearLayout menuFavorite;
    private LinearLayout menuExit;
    private LinearLayout menuSetting;
    private LinearLayout menuDownLoad;
    private TextView menuDownLoadTx;
    /**
     * Off by default; a subclass must set it true for the download entry to start anything.
     */
    protected boolean canDownLoad = false;
    /**
     * Read only once, in setMenu during onCreate, so a subclass must assign it before calling
     * super.onCreate.
     */
    protected int menuId = MENU_NONE;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	handler=new Handler();
	// The cast requires the application class to be MyApplication, otherwise a ClassCastException
	// is thrown.
	app = (MyApplication) getApplicationContext();
	// Builds the menu here, so menuWindow is non-null by the time dispatchTouchEvent and onKeyDown
	// use it.
	setMenu();
    }

    @Override
    protected void onResume()
    {
	super.onResume();
	// Paired with onPause below; subclasses that override either must call super to keep the
	// pairing.
	MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
	super.onPause();
	MobclickAgent.onPause(this);
    }

    protected void setMenu()
    {
	LayoutInflater layoutInflater = (LayoutInflater) this
		.getSystemService(LAYOUT_INFLATER_SERVICE);
	// Inflated without a parent; the popup below gives it full width and content height.
	View layout = layoutInflater.inflate(R.layout.main_menu, null);
	menuRefresh = (LinearLayout) layout.findViewById(R.id.menu_refresh);
	menuFavorite = (LinearLayout) layout.findViewById(R.id.menu_my_collect);
	menuExit = (LinearLayout) layout.findViewById(R.id.menu_exit);
	menuSetting = (LinearLayout) layout.findViewById(R.id.menu_setting);
	menuDownLoad = (LinearLayout) layout
		.findViewById(R.id.menu_download_article);
	menuDownLoadTx = (TextView) menuDownLoad
		.findViewById(R.id.menu_download_article_text);
	menuRefresh.setOnClickListener(refreshListener);
	menuFavorite.setOnClickListener(favoriteListener);
	menuSetting.setOnClickListener(settingListener);
	menuExit.setOnClickListener(exitListener);
	menuDownLoad.setOnClickListener(downloadArticleListener);
	menuWindow = new PopupWindow(layout, LayoutParams.FILL_PARENT,
		LayoutParams.WRAP_CONTENT);
	menuWindow.setAnimationStyle(R.style.menuPopupAnimation);
	// Cover and news-list screens keep every entry, the other listed screens keep only refresh and
	// setting, MENU_NONE hides all five, and unknown ids keep everything.
	switch (menuId)
	{
	case MENU_COVER:
	    break;
	case MENU_NEWS_LIST:

	    break;
	case MENU_CHANNEL_LIST:
	case MENU_HISTORY_NEWS_LIST:
	case MENU_HISTORY_LIST:
	case MENU_PDFIMG:
	case MENU_COMMENT_LIST:
	case MENU_NEWS_CONTENT:
	    menuFavorite.setVisibility(View.GONE);
	    menuExit.setVisibility(View.GONE);
	    menuDownLoad.setVisibility(View.GONE);
	    break;
	case MENU_NONE:
	    menuRefresh.setVisibility(View.GONE);
	    menuFavorite.setVisibility(View.GONE);
	    menuSetting.setVisibility(View.GONE);
	    menuExit.setVisibility(View.GONE);
	    menuDownLoad.setVisibility(View.GONE);
	    break;
	default:
	    break;
	}
    }

    /**
     * Deletes history on a new thread with its own helper and writable database, closing both in
     * finally and swallowing any exception; the thread holds this activity as context and can
     * outlive finish().
     */
    protected void startDelHistoryData()
    {
	new Thread()
	{
	    public void run()
	    {
		DatabaseHelper dbHelper = new DatabaseHelper(BaseActivity.this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		HistoryManager historyManager = new HistoryManager();
		try
		{
		    historyManager.delHistoryData(db,BaseActivity.this);
		}
		catch (Exception e)
		{
		}
		finally
		{
		    if (db != null)
		    {
			db.close();
		    }
		    if (dbHelper != null)
		    {
			dbHelper.close();
		    }
		}
	    }
	}.start();
    }

    /**
     * Empty hook for the refresh entry; subclasses override it.
     */
    protected void menuRefresh()
    {

    }

    private OnClickListener refreshListener = new OnClickListener()
    {
	public void onClick(View v)
	{
	    // The hook runs before dismissal, unlike the other entries, which dismiss first.
	    menuRefresh();
	    menuWindow.dismiss();
	}
    };

    private OnClickListener favoriteListener = new OnClickListener()
    {
	public void onClick(View v)
	{
	    BaseActivity.this.menuWindow.dismiss();
	    Intent intent = new Intent();
	    intent.setClass(BaseActivity.this, FavoriteListActivity.class);
	    BaseActivity.this.startActivity(intent);
	}
    };

    private OnClickListener exitListener = new OnClickListener()
    {
	public void onClick(View v)
	{
	    BaseActivity.this.menuWindow.dismiss();
	    new AlertDialog.Builder(BaseActivity.this)
		    .setTitle("")
		    .setMessage("确定退出晨光报客户端吗？")
		    .setPositiveButton("退出", new DialogInterface.OnClickListener()
		    {
			public void onClick(DialogInterface dialog, int which)
			{
			    startDelHistoryData();
			    BaseActivity.this.finish();
			}
		    })
		    .setNegativeButton("取消", new DialogInterface.OnClickListener()
		    {
			public void onClick(DialogInterface dialog,
				int which)
			{

			}

		    }).show();
	}
    };

    private OnClickListener settingListener = new OnClickListener()
    {
	public void onClick(View v)
	{
	    BaseActivity.this.menuWindow.dismiss();
	    Intent intent = new Intent();
	    intent.setClass(BaseActivity.this, SettingActivity.class);
	    BaseActivity.this.startActivity(intent);
	}
    };

    private OnClickListener downloadArticleListener = new OnClickListener()
    {
	public void onClick(View view)
	{
	    menuWindow.dismiss();
	    // The label text doubles as state: the start label means idle, while the cancel label
	    // allows a running download to be cancelled.
	    if ("离线下载".equals(menuDownLoadTx.getText()))
	    {
		// Proceeds only when the screen allows it, no download is running and the network check
		// passes; on wifi it starts at once, and on mobile data the user confirms first.
		if (canDownLoad && !app.isOffLineDownLoad()
			&& CommonUtils.checkNetworkAndShow(BaseActivity.this))
		{
		    if (CommonUtils.isWifi(BaseActivity.this))
		    {
			downloadArticlesOffline();
		    }
		    else
		    {
			buildDialog4Mobile();
		    }
		}
	    }
	    else if (app.isOffLineDownLoad())
	    {
		// Cancelling only sets a flag on the shared application object and resets the label; the
		// running flag is not cleared here.
		app.setCancelOfflineDown(true);
		menuDownLoadTx.setText("离线下载");
	    }
	}
    };

    private void buildDialog4Mobile()
    {
	AlertDialog.Builder b = new AlertDialog.Builder(BaseActivity.this)
		.setTitle("离线下载").setMessage("您将在2g/3g模式下下载，该操作将会消耗您的流量 。");

	// Continue starts the download; cancel just closes the dialog.
	b.setPositiveButton("继续", new DialogInterface.OnClickListener()
	{
	    public void onClick(DialogInterface dialog, int which)
	    {
		downloadArticlesOffline();
	    }
	});

	b.setNeutralButton("取消", new DialogInterface.OnClickListener()
	{
	    public void onClick(DialogInterface dialog, int which)
	    {
	    }
	});

	b.create();
	b.show();
    }

    private void downloadArticlesOffline()
    {
	// Checked again because the mobile-data dialog delays the start; the flag is set before the
	// service starts, so a second request is ignored.
	if (!app.isOffLineDownLoad())
	{
	    menuDownLoadTx.setText("取消下载");
	    app.setOffLineDownLoad(true);
	    Toast toast = Toast.makeText(BaseActivity.this, "正在下载今天的报纸",
		    Toast.LENGTH_SHORT);
	    toast.setGravity(Gravity.BOTTOM, 0, 80);
	    toast.show();
	    DisplayMetrics metric = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metric);
	    int orientation = CommonUtils.getOrientation(BaseActivity.this);
	    int screenWidth;
	    int screenHeight;
	    // Swaps the metrics when not portrait, so both values describe the portrait layout.
	    if (CommonUtils.isOrientationPortrait(orientation))
	    {
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
	    }
	    else
	    {
		screenWidth = metric.heightPixels;
		screenHeight = metric.widthPixels;
	    }
	    // 版面图片按约 1:1.42 的宽高比计算
	    int imageWidth = screenWidth - CommonUtils.dip2Px(BaseActivity.this, 150);
	    int imageHeight = (int) (imageWidth * ActionConstants.PDF_HW_SCALE);
	    if (imageHeight > screenHeight - CommonUtils.dip2Px(BaseActivity.this, 160))
	    {
		imageHeight = screenHeight - CommonUtils.dip2Px(BaseActivity.this, 160);
		imageWidth = (int) (imageHeight / ActionConstants.PDF_HW_SCALE);
	    }
	    // Landscape page: the screen width less 200dp becomes the height, and the width is that
	    // height divided by the scale.
	    int imageHeightHor = screenWidth - CommonUtils.dip2Px(BaseActivity.this, 200);
	    int imageWidthHor = (int) (imageHeightHor / ActionConstants.PDF_HW_SCALE);
	    Intent offlineDownIntent = new Intent(BaseActivity.this, OffLineDownLoadService.class);
	    Bundle bundle = new Bundle();
	    bundle.putInt(ActionConstants.PDF_WIDTH, imageWidth);
	    bundle.putInt(ActionConstants.PDF_HEIGHT, imageHeight);
	    bundle.putInt(ActionConstants.PDF_WIDTHHOR, imageWidthHor);
	    bundle.putInt(ActionConstants.PDF_HEIGHTHOR, imageHeightHor);
	    // The orientation travels with the four sizes in the same extras bundle.
	    bundle.putInt(ActionConstants.PDF_ORIENTATION, orientation);
	    offlineDownIntent.putExtras(bundle);
	    startService(offlineDownIntent);
	}
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)  {
	// While the menu shows, a touch only dismisses it and is consumed, so views underneath never
	// receive it.
	boolean menuShown = false;
	if(menuWindow.isShowing())
	{
	    menuWindow.dismiss();
	    menuShown=true;
	}else{
	    menuShown=super.dispatchTouchEvent(ev);
	}
	return menuShown;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
	// Returns true while the menu shows and for MENU, even on MENU_NONE screens where nothing
	// opens; other keys, such as back, get the default handling.
	boolean menuShown = true;
	if(menuWindow.isShowing())
	{
	    menuWindow.dismiss();
	}else if (keyCode == KeyEvent.KEYCODE_MENU)
	{
	    if(menuId==MENU_NONE){
	    }else{
		// The label is refreshed from the shared flag each time the menu opens, since another
		// screen may have started or cancelled the download.
		if (!app.isOffLineDownLoad())
	        {
		    menuDownLoadTx.setText("离线下载");
	        }
	        else
	        {
		    menuDownLoadTx.setText("取消下载");
	        }
		if (!menuWindow.isShowing())
		{
		    menuWindow.showAtLocation(getWindow().getDecorView(),
		    	Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
		else
		{
		    menuWindow.dismiss();
		}
	    }
	}else{
	    menuShown=super.onKeyDown(keyCode, event);
	}
	return menuShown;
    }
}
