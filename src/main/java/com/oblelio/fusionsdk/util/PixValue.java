/*
 * Converts dip values to whole pixels with the system display density, rounding to nearest; for
 * example, 3 at density 1.5 gives 4.5 + 0.5 = 5.
 */
package com.oblelio.fusionsdk.util;

import android.content.res.Resources;

/**
 * 尺寸换算为像素
 */
public enum PixValue {
	dip;

	public int valueOf(int value) {
		return (int) (value * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}
}
