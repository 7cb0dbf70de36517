/*
 * Opens the SQLite file pj_ad.db at version 1 and creates table ad_data, with columns for the
 * user, add time, ad fields, popup count and status.
 */
package com.solnevio.sdk.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 活动弹窗的数据库，表ad_data见AdDao
 */
public class AdHelper extends SQLiteOpenHelper {
	public AdHelper(Context context) {
		super(context, "pj_ad.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table ad_data (userName text, addTime text, id text, url text, title text,"
				+ " titleIcon text, popupCount integer, status integer)");
	}

	/**
	 * The upgrade is empty, so raising the version number would leave the existing table as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
