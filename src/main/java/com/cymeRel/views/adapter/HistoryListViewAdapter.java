/*
 * Feeds a Gallery with ImageViews built ahead of time from a list of Drawables.
 * createReflectedImages turns each Drawable into a bitmap with a reflection and wraps it in a
 * sized ImageView, storing the views in list order. setmList must run first because it allocates
 * the array. getCount reports Integer.MAX_VALUE so the gallery scrolls almost without end, and
 * getView maps each position back onto the images by modulo. getScale halves an item's size factor
 * for each step away from the centre.
 */
package com.cymeRel.views.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cymeRel.utils.ImageUtil;
import com.cymeRel.views.R;

import java.util.List;

/**
 * 	功能描述：CarouselPageView组件的图片适配器
 */
public class HistoryListViewAdapter extends BaseAdapter {
	//Gallery使用的图片背景 
	int mGalleryItemBackground;
	//Gallery需要的图片数组
	private ImageView[] mImages;
	//适配器所在的上下文
	private Context mContext;
	//需要绘制在Gallery/CarouselPageView上的图片数据的集合 
	private List<Drawable> mList;
	
	
	public HistoryListViewAdapter(Context c) {
		mContext = c;
	}
	
	/**
	 * 设置画廊需要展示的图片数据
	 * @param imgList
	 */
	public void setmList(List<Drawable> imgList){
		this.mList = imgList;
		// The array is sized to the list and filled later. With an empty list, getView's modulo by
		// zero length throws ArithmeticException.
		mImages = new ImageView[mList.size()];
	}
	/**
	 * 根据图片数据列表创建反射类型的图片集合
	 */
	public boolean createReflectedImages(int width,int height) {
		//得到抽象化的图像对象列表
		List<Drawable> draList = this.mList;
		
		// Index into mImages, advanced once per drawable in list order.
		int i = 0;
		//根据图像对象列表创建倒影图像，并存储到mImages中
		for (Drawable d : draList) {
			//创建倒影图片Bitmap对象
			Bitmap originalImage = ImageUtil.drawableToBitmap(d);
			Bitmap reflectionImage = ImageUtil.createReflectionImageWithOrigin(originalImage,6);
			//以得到的bitmap对象实例化ImageView，并添加至数组中
			ImageView imageView = new ImageView(mContext);
			imageView.setBackgroundResource(R.drawable.pdf_bg);
			imageView.setImageBitmap(reflectionImage);
			// Each view gets the caller's width and height as Gallery layout params.
			imageView.setLayoutParams(new Gallery.LayoutParams(width, height));
			mImages[i++] = imageView;
		}
		// Returns true on every completed run.
		return true;
	}
	
	private Resources getResources() {
		return null;
	}
	@Override
	public int getCount() {
		// A huge count lets the gallery scroll almost without end, and getView wraps the
		// positions.
		return Integer.MAX_VALUE;
	}
	@Override
	public Object getItem(int position) {
		// The item is the boxed position itself.
		return position;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * 位置对图片数取模，循环显示倒影图片
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// For example, with 3 images, position 7 maps to 7 % 3 = 1, the second image. convertView
		// is ignored, and the same ImageView serves many positions.
		return mImages[position%mImages.length];
	}
	
	
	/**
	 * 获取给定位置的Item的scale值
	 * 思想：(该方法在GalleryFlow下起作用)
	 * 	位于中间位置的Item的scale值一般是1.0，这里就是主要确定离中间越远的Item的scale值越小
	 */
	public float getScale(boolean focused, int offset) {
		// An offset of 0 gives 1.0, ±1 gives 0.5 and 2 gives 0.25.
		return Math.max(0, 1.0f / (float)Math.pow(2, Math.abs(offset)));
	}
	
}
