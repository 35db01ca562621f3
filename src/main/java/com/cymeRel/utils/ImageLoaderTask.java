/*
 * Loads images asynchronously through two caches: a map of soft references keyed by url and sample
 * size, then files in the app cache named from the sample size and the url's MD5. Only when both
 * miss does it download on a five-thread pool. Memory and disk hits call the callback
 * synchronously on the caller's thread. Downloads deliver through handler.post on the thread that
 * built the loader.
 */
package com.cymeRel.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.cymeRel.common.ActionConstants;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageLoaderTask {
	private Context context;
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * new Handler() binds to the constructing thread's Looper, and constructing without one
	 * throws.
	 */
	private final Handler handler = new Handler();
	// 下载线程与界面线程同时读写
	private Map<String, SoftReference<Drawable>> imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();

	public ImageLoaderTask(Context context) {
		this.context = context;
	}

	private void afterImageLoad(final Drawable drawable,
			final ImageLoaderCallback callback) {
		handler.post(new Runnable() {
			public void run() {
				callback.imageLoaded(drawable);
			}
		});
	}
	
	public void loadDrawable(final String imageUrl, final int sampleSize,
			final ImageLoaderCallback callback) {
		// 先从内存缓存中取。key的生成规则为 url_sampleSize
		final String key = imageUrl + "_" + sampleSize;
		if (imageCache.containsKey(key)) {
			SoftReference<Drawable> softReference = imageCache.get(key);
			// Soft references can be cleared under memory pressure; a cleared entry falls through
			// to the disk and download paths, which overwrite it.
			Drawable drawable = softReference.get();
			// 如果内存中存在有记录
			if (drawable != null) {
				// 回调成功
				callback.imageLoaded(drawable);
				return;
			}
		}
		// 如果图片文件夹中不存在此文件,就去尝试下载
		// 文件名规则为 img_sampleSize_url的MD5值
		final String fileName = "img_" + sampleSize + "_"
				+ MD5Util.getMD5(imageUrl.getBytes());
		// 从本地文件读取
		File file = FileUtil.getFileFromPhoneCache(context,
				ActionConstants.NEWS_PIC_CACHE_DIR, fileName);
		if (file.exists()) {
			Drawable drawable = Drawable.createFromPath(file.getPath());
			imageCache.put(key, new SoftReference<Drawable>(drawable));
			callback.imageLoaded(drawable);
		} else {
			// 不存在此文件就开始下载
			executorService.submit(new Runnable() {
				public void run() {
					try {
						Drawable drawable = null;
						// 0 picks the full-size overload; both save under fileName in the same
						// folder, so the next call finds the image on disk.
						if (sampleSize == 0) {
							drawable = HttpUtil
									.loadImageFromUrlWrite2Cache(context,
											imageUrl, ActionConstants.NEWS_PIC_CACHE_DIR,
											fileName, true);
						} else {
							drawable = HttpUtil
									.loadImageFromUrlWrite2Cache(context,
											imageUrl, sampleSize, ActionConstants.NEWS_PIC_CACHE_DIR,
											fileName, true);
						}
						// 下载完图片之后放入内存
						imageCache.put(key, new SoftReference<Drawable>(drawable));
						// A null drawable from a failed download is still cached and delivered, so
						// callbacks must accept null.
						afterImageLoad(drawable, callback);

					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			});
		}
	}

	public void loadDrawable(final String imageUrl,
			final ImageLoaderCallback callback) {
		loadDrawable(imageUrl, 0, callback);
	}

	public interface ImageLoaderCallback {
		public void imageLoaded(Drawable drawable);
	}

}
