/*
 * Gives screens a layout chosen by resource name. A subclass calls the two-argument onCreate from
 * its own onCreate; that method inflates the layout through the shared CustomResourceMgmt, sets it
 * as content, and then runs initView and setViewStyle in that order.
 */
package com.oblelio.fusionsdk.resource.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.oblelio.fusionsdk.resource.utils.CustomResourceMgmt;
import com.oblelio.fusionsdk.resource.utils.ResourceUtils;

/**
 * 按布局名称显示界面的Activity
 */
public class BaseActivity extends Activity {
	protected CustomResourceMgmt crMgmt;

	/**
	 * 显示名为layoutName的布局，再依次调用initView和setViewStyle
	 */
	protected void onCreate(Bundle savedInstanceState, String layoutName) {
		super.onCreate(savedInstanceState);
		// Also makes this activity the context that the shared resource manager uses for every
		// caller from now on. crMgmt stays null until this line runs.
		crMgmt = CustomResourceMgmt.getInstance(this);
		View contentRootView = crMgmt.getLayout(layoutName);
		setContentView(contentRootView);
		initView(contentRootView);
		setViewStyle();
	}

	public void initView(View contentRootView) {
	}

	public void setViewStyle() {
	}

	protected void setImageViewSrc(ImageView imageView, String drawableName) {
		ResourceUtils.setImageViewSrc(imageView, crMgmt.getDrawable(drawableName, false));
	}
}
