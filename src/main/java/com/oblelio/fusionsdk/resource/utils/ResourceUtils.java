/*
 * Small helpers that put a drawable on a view as its background, on an image view as its image, or
 * on a check box in place of its box.
 */
package com.oblelio.fusionsdk.resource.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

public class ResourceUtils {

	public static void setBackground(View view, Drawable drawable) {
		view.setBackground(drawable);
	}

	public static void setImageViewSrc(ImageView imageView, Drawable drawable) {
		imageView.setImageDrawable(drawable);
	}

	/**
	 * 用图片代替复选框默认的勾选框
	 */
	public static void setCheckBoxBackground(CheckBox checkBox, Drawable drawable) {
		// Clearing the button drawable first stops the default check mark from drawing over the
		// new background.
		checkBox.setButtonDrawable(null);
		checkBox.setBackground(drawable);
	}
}
