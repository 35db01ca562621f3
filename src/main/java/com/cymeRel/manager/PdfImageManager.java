/*
 * Fetches and stores a page image together with its areas, one record per date, page and
 * orientation. getPdfImageByWeb downloads the record and sets date and page on it, savePdfImage
 * replaces the matching row in people_pdf_image, and getPdfImageByDb reads it back. Areas are kept
 * as a map from a string key to a list of two-part string arrays and stored in one text column as
 * key:a,b;c,d|key:a,b. transPointsMap2Str and transPoints2Str build that text, and
 * transStr2PointsMap and transStr2Points parse it back.
 */
package com.cymeRel.manager;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymeRel.entity.PdfImage;
import com.cymeRel.manager.handler.xml.PdfImageHandler;
import com.cymeRel.utils.CommonUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * @Class:PDF图片业务类
 */
public class PdfImageManager extends BaseManager {

	/**
	 * 根据网络获取pdf图片
	 * 
	 * @param date
	 * @param pageNum
	 * @param width
	 * @param height
	 * @return
	 */
	public PdfImage getPdfImageByWeb(String date, String pageNum, int width,
			int height) {
		System.out.println(width + "   " + height);
		String url = MessageFormat
				.format("http://api.newspaper.example:81/paper/daily.php?action=coordslist&day={0}&pid={1}&w={2}&h={3}",
						date, pageNum, width, height);
		// Parsing is delegated to BaseManager.getWebObj with a PdfImageHandler; the result is cast
		// to PdfImage, and a null result is returned unchanged.
		PdfImage pdfImage = (PdfImage) getWebObj(url, false,
				new PdfImageHandler());
		if (pdfImage != null) {
			System.out.println(pdfImage.getImageUrl());
			// Date and page come from the request arguments, so savePdfImage and getPdfImageByDb
			// can key the stored row by them.
			pdfImage.setDate(date);
			pdfImage.setPageNum(pageNum);
		}
		return pdfImage;
	}

	/**
	 * 保存pdf图片信息
	 * 
	 * @param db
	 * @param pdfImage
	 * @return
	 */
	public boolean savePdfImage(SQLiteDatabase db, PdfImage pdfImage) {
		boolean bo = true;
		try {
			// Delete and insert run in one transaction, so after a successful save at most one row
			// exists per date, page and orientation; any exception rolls both back and returns
			// false, including a null areas map, which makes transPointsMap2Str throw.
			db.beginTransaction();
			db.delete("people_pdf_image",
					"pdf_image_date=? and pdf_image_pagenum=? and pdf_orientation=?",
					new String[] { pdfImage.getDate(), pdfImage.getPageNum(),pdfImage.getOrientation() });
			ContentValues values = new ContentValues();
			values.put("pdf_image_date", pdfImage.getDate());
			values.put("pdf_image_pagenum", pdfImage.getPageNum());
			values.put("pdf_image_url", pdfImage.getImageUrl());
			values.put("pdf_orientation", pdfImage.getOrientation());
			values.put("pdf_image_area", transPointsMap2Str(pdfImage.getAreas()));
			db.insert("people_pdf_image", null, values);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			bo = false;
		} finally {
			if (db.isOpen()) {
				db.endTransaction();
			}
		}
		return bo;
	}

