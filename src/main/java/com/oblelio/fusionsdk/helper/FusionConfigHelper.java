/*
 * Loads fusion_config.properties once from the classpath under assets/ and answers key lookups
 * from it. If the file is missing or unreadable, props stays empty and every lookup returns null.
 */
package com.oblelio.fusionsdk.helper;

import com.oblelio.fusionsdk.util.JyLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * 读取应用assets中的配置文件 fusion_config.properties：sdk名称、聚运APPID及渠道参数
 */
public class FusionConfigHelper {
	private static final String CONFIG_FILE = "assets/fusion_config.properties";
	private static FusionConfigHelper instance;

	private Properties props = new Properties();

	private FusionConfigHelper() {
		InputStream in = FusionConfigHelper.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
		if (in == null) {
			JyLog.e("FusionConfigHelper," + CONFIG_FILE + " not found");
			return;
		}
		try {
			// Read as UTF-8 text so non-ASCII values survive; Properties.load on a raw stream
			// would assume ISO-8859-1.
			props.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (IOException e) {
			JyLog.e("FusionConfigHelper,read " + CONFIG_FILE + " fail", e);
		}
	}

	public static synchronized FusionConfigHelper getInstance() {
		if (instance == null) {
			instance = new FusionConfigHelper();
		}
		return instance;
	}

	public String getSdkName() {
		return getSdkParam("sdk_name");
	}

	/**
	 * 聚运为该游戏分配的APPID，未配置时为0
	 */
	public int getFsAppID() {
		try {
			// A missing key passes null to parseInt, which throws NumberFormatException, so the
			// result is 0; "12a" also gives 0.
			return Integer.parseInt(getSdkParam("fs_app_id"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getSdkParam(String key) {
		return props.getProperty(key);
	}
}
