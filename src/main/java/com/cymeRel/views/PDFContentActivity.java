/*
 * Shows one newspaper page as an image with tappable hot areas, for the date and page number
 * passed in the intent. A cached image for the current orientation is read from the database. If
 * none exists, a background task stores the page's news list if needed and fetches images sized
 * for portrait and for landscape; it saves both and shows the one for the current orientation.
 * Tapping a hot area opens that news item, the arrows step to the neighbouring page, and back
 * returns to the news list with the current date and page. The refreshing flag keeps only one
 * fetch running at a time.
 */
package com.cymeRel.views;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeRel.common.ActionConstants;
import com.cymeRel.entity.Channel;
import com.cymeRel.entity.News;
import com.cymeRel.entity.PdfImage;
import com.cymeRel.manager.ChannelManager;
import com.cymeRel.manager.NewsManager;
import com.cymeRel.manager.PdfImageManager;
import com.cymeRel.utils.CommonUtils;
import com.cymeRel.utils.ImageUtil;
import com.cymeRel.views.view.HotAreaImageView;

import java.util.Date;
import java.util.List;

/**
 * PDF内容显示页
 *
 */
public class PDFContentActivity extends BaseDBActivity {
	
	// 时间日期，格式YYYY-MM-DD
	private String channelDate;
	// 页码
	private String pageNum;
	// PDF图片内容对象
	private PdfImage pdfImage;
	// 横屏的PDF图片内容对象
	private PdfImage pdfImageHor;
	
	private ChannelManager channelManager;
	private PdfImageManager pdfManager;
	private NewsManager newsManager;
	private ProgressBar loadingBar;
	private RelativeLayout hotAreaBg;
	private HotAreaImageView pdfImageView;
	private ImageView pdfCoverLeft;
	private ImageView pdfCoverRight;
	private LinearLayout hotAreaCornerTitle;
	
	private boolean refreshing;
	private TextView topBarTitle;
	private ImageButton goBackBtn;
	private ImageView prePdf;
	private ImageView nextPdf;
	
