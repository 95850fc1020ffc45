/*
 * Turns resource names into layouts, drawables, two-state drawables and text colour selectors from
 * the stored context's package. One instance serves the whole process. Every getInstance call with
 * a non-null context replaces the context that all other callers use.
 */
package com.oblelio.fusionsdk.resource.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 按名称查找应用中的布局与图片资源。保存最近一次传入的非空Context，传入null时沿用它。
 */
public class CustomResourceMgmt {
	private static CustomResourceMgmt instance;
	private Context context;

	public static synchronized CustomResourceMgmt getInstance(Context context) {
		if (instance == null) {
			instance = new CustomResourceMgmt();
		}
		if (context != null) {
			instance.context = context;
		}
		return instance;
	}

	/**
	 * Looks the name up in the stored context's package. An unknown name yields 0, which the
	 * inflate and getDrawable calls then cannot resolve.
	 */
	private int getIdentifier(String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public View getLayout(String layoutName) {
		// Inflates with no parent, so the caller must attach the returned root itself.
		return LayoutInflater.from(context).inflate(getIdentifier(layoutName, "layout"), null);
	}

	/**
	 * 支付页面的布局，用该Activity加载
	 */
	public View getYeepayLayout(Activity activity, String layoutName) {
		// Only the inflater comes from the given activity. The layout id is still resolved in the
		// stored context's package.
		return LayoutInflater.from(activity).inflate(getIdentifier(layoutName, "layout"), null);
	}

	/**
	 * @param isNinePatch 是否点九图；按资源名查找时由系统按文件识别，此处无需区分
	 */
	@SuppressWarnings("deprecation")
	public Drawable getDrawable(String drawableName, boolean isNinePatch) {
		return context.getResources().getDrawable(getIdentifier(drawableName, "drawable"));
	}

	/**
	 * 普通/按下两种状态的图片
	 */
	public StateListDrawable getStatusDrawable(String normalName, String pressedName, boolean isNinePatch) {
		return createStateDrawable(android.R.attr.state_pressed, normalName, pressedName, isNinePatch);
	}

	/**
	 * 未选中/选中两种状态的图片
	 */
	public StateListDrawable getCheckStatusDrawable(String normalName, String checkedName, boolean isNinePatch) {
		return createStateDrawable(android.R.attr.state_checked, normalName, checkedName, isNinePatch);
	}

	private StateListDrawable createStateDrawable(int state, String normalName, String stateName, boolean isNinePatch) {
		StateListDrawable drawable = new StateListDrawable();
		// The pressed or checked entry must be added before the empty state set. The first
		// matching entry wins, and an empty set matches every state, so in the reverse order the
		// second image would never show.
		drawable.addState(new int[]{state}, getDrawable(stateName, isNinePatch));
		drawable.addState(new int[]{}, getDrawable(normalName, isNinePatch));
		return drawable;
	}

	/**
	 * 文字颜色：按下时为pressedColor，否则为normalColor
	 */
	public ColorStateList createSelector(String pressedColor, String normalColor) {
		// Uses the same order rule as above. For example, createSelector("#FF0000", "#000000")
		// gives red while pressed and black otherwise. A string that parseColor cannot read
		// throws.
		return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, {}},
				new int[]{Color.parseColor(pressedColor), Color.parseColor(normalColor)});
	}
}
