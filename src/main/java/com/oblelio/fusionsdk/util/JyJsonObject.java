package com.oblelio.fusionsdk.util;

import org.json.JSONObject;

/**
 * 接口请求数据
 */
public class JyJsonObject extends JSONObject {
}
