/*
 * Subclass of the deprecated Gallery that adds no behaviour, only the two constructors used when
 * it is created from code or from XML layouts.
 */
package com.cymeRel.views.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 往期列表使用的画廊控件
 */
@SuppressWarnings("deprecation")
public class FlowGallery extends Gallery {

	public FlowGallery(Context context) {
		super(context);
	}

	public FlowGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
