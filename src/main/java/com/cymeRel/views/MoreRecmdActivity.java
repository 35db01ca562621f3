/*
 * Sets up the layout, turns on the umeng log flag and clears the Chinese-only exchange flag, then
 * lets an ExchangeViewManager fill the list view inside the xp_list layout.
 */
package com.cymeRel.views;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import com.umeng.common.Log;
import com.umeng.xp.common.ExchangeConstants;
import com.umeng.xp.controller.ExchangeDataService;
import com.umeng.xp.view.ExchangeViewManager;

public class MoreRecmdActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_recmd);
		Log.LOG = true;
		ExchangeConstants.ONLY_CHINESE=false;
       ViewGroup fatherLayout = (ViewGroup)findViewById(R.id.xp_list);
       ListView listView = (ListView)findViewById(R.id.list_1);
       // Both flags are static and are set before the manager is created.
       ExchangeViewManager exchangeViewManager = new ExchangeViewManager(this, new ExchangeDataService());
       exchangeViewManager.addView(fatherLayout, listView);
	}

}
