/*
 * Login form that exchanges a user name and password for an access token through WyWeibo's
 * getXauthAccessToken using the app key and secret. On success it saves the token and secret under
 * WY_ACCESS_TOKEN. It then either shares the passed content or shows a bound toast, depending on
 * the from extra, and closes. Blank fields, an exception or a blank token leave the screen open
 * with a toast.
 */
package com.cymeRel.views;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeRel.common.ActionConstants;
import com.cymeRel.share.sina.AccessToken;
import com.cymeRel.share.sina.WeiboException;
import com.cymeRel.share.wy.WyWeibo;
import com.cymeRel.utils.CommonUtils;

/**
 * 网易微博登录页面
 */
public class WyLoginActivity extends BaseActivity{
	/**
	 * This is matched only against INTENT_FROM_CONTENT_PAGE; any other value, including null when
	 * the extra is missing, takes the success-toast branch.
	 */
	private String from;
	/**
	 * The text shared right after a login that came from the content page; it may be null if the
	 * extra was not supplied.
	 */
	private String content;
	private SharedPreferences sp;
	private Button subBtn;
	private Button cancelBtn;
	private EditText userNameTx;
	private EditText pwdTx;
	public static final String INTENT_FROM_CONTENT_PAGE = "contentpage";
	public static final String INTENT_FROM_SETTING_PAGE = "settingpage";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.wy_login);
        sp = PreferenceManager.getDefaultSharedPreferences(this);
        content = this.getIntent().getStringExtra(ActionConstants.INTENT_SHARE_CONTENT);
        from = this.getIntent().getStringExtra(ActionConstants.INTENT_WY_LOGIN_FROM);
        
        TextView title = (TextView)findViewById(R.id.top_bar_title);
        title.setText("网易微博");
        
        subBtn = (Button)findViewById(R.id.wy_sub_button);
        subBtn.setOnClickListener(clickListener);
        
        cancelBtn = (Button)findViewById(R.id.wy_cancel_button);
        cancelBtn.setOnClickListener(clickListener);
        
        userNameTx = (EditText)findViewById(R.id.wy_username);
        pwdTx = (EditText)findViewById(R.id.wy_password);
	}
	
	/**
	 * One listener serves both buttons; any view other than subBtn simply closes the screen.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v == subBtn){
				String userName = userNameTx.getText().toString();
				String pwd = pwdTx.getText().toString();
				// A blank name or password shows a toast and sends no request.
				if(CommonUtils.isStrBlank(userName) || CommonUtils.isStrBlank(pwd)){
					Toast.makeText(WyLoginActivity.this, "用户名或密码不能为空", Toast.LENGTH_SHORT).show();
				}
				else{
					AccessToken token;
					try {
						token = WyWeibo.getInstance().getXauthAccessToken(WyLoginActivity.this, 
								WyWeibo.getAppKey(), WyWeibo.getAppSecret(), userName, pwd);
						if(!CommonUtils.isStrBlank(token.getToken())){
							// The token and secret are stored as one comma-joined string; for
							// example, token abc with secret xyz is saved as "abc,xyz".
							sp.edit().putString(ActionConstants.WY_ACCESS_TOKEN, token.getToken() + "," + token.getSecret()).commit();
							if(INTENT_FROM_CONTENT_PAGE.equals(from)){
								WyWeibo.getInstance().share2weibo(WyLoginActivity.this, token.getToken(), token.getSecret(), content, null);
							}
							else{
								Toast.makeText(WyLoginActivity.this, "绑定成功！", Toast.LENGTH_SHORT).show();
							}
							finish();
							// This return skips the failure toast below, which is reached only on
							// WeiboException or a blank token.
							return ;
						}
					} catch (WeiboException e) {
						// do nothing
					}
					// 验证失败
					Toast.makeText(WyLoginActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
				}
			}
			else{
				finish();
			}
		}
	};
}
