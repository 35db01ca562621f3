/*
 * Feeds Comment objects to a ListView, one row per comment showing author, time, message rendered
 * as HTML, and a source line with a label prefix. The list starts empty; callers fill it through
 * getCommentList or replace it with setCommentList, and then have to call notifyDataSetChanged,
 * which nothing here does.
 */
package com.cymeRel.views.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cymeRel.entity.Comment;
import com.cymeRel.views.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：评论列表的适配器类
 */
public class CommentListViewAdapter extends BaseAdapter {

	private List<Comment> commentList;
	private Context context;

	public CommentListViewAdapter(Context context) {
		this.context = context;
		this.commentList = new ArrayList<Comment>();
	}

	@Override
	public int getCount() {
		return commentList.size();
	}

	@Override
	public Object getItem(int position) {
		return commentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the ID, so IDs shift whenever rows are added or removed ahead of
		// a given item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still carries the previous comment's text, which is why every field below
		// is overwritten on each call.
		if (convertView == null) {
			// Inflating with a null parent drops the layout params declared on the item layout's
			// root.
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_list_item, null);
		}
		Comment comment = commentList.get(position);
		((TextView) convertView.findViewById(R.id.comment_author)).setText(comment.getAuthor());
		((TextView) convertView.findViewById(R.id.comment_time)).setText(comment.getCreateTime());
		// 评论内容中的换行已由解析器转为<br/>
		((TextView) convertView.findViewById(R.id.comment_content)).setText(Html.fromHtml(comment
				.getMessage()));
		((TextView) convertView.findViewById(R.id.comment_source)).setText("来自：" + comment.getType());
		return convertView;
	}

	public List<Comment> getCommentList() {
		return commentList;
	}

	/**
	 * The given list is stored as is, not copied, so later changes to it reach the view once the
	 * adapter is notified.
	 */
	public void setCommentList(List<Comment> commentList) {
		this.commentList = commentList;
	}

}
