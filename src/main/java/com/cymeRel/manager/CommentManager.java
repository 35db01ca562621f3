/*
 * Moves news comments between a web feed, a local SQLite cache table and the server.
 * getCommentListByWeb fetches comments through the base class's getWebList with a
 * CommentListHandler. getCommentListByDb reads cached comments newest first and pages backwards by
 * comment id. saveCommentList writes a fetched page into that cache in one transaction. The three
 * submit methods each build a new HTTP client with 20-second timeouts and post a UTF-8 form. Each
 * returns true only for HTTP 200 with a body of exactly "ok", and shuts its client down before
 * returning.
 */
package com.cymeRel.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cymeRel.entity.Comment;
import com.cymeRel.manager.handler.xml.CommentListHandler;
import com.cymeRel.utils.CommonUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class CommentManager extends BaseManager {
	
	/**
	 * The response body is compared with equals, so any surrounding whitespace or trailing newline
	 * makes a reply count as failure.
	 */
	private static final String COMMENT_SUCCESS_RESULT="ok";
	private static final String COMMENT_FAIL_RESULT="no";
	
	private static final String GRADE_FAIL_RESULT="no";
	private static final String GRADE_SUCCESS_RESULT="ok";
	
	private static final String FEEDBACK_FAIL_RESULT="no";
	private static final String FEEDBACK_SUCCESS_RESULT="ok";
	
	/**
	 * MessageFormat puts both ids into the query string as given, without URL encoding, so they
	 * are expected to be plain id strings.
	 */
	public List<Comment> getCommentListByWeb(String nsid,String cmtid){

		String url = MessageFormat
				.format("http://mobile.paper.example:81/paper/app.php?action=comments&nsid={0}&cmtid={1}",
						nsid, cmtid);
		return super.getWebList(url, true, new CommentListHandler());
	}
	
	/**
	 * Returns at most limit comments for news nsid, highest comment_id first. A cmtid of "0" asks
	 * for the newest page; any other value returns only comments whose id is below it. Passing the
	 * last id of the previous page therefore yields the next older page: with limit 20, "0" gives
	 * the newest 20, and "105" gives up to 20 with ids below 105. Any exception ends the read,
	 * returning the comments collected so far, possibly none.
	 */
	public List<Comment> getCommentListByDb(SQLiteDatabase db,String nsid,String cmtid,int limit){
		Cursor cursor = null;
		List<Comment> appItems = new ArrayList<Comment>();
		try {
			String selection="comment_news_id=?";
			String [] selectionArgs;
			// 指定评论id时只取比它更早的评论
			if (!"0".equals(cmtid)) {
				selection +=" and "+"comment_id" +"<?";
				selectionArgs=new String[]{nsid,cmtid+""};
			}else {
				selectionArgs=new String[]{nsid};
			}
			cursor = db.query("people_news_comment", new String[] {
					"comment_id", "comment_news_id",
					"comment_author","comment_create_time",
					"comment_message","comment_type"}, selection,
					selectionArgs, null, null, 
					"comment_id"+" desc",""+limit);

			while (cursor.moveToNext()) {
				Comment comment = new Comment();
				comment.setNewsId(cursor.getString(cursor
						.getColumnIndex("comment_news_id")));
				comment.setCommentId(cursor.getString(cursor
						.getColumnIndex("comment_id")));
				comment.setAuthor(cursor.getString(cursor
						.getColumnIndex("comment_author")));
				comment.setMessage(cursor.getString(cursor
						.getColumnIndex("comment_message")));
				comment.setType(cursor.getString(cursor
						.getColumnIndex("comment_type")));
				comment.setCreateTime(cursor.getString(cursor
						.getColumnIndex("comment_create_time")));
				appItems.add(comment);
			}

		} catch (Exception e) {

		} finally {
			// Closed in finally so the cursor is released even when the query or a column lookup
			// throws.
			if (cursor != null)
				cursor.close();
		}

		return appItems;
	}
	
	/**
	 * When isApend is false, every cached comment for newsId is deleted first, so the table then
	 * holds just this page; when true, rows are added to what is there. Inserted rows take their
	 * news id from each Comment, not from newsId. A null or empty list still commits the delete,
	 * so it clears that news item's cache and returns true. Any exception returns false without
	 * marking the transaction successful, so endTransaction rolls back the delete too.
	 */
	public boolean saveCommentList(SQLiteDatabase db , List<Comment> adsList,String newsId,boolean isApend){
		try {
			db.beginTransaction();
			
			if (!isApend) {
				db.delete("people_news_comment", "comment_news_id"+"=?", new String[]{newsId});
			}
			
			if (adsList==null||adsList.size()==0) {
				db.setTransactionSuccessful();
				return true;
			}

			for (Comment item : adsList) {
				ContentValues values = new ContentValues();
				values.put("comment_news_id", item.getNewsId());
				values.put("comment_id", item.getCommentId());
				values.put("comment_message", item.getMessage());
				values.put("comment_type", item.getType());
				values.put("comment_author", item.getAuthor());
				values.put("comment_create_time", item.getCreateTime());

				// SQLiteDatabase.insert reports a failed row by returning -1 rather than throwing,
				// and that value is not checked, so such a row does not roll back the rest.
				db.insert("people_news_comment", null, values);
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			return false;
		}finally {
			// endTransaction on a closed database would throw, so it is called only while the
			// database is still open.
			if (db.isOpen()) {
				db.endTransaction();
			}
		}
	}
	
	/**
	 * Posts nsid, a client type label and the message. Returns false on a non-200 status, any
	 * other body, or any exception such as a connect or read timeout; the caller cannot tell these
	 * cases apart.
	 */
	public boolean submitComment(String nsid,String message){
		// Create a new HttpClient and Post Header
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is
		// established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);
		HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
		// Redirects are followed, so the status and body checked below come from the final
		// response.
		HttpClientParams.setRedirecting(httpParameters, true);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		HttpPost httppost = new HttpPost("http://mobile.paper.example:81/paper/app.php?action=press");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("nsid", nsid));
		params.add(new BasicNameValuePair("type", "Android客户端"));
		params.add(new BasicNameValuePair("message", message));

		try {
			// 设置请求的编码
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httppost.setEntity(entity);

			HttpResponse res = httpclient.execute(httppost);

			// 如果得到正常结果,检查返回内容
			if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// EntityUtils.toString reads the whole body, decoding it with the charset named in
				// the response's Content-Type, or ISO-8859-1 when none is given.
				String result=EntityUtils.toString(res.getEntity());
				if (COMMENT_SUCCESS_RESULT.equals(result)) {
					return true;
				}
			}

		} catch (Exception e) {
		} finally {
			// Runs in finally so the connection is released even when execute throws; each call
			// builds its own client, so nothing is reused afterwards.
			httpclient.getConnectionManager().shutdown();
		}

		return false;
	}
	
	/**
	 * Posts the message with a device type and the app version; the context is used only to look
	 * up that version. Success follows the same rule as submitComment.
	 */
	public boolean submitFeedBack(Context context,String message){
		// Create a new HttpClient and Post Header
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is
		// established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);
		HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
		HttpClientParams.setRedirecting(httpParameters, true);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		HttpPost httppost = new HttpPost("http://mobile.paper.example:81/paper/app.php?action=feedback");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("message", message));
		params.add(new BasicNameValuePair("device_type", "Android"));
		
		// Concatenating with "" turns whatever getCurrentVersion returns into the string form the
		// form field needs.
		params.add(new BasicNameValuePair("client_ver", CommonUtils.getCurrentVersion(context)+""));

		try {
			// 设置请求的编码
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httppost.setEntity(entity);

			HttpResponse res = httpclient.execute(httppost);

			// 如果得到正常结果,检查返回内容
			if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result=EntityUtils.toString(res.getEntity());
				if (FEEDBACK_SUCCESS_RESULT.equals(result)) {
					return true;
				}
			}

		} catch (Exception e) {
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return false;
	
	}
	
	/**
	 * Posts nsid and the grade string unchanged and returns true only for HTTP 200 with body "ok";
	 * failures and exceptions give false.
	 */
	public boolean submitGrade(String nsid,String grade){
		// Create a new HttpClient and Post Header
		HttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is
		// established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 20000);
		// Set the default socket timeout (SO_TIMEOUT)
		// in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, 20000);
		HttpConnectionParams.setSocketBufferSize(httpParameters, 8192);
		HttpClientParams.setRedirecting(httpParameters, true);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);

		HttpPost httppost = new HttpPost("http://mobile.paper.example:81/paper/app.php?action=grade");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("nsid", nsid));
		params.add(new BasicNameValuePair("grade", grade));

		try {
			// 设置请求的编码
			HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
			httppost.setEntity(entity);

			HttpResponse res = httpclient.execute(httppost);

			// 如果得到正常结果,检查返回内容
			if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(res.getEntity());
				if (GRADE_SUCCESS_RESULT.equals(result)) {
					return true;
				}
			}

		} catch (Exception e) {
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return false;
	}
	
	
}
