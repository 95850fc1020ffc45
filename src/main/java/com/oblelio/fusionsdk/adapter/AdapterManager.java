/*
 * Builds the single channel adapter lazily by reflection: sdk_name kkuu gives SDKkkuuAdapter in
 * this package, and a missing sdk_name gives SDKnullAdapter. A failed lookup is logged and returns
 * null, and the next call tries again.
 */
package com.oblelio.fusionsdk.adapter;

import com.oblelio.fusionsdk.helper.FusionConfigHelper;
import com.oblelio.fusionsdk.util.JyLog;

/**
 * 按配置的sdk名称创建渠道适配器(SDK&lt;sdkName&gt;Adapter)，只创建一次
 */
public class AdapterManager {
	private static IAdapter adapter;

	public static synchronized IAdapter getAdapter() {
		if (adapter == null) {
			String sdkName = FusionConfigHelper.getInstance().getSdkName();
			try {
				adapter = (IAdapter) Class.forName(AdapterManager.class.getPackage().getName() + ".SDK" + sdkName + "Adapter").newInstance();
			} catch (Exception e) {
				JyLog.e("getAdapter,no adapter for sdk " + sdkName, e);
			}
		}
		return adapter;
	}
}
