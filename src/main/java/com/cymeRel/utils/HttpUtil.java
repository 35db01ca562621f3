/*
 * Network helpers built on java.net. They open timed HTTP streams, read text and zlib-compressed
 * text, and load images into Drawables with optional copies in the app cache. They also scale an
 * image to a maximum side and save it as JPEG, and download files to external storage. Failure is
 * signalled by null, an empty string or a status code, with exceptions swallowed. Image loading
 * goes through loadImageFromUrlIfWrite, which writes through FileUtil and then decodes from the
 * written file.
 */
package com.cymeRel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.Inflater;

import org.apache.http.util.ByteArrayBuffer;

public class HttpUtil {
	private static InputStream getHttpInputStream(String httpUrl,
			int timeout) {
		InputStream ins = null;
		try {
			URL url = new URL(httpUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// timeout is in seconds, converted to milliseconds; 0 means no limit. Any failure,
			// including an HTTP error status making getInputStream throw, returns null.
			conn.setConnectTimeout(timeout * 1000);
			conn.setReadTimeout(timeout * 1000);
			ins = conn.getInputStream();
		} catch (Exception e) {
		}
		return ins;
	}

	// 如果开启缓存,从url路径中获取drawable图片并放到缓存中
	// 如果图片非空而且要求写入到本地,写到相应的路径下
	public static Drawable loadImageFromUrlIfWrite(Context context,
			String imageUrl, int sampleSize, boolean write2Cache,
			String relativeFilePath, String fileName, boolean replace) {
		Drawable drawable = null;
		InputStream is = null;
		try {
			is = new URL(imageUrl).openStream();
			if (write2Cache) {
				// On success the network stream is closed and decoding reads the cached file
				// instead; this includes an existing file with replace false, where the old cached
				// copy is decoded. Otherwise decoding continues on the network stream.
				if (FileUtil.writeFile2PhoneCache(context, is,
						relativeFilePath, fileName, replace)) {
					File writedFile = new File(
							FileUtil.getPhoneCacheDirPath(context)
									+ File.separator + relativeFilePath
									+ File.separator + fileName);
					// 从文件中再次读取数据
					is.close();
					is = new FileInputStream(writedFile);
				}
			}
			// 0 decodes at full size; other values go to BitmapFactory, which rounds down to a
			// power of two, e.g. 3 acts as 2 and halves each side.
			if (sampleSize == 0) {
				drawable = Drawable.createFromStream(is, "image.png");
			} else {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// 表示原始图宽高的1/sampleSize宽高,2 1/4...
				options.inSampleSize = sampleSize;
				Bitmap bm = BitmapFactory.decodeStream(is, null, options);
				drawable = new BitmapDrawable(bm);
			}
		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
		return drawable;
	}

	public static Drawable loadImageFromUrlWrite2Cache(Context context,
			String imageUrl, String relativeFilePath, String fileName,
			boolean replace) {
		Drawable drawable = null;
		try {
			// sampleSize 0 and write2Cache true: full-size decode of the cached copy.
			drawable = loadImageFromUrlIfWrite(context, imageUrl, 0, true,
					relativeFilePath, fileName, replace);
		} catch (Exception e) {
		}
		return drawable;
	}

	public static int[] loadImageFromUrlWrite2Cache(Context context,
			String imageUrl, String relativeFilePath, String fileName, int maxSize,
			boolean replace) {
		InputStream is = null;
		FileOutputStream fos = null;
		
		try {
			File writedFile = new File(
					FileUtil.getPhoneCacheDirPath(context)
							+ File.separator + relativeFilePath
							+ File.separator + fileName);
			is = new URL(imageUrl).openStream();
			// Creates missing cache subfolders; opening the output truncates any existing file
			// before the download is decoded.
			writedFile.getParentFile().mkdirs();
			fos = new FileOutputStream(writedFile);
			Drawable drawable = Drawable.createFromStream(is, "image.png");
			Bitmap bitmap = ImageUtil.drawableToBitmap(drawable);
			
			int imgWidth = 0;
			int imgHeight = 0;
			
			imgWidth = bitmap.getWidth();
			imgHeight = bitmap.getHeight();
			
			// The longer side becomes maxSize and the other is scaled by the same ratio and
			// truncated; e.g. 800x600 with maxSize 400 gives 400x300, 300x900 gives 133x400, and
			// smaller images are enlarged.
			if (imgWidth >= imgHeight) {
				float portion = (float)maxSize / (float)imgWidth;
				imgWidth = maxSize;
				imgHeight = (int)(imgHeight * portion);
			} else {
				float portion = (float)maxSize / (float)imgHeight;
				imgHeight = maxSize;
				imgWidth = (int)(imgWidth * portion);
			}
			
			bitmap = ImageUtil.zoomBitmap(bitmap, imgWidth, imgHeight);
			// JPEG at quality 100 keeps no alpha; the returned pair is the saved width and height,
			// and null means any failure.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			
			return new int[]{imgWidth, imgHeight};
		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
			
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}
		
		return null;
	}
	
	public static Drawable loadImageFromUrlWrite2Cache(Context context,
			String imageUrl, int sampleSize, String relativeFilePath,
			String fileName, boolean replace) {
		Drawable drawable = null;
		try {
			drawable = loadImageFromUrlIfWrite(context, imageUrl, sampleSize,
					true, relativeFilePath, fileName, replace);
		} catch (Exception e) {
		}
		return drawable;
	}

	// 接口：从该url路径下读取text
	public static String readTextFromUrl(String httpUrl,
			String charset, int timeout) {
		BufferedReader br = null;
		StringBuilder content = new StringBuilder();
		try {
			InputStream ins = getHttpInputStream(httpUrl, timeout);
			if (ins != null) {
				// readLine strips line terminators and lines are appended without them, so a
				// multi-line reply is joined into one string; on failure whatever was read is
				// returned, never null.
				br = new BufferedReader(new InputStreamReader(ins, charset));
				String line = null;
				while ((line = br.readLine()) != null) {
					content.append(line);
				}
			}
		} catch (Exception e) {
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return content.toString();
	}

	// 读取压缩的文本并解压
	public static String readUnCompressTextFromUrl(String httpUrl,
			String charset) {
		String result = "";
		try {
			// Fixed 10-second timeout; a failed connection gives a null stream, read throws, and
			// an empty string is returned.
			InputStream ins = getHttpInputStream(httpUrl, 10);
			ByteArrayBuffer byteArrBuffer = new ByteArrayBuffer(0);
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = ins.read(buffer)) != -1) {
				byteArrBuffer.append(buffer, 0, len);
			}
			ins.close();
			byte[] data = byteArrBuffer.toByteArray();
			// A default Inflater expects zlib-wrapped deflate data, not raw deflate or gzip.
			Inflater decompressor = new Inflater();
			decompressor.setInput(data);
			// 解压缓冲区大小为压缩数据长度的四倍
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// buf is only a chunk size: the loop drains it repeatedly, so output larger than four
			// times the input still decodes; an empty body gives a zero-length buf, inflate
			// returns 0, needsInput is true and the loop stops.
			byte[] buf = new byte[data.length << 2];
			while (!decompressor.finished()) {
				int count = decompressor.inflate(buf);
				if (count > 0) {
					bos.write(buf, 0, count);
				} else if (decompressor.needsInput()
						|| decompressor.needsDictionary()) {
					// 数据为空或不完整,无法继续解压
					break;
				}
			}
			// Releases the native memory held by the Inflater.
			decompressor.end();
			result = new String(bos.toByteArray(), charset);
			
		} catch (Exception e) {
		}
		return result;
	}

	// 0表示出现错误,1表示成功,-1表示SD卡存储空间不足
	public static int downloadFileToSDCard(String httpUrl,
			String fileRelativePath, String fileName, boolean replace,
			int SDMinSizeKb) {
		// 检查SD卡空间是否充裕
		boolean checkResult = FileUtil.checkSDIsAvailable(SDMinSizeKb);
		// SD卡空间不足够
		if (!checkResult) {
			// Returned before any network access when free space is below SDMinSizeKb.
			return -1;
		}
		// 开始下载文件
		InputStream ins = null;
		try {
			ins = getHttpInputStream(httpUrl, 10);
			// writeFile2SD returns true without writing when the file exists and replace is false,
			// so that case also reports 1.
			if (!FileUtil.writeFile2SD(ins, fileRelativePath, fileName, replace)) {
				return 0;
			}
		} catch (Exception e) {
			return 0;
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
				}
			}
		}
		return 1;
	}
}
