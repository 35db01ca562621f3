/*
 * Static Bitmap helpers: getting a Bitmap from any Drawable, scaling a Bitmap to an exact width
 * and height, and drawing a Bitmap with a fading mirrored copy of its lower half beneath it.
 */
package com.cymeRel.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片处理工具
 */
public class ImageUtil {

	// Drawable转Bitmap；没有固有尺寸的Drawable（如纯色）按1x1绘制
	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable's own Bitmap is handed back as is, so drawing into or recycling the
		// result also changes what the drawable shows.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a natural size,
		// and createBitmap rejects sizes below 1, hence the floor of 1.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	// 缩放图片到指定宽高
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		Matrix matrix = new Matrix();
		// Each factor is target over source, chosen independently, so the aspect ratio is not
		// kept: 200x100 scaled to 100x100 uses 0.5 across and 1.0 down.
		matrix.postScale((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	// 在原图下方加上间隔reflectionGap像素、高度为原图一半的渐隐倒影
	public static Bitmap createReflectionImageWithOrigin(Bitmap bitmap, int reflectionGap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		// Scaling y by -1 while copying flips the rows; the copy takes rows height/2 to the
		// bottom, so for height 101 it mirrors the 51 rows starting at row 50.
		matrix.preScale(1, -1);
		Bitmap reflectionImage = Bitmap.createBitmap(bitmap, 0, height / 2, width, height - height / 2,
				matrix, false);
		Bitmap result = Bitmap.createBitmap(width, height + reflectionGap + reflectionImage.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(bitmap, 0, 0, null);
		canvas.drawBitmap(reflectionImage, 0, height + reflectionGap, null);
		Paint paint = new Paint();
		// The gradient starts at alpha 0x70 at the top of the gap and fades to 0 at the bottom;
		// under DST_IN only the paint's alpha scales what is already drawn, so the gap and
		// reflection fade while the original above the rect stays untouched.
		paint.setShader(new LinearGradient(0, height, 0, result.getHeight(), 0x70ffffff, 0x00ffffff,
				Shader.TileMode.CLAMP));
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		canvas.drawRect(0, height, width, result.getHeight(), paint);
		return result;
	}

}
