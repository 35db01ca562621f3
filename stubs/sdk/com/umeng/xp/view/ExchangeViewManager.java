/*
 * Stand-in for the Umeng app-exchange list (the ad exchange is not available here): the list it
 * fills stays empty.
 */
package com.umeng.xp.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.umeng.xp.controller.ExchangeDataService;

import java.util.ArrayList;

public class ExchangeViewManager {

	private final Context context;

	public ExchangeViewManager(Context context, ExchangeDataService dataService) {
		this.context = context;
	}

	public void addView(ViewGroup parent, ListView listView) {
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
				new ArrayList<String>()));
	}
}
