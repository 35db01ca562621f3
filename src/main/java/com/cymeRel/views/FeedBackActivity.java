/*
 * Sends free-text feedback typed into a single edit box. Blank text only gets a toast. Otherwise a
 * progress dialog is shown and submitFeedBack runs on a worker thread. The handler then brings the
 * result back to the UI thread to close the dialog, clear the box and toast success or failure.
 */
package com.cymeRel.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeRel.manager.CommentManager;
import com.cymeRel.utils.CommonUtils;

//用户意见反馈
public class FeedBackActivity extends BaseActivity {

	private TextView topBarTitle;

	private EditText editTx;

	private Button subBtn;

	private InputMethodManager imm;

	private ProgressDialog dg;

	private CommentManager comtManager;

	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);

		// Built on the main thread in onCreate, so runnables posted by the worker thread run on
		// the UI thread.
		this.handler = new Handler();
		this.comtManager = new CommentManager();

		initLayout();
	}

	private void initLayout() {
		this.dg = new ProgressDialog(this);
		this.dg.setMessage(this.getText(R.string.feedback_submiting));

		this.topBarTitle = (TextView) this.findViewById(R.id.top_bar_title);
		this.topBarTitle.setText("意见反馈");

		this.editTx = (EditText) this.findViewById(R.id.feedback_msg);

		this.subBtn = (Button) this
				.findViewById(R.id.feedback_sub_button);

		this.imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		this.subBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String commentTxt = FeedBackActivity.this.editTx.getText()
						.toString();

				if (CommonUtils.isStrBlank(commentTxt)) {
					Toast.makeText(FeedBackActivity.this,
							R.string.feedback_tooshort, Toast.LENGTH_SHORT)
							.show();
				} else {
					// Without a network connection nothing is sent, and the typed text is kept.
					if (CommonUtils
							.checkNetworkAndShow(FeedBackActivity.this)) {
						FeedBackActivity.this.dg.show();

						new Thread() {

							public void run() {
								final boolean result = FeedBackActivity.this.comtManager
										.submitFeedBack(FeedBackActivity.this, commentTxt);
								FeedBackActivity.this.handler.post(new Runnable() {
											@Override
											public void run() {
												FeedBackActivity.this.dg.cancel();
												if (FeedBackActivity.this.imm != null) {
													// The box is cleared whether the send succeeded or
													// failed; unlike the comment screen, the soft
													// keyboard is not hidden here.
													FeedBackActivity.this.editTx.setText("");
												}
												int msgId = R.string.feedback_fail;
												if (result)
													msgId = R.string.feedback_success;
												Toast toast = Toast.makeText(
														FeedBackActivity.this,
														msgId,
														Toast.LENGTH_SHORT);
												toast.setGravity(
														Gravity.BOTTOM, 0, 80);
												toast.show();
											}
										});
							}
						}.start();
					}
				}
			
			}
		
		});
	}

}