	/**
	 * Image sizes in pixels for portrait and landscape. They are computed once in initLayout and
	 * used both for the view layout and as the size requested from the web.
	 */
	private int imageWidth;
	private int imageHeight;
	private int imageWidthHor;
	private int imageHeightHor;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.menuId = MENU_PDFIMG;
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.pdf_content);
		
		pdfManager = new PdfImageManager();
		channelManager = new ChannelManager();
		newsManager = new NewsManager();
		
		// Both extras must be present, and the date must be in yyyy-MM-dd form, since initLayout
		// parses it that way.
		channelDate = this.getIntent().getExtras().getString(ActionConstants.INTENT_CHANNEL_DATE_KEY);
		pageNum = this.getIntent().getExtras().getString(ActionConstants.INTENT_CHANNEL_PAGENUM_KEY);

		initLayout();
		
		this.getData();
	}
	
	private void initLayout() {
		topBarTitle = (TextView)this.findViewById(R.id.top_bar_title);
		
		Date curDate = CommonUtils.string2Date(channelDate, "yyyy-MM-dd");
		String curDateStr = CommonUtils.date2String(curDate, "yyyy年MM月dd日");
		String curWeekStr = CommonUtils.date2Week(curDate);
		
		topBarTitle.setText(curDateStr + "  " + curWeekStr);
        
        goBackBtn = (ImageButton) this.findViewById(R.id.go_back);
		goBackBtn.setOnClickListener(btnClickListener);
		
		loadingBar = (ProgressBar)this.findViewById(R.id.loading_bar);
		
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
        // In landscape the metrics are swapped, so screenWidth and screenHeight hold the portrait
        // width and height whatever the current orientation.
        int screenWidth = 0;
        int screenHeight = 0;
        if(isOrientationPortrait()){
        	 screenWidth = metric.widthPixels;
             screenHeight = metric.heightPixels;
        }else{
       	 screenWidth = metric.heightPixels;
            screenHeight = metric.widthPixels;
        }
		
		// Portrait size: width is the screen width less 150 dp, and height follows PDF_HW_SCALE.
		// If that is taller than the screen height less 160 dp, height is capped there and width
		// is recomputed from the ratio. For example, a 1080 px wide screen where 150 dp is 450 px
		// gives a width of 630 px before the check.
		imageWidth = screenWidth - CommonUtils.dip2Px(this, 150);
		imageHeight = (int) (imageWidth * ActionConstants.PDF_HW_SCALE);
		if (imageHeight > (screenHeight - CommonUtils.dip2Px(this, 160))) {
			imageHeight = screenHeight - CommonUtils.dip2Px(this, 160);
			imageWidth = (int) (imageHeight / ActionConstants.PDF_HW_SCALE);
		}
		
		// Landscape size: the portrait screen width is the landscape height, so the image height
		// is that less 200 dp and the width follows the ratio.
		imageHeightHor = screenWidth  - CommonUtils.dip2Px(this, 200);
		imageWidthHor = (int) (imageHeightHor / ActionConstants.PDF_HW_SCALE);

		pdfImageView = (HotAreaImageView)this.findViewById(R.id.pdf_image);
		
		hotAreaBg = (RelativeLayout) this.findViewById(R.id.hot_area_bg);
		pdfCoverLeft = (ImageView) this.findViewById(R.id.pdf_cover_left);
		pdfCoverRight = (ImageView) this.findViewById(R.id.pdf_cover_right);
		setPdfImageLayout();
		
		// The callback receives the id of the tapped news item and opens it with the current date
		// and page.
		pdfImageView.setCallBack(new HotAreaImageView.CallBackAction() {

			@Override
			public void doAction(String newsId) {
				Intent intent = new Intent();
				intent.putExtra(ActionConstants.INTENT_CHANNEL_DATE_KEY, channelDate);
	            intent.putExtra(ActionConstants.INTENT_CHANNEL_PAGENUM_KEY, pageNum);
	            intent.putExtra(ActionConstants.INTENT_NEWS_NEWSID_KEY, newsId);
	            intent.setClass(PDFContentActivity.this,NewsContentActivity.class);
	            startActivity(intent);
			
			}
			
		});
		
		nextPdf = (ImageView) this.findViewById(R.id.next_pdf);
		nextPdf.setOnClickListener(btnClickListener);
		prePdf = (ImageView) this.findViewById(R.id.pre_pdf);	
		prePdf.setOnClickListener(btnClickListener);
		
		hotAreaCornerTitle = (LinearLayout) this.findViewById(R.id.hot_area_corner_title);
	}
	
	/**
	 * 获取数据
	 */
	private void getData(){
		// The lookup key is the current orientation value as a string, matched against the
		// orientation tag the fetch task sets before saving.
		PdfImage curPdfImage =  pdfManager.getPdfImageByDb(db, channelDate, pageNum, String.valueOf(CommonUtils.getOrientation(this)));
		if(curPdfImage!=null){
			setPdfImageLayout();
			pdfImageView.setPdfImage(curPdfImage);
			afterPdfSet();
		}else{
			// Nothing is stored for this orientation, so a network fetch is started.
			menuRefresh();
		}
	}
	
	private void setPdfImageLayout(){
		// 设置PDF图片显示的布局
		int rImageWidth;
		int rImageHeight;
		
		if(isOrientationPortrait()){
			rImageWidth = imageWidth;
			rImageHeight = imageHeight;
		}else{
			rImageWidth = imageWidthHor;
			rImageHeight = imageHeightHor;
		}
		
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(rImageWidth, rImageHeight);
		layout.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	
		pdfImageView.setLayoutParams(layout);
		
		int paddingPx = CommonUtils.dip2Px(this, 20);
		LinearLayout.LayoutParams rlayout = new LinearLayout.LayoutParams(rImageWidth + paddingPx, rImageHeight + paddingPx);	
		hotAreaBg.setLayoutParams(rlayout);
		
		Bitmap bitMap = ImageUtil.drawableToBitmap(this.getResources().getDrawable(R.drawable.pdf_cover_left));
		int bitMapPadding = CommonUtils.dip2Px(this, 100);
		// Each cover strip is a twelfth as wide as it is tall, and it is as tall as the image
		// height less 100 dp. For a 900 px image where 100 dp is 300 px, the strips are 50 by 600
		// px.
		int coverWidth = (rImageHeight - bitMapPadding) / 12 ;
		pdfCoverLeft.setImageBitmap(ImageUtil.zoomBitmap(bitMap, coverWidth, rImageHeight - bitMapPadding));
		
		bitMap = ImageUtil.drawableToBitmap(this.getResources().getDrawable(R.drawable.pdf_cover_right));
		pdfCoverRight.setImageBitmap(ImageUtil.zoomBitmap(bitMap, coverWidth, rImageHeight - bitMapPadding));
	}
	
	/**
	 * PDF图片抓取完后
	 */
	private void afterPdfSet(){
		Channel channel = channelManager.getChannelByDb(db, channelDate, pageNum);
		String channelName = channel.getChannelPageName();
		if(channelName.length()>6){
			channelName = channelName.substring(0,6)+"...";
		}
		TextView cornerTx = (TextView) hotAreaCornerTitle.getChildAt(0);
		cornerTx.setText(pageNum+"版");
		// A zero-length rotation of -45 degrees about the top-left corner, with fill-after, leaves
		// the page label tilted at once.
		RotateAnimation anim = new RotateAnimation(0, -45, 0, 0);    
	    anim.setDuration(0);    
	    anim.setFillAfter(true);   
	    cornerTx.startAnimation(anim);
		hotAreaCornerTitle.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns true only for the call that moves from idle to refreshing, so a second refresh while
	 * one runs starts nothing.
	 */
	private boolean setRefreshing(){
		boolean newStart = false;
		if(!refreshing){
			refreshing=true;
			loadingBar.setVisibility(View.VISIBLE);
			newStart = true;
		}
		return newStart;
	}
	
	private void refreshComplete(){
		loadingBar.setVisibility(View.GONE);
		refreshing=false;
	}
	
	private boolean isOrientationPortrait(){
		int orientation = CommonUtils.getOrientation(this);
		return CommonUtils.isOrientationPortrait(orientation);
	}
	
	private View.OnClickListener btnClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(v.equals(prePdf)){
				// Direction 0 asks for the previous page and 1 for the next. On success the
				// current date and page change, and the image is loaded for them.
				Channel channelBefore = channelManager.getChannelNearByDb(db, channelDate, pageNum,0);
				if(channelBefore!=null){
					channelDate = channelBefore.getChannelDay();
					pageNum = channelBefore.getChannelPageNum();
					getData();
				}else{
					Toast toast = Toast.makeText(PDFContentActivity.this, R.string.pdf_is_first, Toast.LENGTH_SHORT);  
					toast.setGravity(Gravity.BOTTOM, 0, 80);
					toast.show();
				}
			}else if(v.equals(nextPdf)){
				Channel channelNext = channelManager.getChannelNearByDb(db, channelDate, pageNum, 1);
				if(channelNext!=null){
					channelDate = channelNext.getChannelDay();
					pageNum = channelNext.getChannelPageNum();
					getData();
				}else{
					Toast toast = Toast.makeText(PDFContentActivity.this, R.string.pdf_is_last, Toast.LENGTH_SHORT);  
					toast.setGravity(Gravity.BOTTOM, 0, 80);
					toast.show();
				}
			}else if(v.equals(goBackBtn)){
				goBackAction();
			}
		}
		
	};
	
	
	@Override
	protected void menuRefresh(){
		 if(CommonUtils.checkNetworkAndShow(PDFContentActivity.this)){
			 if(setRefreshing()){
				 // The corner label is hidden while loading and shown again by afterPdfSet on
				 // success.
				 hotAreaCornerTitle.setVisibility(View.INVISIBLE);
				 pdfImageView.loading();
				 new getDataTask().execute();
			 }
		 }else{
			 // Without network, the loading bar is hidden and the refreshing flag is cleared.
			 refreshComplete();
		 }
	}
	
	private void goBackAction(){
		Intent intent = new Intent();
		intent.putExtra(ActionConstants.INTENT_CHANNEL_DATE_KEY, channelDate);
	    intent.putExtra(ActionConstants.INTENT_CHANNEL_PAGENUM_KEY, pageNum);
		intent.setClass(PDFContentActivity.this, NewsListActivity.class);
    	// CLEAR_TOP closes the activities above an existing news list in the task instead of
    	// stacking another one on top.
    	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);    
        this.finish();		
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	 
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// An open menu popup is only dismissed and the key consumed; otherwise the page goes
			// back to the news list.
			if(menuWindow.isShowing()){
				menuWindow.dismiss();
				return true;
			}
			goBackAction();
		}
	
		return super.onKeyDown(keyCode, event);
	}
	
	@Override 
	public void onConfigurationChanged( Configuration newConfig) { 
	  super.onConfigurationChanged(newConfig); 
	  
	  // Reloads the stored image for the new orientation. During a fetch nothing is done here,
	  // since the fetch picks the orientation when it ends.
	  if(!refreshing){
		  getData();
	  }
	  
	} 
	
	/**
	 * 获取网络数据
	 */
	private class getDataTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			boolean success = false;
			// Images of an earlier run must not stand for this page.
			pdfImage = null;
			pdfImageHor = null;
			// News for the page is fetched from the web only when none is stored. Success means
			// either the stored count was nonzero or a non-empty fetched list was saved.
			int totals = newsManager.getNewsCountByDb(db,channelDate, pageNum);
			if(totals==0){
				List<News> newsList = newsManager.getNewsListByWeb(channelDate, pageNum);
				if(!CommonUtils.isListBlank(newsList)){
					if(newsManager.saveNewsList(db,newsList,channelDate, pageNum)){
						success = true;
					}
				}
			}else{
				success = true;
			}
			
			if(success){
				// Two images of the same page are fetched, at the portrait and landscape sizes,
				// and tagged "1" and "2" for the database lookup.
				pdfImage = pdfManager.getPdfImageByWeb(channelDate, pageNum,imageWidth,imageHeight);
				if(pdfImage!=null){
					pdfImage.setOrientation("1");
				}
				
				pdfImageHor = pdfManager.getPdfImageByWeb(channelDate, pageNum,imageWidthHor,imageHeightHor);
				if(pdfImageHor!=null){
					pdfImageHor.setOrientation("2");
				}
				// Both images are saved or neither is, so this task never stores just one
				// orientation of a page.
				if(pdfImage!=null && pdfImageHor!=null){
					pdfManager.savePdfImage(db,pdfImage);
					pdfManager.savePdfImage(db,pdfImageHor);
				}
			}
			try {
				// The task always waits another 500 ms before returning, after failure as well as
				// success.
				Thread.sleep(500L);
			} catch (InterruptedException e) {

			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The results go in fields rather than being passed as a result; each run clears them
			// first. The layout follows the orientation, which may have changed meanwhile.
			if(pdfImage!=null && pdfImageHor!=null){
				setPdfImageLayout();
				if(isOrientationPortrait()){
					pdfImageView.setPdfImage(pdfImage);
				}else{
					pdfImageView.setPdfImage(pdfImageHor);
				}
				
				afterPdfSet();
			}else{
				Toast.makeText(PDFContentActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
			}
			// Runs on success and failure alike, so the next refresh can start.
			refreshComplete();
		}
		
	}
	
}
