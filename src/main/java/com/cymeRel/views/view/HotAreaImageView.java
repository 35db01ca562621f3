/*
 * Shows a page image fetched by ImageLoaderTask and turns taps into news IDs. setPdfImage stores
 * the page's hot-area polygons and starts the image load; loading() clears both between pages. On
 * finger-up, onTouchEvent tests the point against each polygon and passes the first matching ID to
 * the registered CallBackAction. The imageUrl field ties each load callback to the page it was
 * started for, so a callback that arrives late for an earlier page is dropped.
 */
package com.cymeRel.views.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cymeRel.entity.PdfImage;
import com.cymeRel.utils.ImageLoaderTask;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 版面图片：显示版面图并保存每条新闻的热区，点击热区内时回调该新闻ID。热区坐标以图片请求时的宽高为准，
 * 即本控件的布局尺寸。
 */
public class HotAreaImageView extends ImageView {

	private ImageLoaderTask imgLoader;
	private Map<String, List<String[]>> areas = new HashMap<String, List<String[]>>();
	private CallBackAction callBack;
	// 当前应显示的图片地址，旧的加载回调不再覆盖新版面
	private String imageUrl;

	public HotAreaImageView(Context context) {
		super(context);
		imgLoader = new ImageLoaderTask(context);
	}

	public HotAreaImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		imgLoader = new ImageLoaderTask(context);
	}

	public void setPdfImage(PdfImage pdfImage) {
		areas = pdfImage.getAreas();
		imageUrl = pdfImage.getImageUrl();
		// A final copy is captured because the callback compares it against the field, which later
		// setPdfImage or loading() calls overwrite.
		final String url = imageUrl;
		imgLoader.loadDrawable(url, new ImageLoaderTask.ImageLoaderCallback() {
			@Override
			public void imageLoaded(Drawable drawable) {
				// After loading() sets the field to null, url.equals(null) is false, so a load
				// still pending for the cleared page shows nothing.
				if (url.equals(imageUrl)) {
					setImageDrawable(drawable);
				}
			}
		});
	}

	/**
	 * 加载中：清空图片与热区
	 */
	public void loading() {
		imageUrl = null;
		areas = new HashMap<String, List<String[]>>();
		setImageDrawable(null);
	}

	public void setCallBack(CallBackAction callBack) {
		this.callBack = callBack;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			String newsId = findArea(event.getX(), event.getY());
			if (newsId != null && callBack != null) {
				callBack.doAction(newsId);
			}
		}
		// Returning true for every event keeps the rest of the gesture coming to this view,
		// including the ACTION_UP tested above.
		return true;
	}

	/**
	 * 返回包含该点的热区的新闻ID，不在任何热区内时返回null
	 */
	private String findArea(float x, float y) {
		// When polygons overlap, the map's iteration order decides which ID wins.
		for (Map.Entry<String, List<String[]>> area : areas.entrySet()) {
			List<String[]> points = area.getValue();
			boolean inside = false;
			// 射线法判断点是否在多边形内
			for (int i = 0, j = points.size() - 1; i < points.size(); j = i++) {
				float xi = Float.parseFloat(points.get(i)[0]), yi = Float.parseFloat(points.get(i)[1]);
				float xj = Float.parseFloat(points.get(j)[0]), yj = Float.parseFloat(points.get(j)[1]);
				// An edge counts only when it straddles the horizontal line through y, which also
				// rules out dividing by zero on flat edges, and crosses it right of x; for square
				// (0,0),(10,0),(10,10),(0,10) and point (5,5), only the edges at x=0 and x=10
				// straddle, only x=10 lies right of 5, so one flip leaves it inside.
				if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
					inside = !inside;
				}
			}
			if (inside) {
				return area.getKey();
			}
		}
		return null;
	}

	public static interface CallBackAction {
		void doAction(String newsId);
	}

}
