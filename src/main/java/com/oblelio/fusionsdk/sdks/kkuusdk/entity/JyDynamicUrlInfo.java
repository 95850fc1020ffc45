package com.oblelio.fusionsdk.sdks.kkuusdk.entity;

/**
 * 服务端下发的动态地址
 */
public class JyDynamicUrlInfo {
}