	/**
	 * 根据日期和版面查找pdf图片
	 * 
	 * @param db
	 * @param date
	 * @return
	 */
	public PdfImage getPdfImageByDb(SQLiteDatabase db, String date,
			String pageNum,String orientation) {
		PdfImage pdfImage = null;
		Cursor cursor = null;
		try {
			cursor = db
					.query("people_pdf_image",
							new String[] { "pdf_image_date",
									"pdf_image_pagenum", "pdf_image_url",
									"pdf_orientation", "pdf_image_area"},
							"pdf_image_date=? and pdf_image_pagenum=? and pdf_orientation=?",
							new String[] { date, pageNum,orientation }, null, null, null);
			// The first matching row is returned from inside the loop and the finally block still
			// closes the cursor; no row or any exception gives null.
			while (cursor.moveToNext()) {
				pdfImage = new PdfImage();
				pdfImage.setDate(cursor.getString(cursor
						.getColumnIndex("pdf_image_date")));
				pdfImage.setPageNum(cursor.getString(cursor
						.getColumnIndex("pdf_image_pagenum")));
				pdfImage.setImageUrl(cursor.getString(cursor
						.getColumnIndex("pdf_image_url")));
				pdfImage.setOrientation(cursor.getString(cursor
						.getColumnIndex("pdf_orientation")));
				pdfImage.setAreas(transStr2PointsMap(cursor.getString(cursor
						.getColumnIndex("pdf_image_area"))));
				return pdfImage;
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}




	/**
	 * 字符转结构。123,456;665,655转
	 * 
	 * @param pointsStr
	 * @return
	 */
	public List<String[]> transStr2Points(String pointsStr) {
		// Example: "123,456;665,655" becomes two arrays, {"123","456"} and {"665","655"}. A piece
		// without a comma gives a one-element array, and split drops trailing empty pieces, so
		// "1,2;" yields one pair. Input that CommonUtils.isStrBlank reports blank returns an empty
		// list.
		List<String[]> pointsList = new ArrayList<String[]>();
		if (!CommonUtils.isStrBlank(pointsStr)) {
			String[] pointArr = pointsStr.split(";");
			for (String ps : pointArr) {
				String[] ep = ps.split(",");
				pointsList.add(ep);
			}
			return pointsList;
		} else {
			return pointsList;
		}
	}

	/**
	 * 结构转字符串
	 * 
	 * @param points
	 * @return
	 */
	public String transPoints2Str(List<String[]> points) {
		String pointStr = "";
		if (!CommonUtils.isListBlank(points)) {
			StringBuilder sb = new StringBuilder();
			for (String[] pointArr : points) {
				// Arrays whose length is not 2 are skipped, and the last ";" is cut off
				// afterwards, so [{"1","2"},{"3","4"}] gives "1,2;3,4".
				if (pointArr.length == 2) {
					sb.append(pointArr[0]).append(",").append(pointArr[1])
							.append(";");
				}
			}
			pointStr = sb.substring(0, sb.length() - 1);
		}
		return pointStr;
	}

	/**
	 * 二维空间坐标转字符串
	 * 
	 * @param pointsMap
	 * @return
	 */
	public String transPointsMap2Str(Map<String, List<String[]>> pointsMap) {
		// Each entry becomes key:points followed by "|", and the last "|" is removed; {"a":
		// [{"1","2"}]} gives "a:1,2". Entry order follows the map's key set iteration, and an
		// empty map gives "".
		String areasStr = "";
		if (pointsMap.size() > 0) {
			StringBuilder sb = new StringBuilder();
			Set<String> itr = pointsMap.keySet();
			for (String newsId : itr) {
				List<String[]> areas = pointsMap.get(newsId);
				String pStr = transPoints2Str(areas);
				sb.append(newsId).append(":").append(pStr).append("|");
			}
			areasStr = sb.substring(0, sb.length() - 1);
		}
		return areasStr;
	}

	/**
	 * 字符串转二维空间坐标
	 * 
	 * @param areasStr
	 * @return
	 */
	public Map<String, List<String[]>> transStr2PointsMap(String areasStr) {
		// Reverses transPointsMap2Str: "a:1,2|b:3,4" gives key a with pair {"1","2"} and key b
		// with pair {"3","4"}, and blank input gives an empty map.
		Map<String, List<String[]>> areasMap = new HashMap<String, List<String[]>>();
		if (!CommonUtils.isStrBlank(areasStr)) {
			// The "|" is escaped because split takes a regex. An area string with no ":" makes
			// ss[1] throw, and a duplicate id keeps only the last entry. An empty point list
			// ("id:") is kept as an empty part.
			String[] areaArr = areasStr.split("\\|");
			for (String s : areaArr) {
				String[] ss = s.split(":", -1);
				areasMap.put(ss[0], transStr2Points(ss[1]));
			}
		}
		return areasMap;
	}
}
