/*
 * Shows the about screen: sets the title, puts the version name from CommonUtils in its field and
 * appends a build number derived from that same version string.
 */
package com.cymeRel.views;

import android.os.Bundle;
import android.widget.TextView;

import com.cymeRel.utils.CommonUtils;

public class AboutInfoActivity extends BaseActivity
{
    private TextView topBarTitle;// 标题栏
    private TextView versionName;
    private TextView versionBuildNum;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.about_info);
	initLayout();
    }

    /**
     * 初始化控件
     */
    private void initLayout()
    {
	topBarTitle = (TextView) findViewById(R.id.top_bar_title);// 标题
	topBarTitle.setText("关于");
	versionName = (TextView) findViewById(R.id.app_version);
	versionBuildNum = (TextView) findViewById(R.id.app_version_build_num);
	String versionString = CommonUtils.getCurrentVersionName(this);
	versionName.setText(versionString);
	// Appends to the label text already in the layout instead of replacing it, so the static
	// prefix stays in front of the number.
	versionBuildNum.setText(versionBuildNum.getText() + " "
		+ CommonUtils.getVersionBuildNum(versionString));
    }
}
