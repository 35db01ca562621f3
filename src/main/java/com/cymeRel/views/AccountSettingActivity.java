/*
 * Lets the user bind and unbind two sharing accounts, Weibo and wy, whose tokens are kept in the
 * default SharedPreferences. onResume derives the button and expiry visibility from the stored
 * values each time the screen shows, so a return from the wy login screen is reflected there. One
 * listener dispatches all four buttons. Weibo binding goes through an authorization dialog whose
 * AuthDialogListener writes the token string and updates the views itself. Unbinding removes the
 * preference key and flips visibility back.
 */
package com.cymeRel.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cymeRel.common.ActionConstants;
import com.cymeRel.share.sina.AccessToken;
import com.cymeRel.share.sina.DialogError;
import com.cymeRel.share.sina.Utility;
import com.cymeRel.share.sina.Weibo;
import com.cymeRel.share.sina.WeiboDialogListener;
import com.cymeRel.share.sina.WeiboException;
import com.cymeRel.utils.CommonUtils;

import java.util.Date;

public class AccountSettingActivity extends BaseActivity
{
    private TextView topBarTitle;
    private Button sinaBindBtn;
    private Button sinaUnbindBtn;
    private Button wyBindBtn;
    private Button wyUnbindBtn;
    /**
     * Assigned in onCreate and read by both listeners and by onResume.
     */
    private SharedPreferences sp;
    private TextView sinaExpireTx;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	// Must run before setContentView, or the platform throws; super.onCreate sets no content view,
	// so the order holds.
	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.account_setting);
	sp = PreferenceManager.getDefaultSharedPreferences(this);
	topBarTitle = (TextView) findViewById(R.id.top_bar_title);
	topBarTitle.setText(R.string.user_setting);
	sinaBindBtn = (Button) findViewById(R.id.sina_account_signin);
	sinaBindBtn.setOnClickListener(clickListener);
	sinaUnbindBtn = (Button) findViewById(R.id.sina_account_signout);
	sinaUnbindBtn.setOnClickListener(clickListener);
	sinaExpireTx = (TextView) findViewById(R.id.sina_account_expire);
	wyBindBtn = (Button) findViewById(R.id.wy_account_signin);
	wyBindBtn.setOnClickListener(clickListener);
	wyUnbindBtn = (Button) findViewById(R.id.wy_account_signout);
	wyUnbindBtn.setOnClickListener(clickListener);
    }

    @Override
    protected void onResume()
    {
	super.onResume();
	String sinaToken = sp.getString(ActionConstants.SINA_ACCESS_TOKEN, "");
	if (!CommonUtils.isStrBlank(sinaToken))
	{
	    String[] tokenArr = sinaToken.split(",");
	    // Counts as bound only with exactly three fields and an expiry still in the future, e.g.
	    // "t,s,1700000000000" only while currentTimeMillis is below that number; otherwise no
	    // visibility changes here, and a non-numeric third field makes parseLong throw.
	    if (tokenArr.length == 3
		    && System.currentTimeMillis() < Long.parseLong(tokenArr[2]))
	    {
		sinaUnbindBtn.setVisibility(View.VISIBLE);
		sinaBindBtn.setVisibility(View.GONE);
		sinaExpireTx.setVisibility(View.VISIBLE);
		sinaExpireTx.setText("过期时间："
			+ CommonUtils.date2String(
				new Date(Long.parseLong(tokenArr[2])),
				"yyyy-MM-dd HH:mm"));
	    }
	}
	String wyToken = sp.getString(ActionConstants.WY_ACCESS_TOKEN, "");
	// Any non-blank wy value counts as bound; unlike the Weibo token it has no expiry check.
	if (!CommonUtils.isStrBlank(wyToken))
	{
	    wyUnbindBtn.setVisibility(View.VISIBLE);
	    wyBindBtn.setVisibility(View.GONE);
	}
    }

    /**
     * Built as a field initializer, so it exists before onCreate registers it; branches match the
     * clicked view by identity.
     */
    private OnClickListener clickListener = new OnClickListener()
    {
	public void onClick(View v)
	{
	    if (v == sinaBindBtn)
	    {
		Weibo weibo = Weibo.getInstance();
		weibo.setRedirectUrl("http://wap.newsdaily.example");
		// Nothing is saved here; the result arrives later in AuthDialogListener.
		weibo.authorize(AccountSettingActivity.this,
			new AuthDialogListener());
	    }
	    else if (v == sinaUnbindBtn)
	    {
		// commit writes synchronously, so a following onResume already sees the key removed.
		sp.edit().remove(ActionConstants.SINA_ACCESS_TOKEN).commit();
		Utility.clearCookies(AccountSettingActivity.this);
		sinaBindBtn.setVisibility(View.VISIBLE);
		sinaUnbindBtn.setVisibility(View.GONE);
		sinaExpireTx.setVisibility(View.GONE);
		Toast.makeText(AccountSettingActivity.this, "解除绑定成功！",
			Toast.LENGTH_SHORT).show();
	    }
	    else if (v == wyBindBtn)
	    {
		Intent intent = new Intent();
		intent.setClass(AccountSettingActivity.this, WyLoginActivity.class);
		// Marks the login screen as opened from settings; the bound state is picked up by onResume
		// when this screen comes back.
		intent.putExtra(ActionConstants.INTENT_WY_LOGIN_FROM, WyLoginActivity.INTENT_FROM_SETTING_PAGE);
		startActivity(intent);
	    }
	    else if (v == wyUnbindBtn)
	    {
		sp.edit().remove(ActionConstants.WY_ACCESS_TOKEN).commit();
		wyBindBtn.setVisibility(View.VISIBLE);
		wyUnbindBtn.setVisibility(View.GONE);
		Toast.makeText(AccountSettingActivity.this, "解除绑定成功！",
			Toast.LENGTH_SHORT).show();
	    }
	}
    };

    /**
     * Only onComplete writes state; the other three callbacks just show a toast and leave the
     * stored token as it was.
     */
    class AuthDialogListener implements WeiboDialogListener
    {
	public void onComplete(Bundle values)
	{
	    String token = values.getString("access_token");
	    String expires_in = values.getString("expires_in");
	    AccessToken accessToken = new AccessToken(token, Weibo.getAppKey());
	    accessToken.setExpiresIn(expires_in);
	    // Joins token, secret and expiry with commas, the format onResume splits; the third field
	    // is read back there as absolute epoch milliseconds.
	    sp.edit()
		    .putString(
			    ActionConstants.SINA_ACCESS_TOKEN,
			    accessToken.getToken() + "," + accessToken.getSecret()
				    + "," + accessToken.getExpiresIn()).commit();
	    // Also installs the token on the shared Weibo instance for the running process.
	    Weibo.getInstance().setAccessToken(accessToken);
	    Toast.makeText(AccountSettingActivity.this, "绑定成功！", Toast.LENGTH_SHORT)
		    .show();
	    // Updates the views directly instead of waiting for onResume.
	    sinaUnbindBtn.setVisibility(View.VISIBLE);
	    sinaBindBtn.setVisibility(View.GONE);
	    sinaExpireTx.setVisibility(View.VISIBLE);
	    sinaExpireTx.setText("过期时间："
		    + CommonUtils.date2String(
			    new Date(accessToken.getExpiresIn()),
			    "yyyy-MM-dd HH:mm"));
	}

	public void onError(DialogError e)
	{
	    Toast.makeText(getApplicationContext(),
		    "Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
	}

	public void onCancel()
	{
	    Toast.makeText(getApplicationContext(), "Auth cancel",
		    Toast.LENGTH_LONG).show();
	}

	public void onWeiboException(WeiboException e)
	{
	    Toast.makeText(getApplicationContext(),
		    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
		    .show();
	}
    }
}
