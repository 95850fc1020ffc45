/*
 * Gathers device values for KKUU game parameters: a local IPv4 address, the device id from
 * FsStatUtil, and a string of maker, model and release.
 */
package com.oblelio.fusionsdk.sdks.kkuusdk.utils;

import android.content.Context;

import com.oblelio.fusionsdk.util.FsStatUtil;
import com.oblelio.fusionsdk.util.JyLog;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * KKUU游戏参数用的设备信息
 */
public class KKUUGameUtil {

	/**
	 * 本机第一个非回环IPv4地址，没有时为空串
	 */
	public static String getIpAddress(Context context) {
		try {
			// Walks interfaces and their addresses in enumeration order and returns the first IPv4
			// address that is not loopback, so IPv6 addresses are skipped. A SocketException is
			// logged and gives the empty string.
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			JyLog.e("getIpAddress fail", e);
		}
		return "";
	}

	public static String getHardwareId(Context context) {
		return FsStatUtil.getFacNo(context);
	}

	public static String getPhoneInfo() {
		return FsStatUtil.getDeviceInfo();
	}
}
