/*
 * Lets a fragment show a layout named in its two-argument onCreate, which stores the name.
 * onCreateView later inflates that layout through CustomResourceMgmt and hands the root to
 * initView before returning it. The drawable helpers use crMgmt, so they work only after that
 * onCreate has run.
 */
package com.oblelio.fusionsdk.resource.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oblelio.fusionsdk.resource.utils.CustomResourceMgmt;
import com.oblelio.fusionsdk.resource.utils.ResourceUtils;

/**
 * 按布局名称显示界面的Fragment
 */
public class BaseFragment extends Fragment {
	protected CustomResourceMgmt crMgmt;
	private String layoutName;

	/**
	 * 记下布局名称，界面创建时显示它并调用initView
	 */
	public void onCreate(Bundle savedInstanceState, String layoutName) {
		super.onCreate(savedInstanceState);
		// onCreateView reads this field, so the two-argument onCreate must run before the view is
		// built.
		this.layoutName = layoutName;
		crMgmt = CustomResourceMgmt.getInstance(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Fetches the manager again with the current activity, which also refreshes the shared
		// context, instead of using crMgmt.
		View contentRootView = CustomResourceMgmt.getInstance(getActivity()).getLayout(layoutName);
		// initView runs before the root is returned, so the views it sees are not yet attached to
		// the container.
		initView(contentRootView);
		return contentRootView;
	}

	public void initView(View contentRootView) {
	}

	protected void setImageViewSrc(ImageView imageView, String drawableName) {
		ResourceUtils.setImageViewSrc(imageView, crMgmt.getDrawable(drawableName, false));
	}

	/**
	 * 背景为drawable XML
	 */
	protected void setViewBackgroundDRXML(View view, String drawableName) {
		ResourceUtils.setBackground(view, crMgmt.getDrawable(drawableName, false));
	}

	protected void setTextViewDrawableLeft(TextView textView, String drawableName) {
		textView.setCompoundDrawablesWithIntrinsicBounds(crMgmt.getDrawable(drawableName, false), null, null, null);
	}
}
