/*
 * Opens the version 1 jygame_sdk.db database, whose single table jyid_game holds saved accounts.
 * The table is made when the database file is first created.
 */
package com.oblelio.fusionsdk.sql;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 应用内保存KKUU登录账号的数据库
 */
public class LwSQLiteOpenHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "jygame_sdk.db";
	private static final int DB_VERSION = 1;

	public LwSQLiteOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// game_pwd holds the uppercase hex that JyUtil.parseByte2HexStr makes from the encrypted
		// password, as SdkTest.saveAccount writes it. IF NOT EXISTS makes a repeated run harmless.
		db.execSQL("CREATE TABLE IF NOT EXISTS jyid_game(id INTEGER PRIMARY KEY AUTOINCREMENT,account text,game_id INTEGER,last_login_time text,game_pwd text);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
