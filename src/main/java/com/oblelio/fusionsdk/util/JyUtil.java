/*
 * Assorted helpers: app name lookup, toast and alert display, reflective calls, the time in
 * seconds, hex conversion, password-keyed AES through CryptAES.aes, storage state, and account and
 * password format checks. encrypt then parseByte2HexStr, reversed by parseHexStr2Byte then
 * decrypt, is how saved account passwords are stored and read back.
 */
package com.oblelio.fusionsdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;

public class JyUtil {

	/**
	 * 应用名称，取不到时为空串
	 */
	public static String getAppName(Context context, String packageName) {
		try {
			PackageManager pm = context.getPackageManager();
			return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void showTip(Context context, String tip) {
		Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
	}

	public static void showDefaultDialog(Activity activity, String title, String msg) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(msg).setPositiveButton("确定", null).show();
	}

	/**
	 * 按方法名和参数个数反射调用
	 */
	public static Object reflectInvoke(Object obj, String methodName, Object... args) throws Exception {
		// Scans public methods, inherited ones included, and invokes the first whose name and
		// parameter count match. When overloads share a count, which one wins follows getMethods
		// order, which is not fixed. Exceptions from the call propagate.
		for (Method method : obj.getClass().getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
				return method.invoke(obj, args);
			}
		}
		throw new NoSuchMethodException(methodName);
	}

	/**
	 * 当前时间(秒)
	 */
	public static long now() {
		// Integer division drops the milliseconds: 1999 ms gives 1.
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * 十六进制串转字节数组，长度为奇数或含非十六进制字符时为null
	 */
	public static byte[] parseHexStr2Byte(String hexStr) {
		if (hexStr.length() % 2 != 0) {
			return null;
		}
		byte[] result = new byte[hexStr.length() / 2];
		for (int i = 0; i < result.length; i++) {
			int high = Character.digit(hexStr.charAt(i * 2), 16);
			int low = Character.digit(hexStr.charAt(i * 2 + 1), 16);
			if (high < 0 || low < 0) {
				return null;
			}
			// For example, "0aFF" gives the bytes 10 and -1, since each pair is the high digit
			// times 16 plus the low digit.
			result[i] = (byte) (high * 16 + low);
		}
		return result;
	}

	public static String parseByte2HexStr(byte[] buf) {
		StringBuilder sb = new StringBuilder();
		for (byte b : buf) {
			// Masking with 0xFF keeps negative bytes positive, so -1 prints as FF rather than a
			// sign-extended value.
			sb.append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/**
	 * 用密码加密，失败时为null
	 */
	public static byte[] encrypt(String content, String password) {
		try {
			return CryptAES.aes(Cipher.ENCRYPT_MODE, passwordKey(password), content.getBytes("UTF-8"));
		} catch (Exception e) {
			JyLog.e("encrypt fail", e);
			return null;
		}
	}

	/**
	 * 用加密时的密码解密，失败时为null
	 */
	public static byte[] decrypt(byte[] content, String password) {
		try {
			return CryptAES.aes(Cipher.DECRYPT_MODE, passwordKey(password), content);
		} catch (Exception e) {
			JyLog.e("decrypt fail", e);
			return null;
		}
	}

	private static byte[] passwordKey(String password) throws Exception {
		// The key is the first 16 bytes of the password's SHA-256 digest, so any password yields
		// an AES-128 key.
		return Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(password.getBytes("UTF-8")), 16);
	}

	public static boolean isSDMOUNTED() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 密码只含字母、数字
	 */
	public static boolean isAWPwdFormat(String pwd) {
		// matches tests the whole string, and + needs at least one character, so an empty password
		// is rejected.
		return pwd.matches("[A-Za-z0-9]+");
	}

	/**
	 * 账号只含字母、数字和_
	 */
	public static boolean isAWAccountFormat(String account) {
		return account.matches("[A-Za-z0-9_]+");
	}
}
