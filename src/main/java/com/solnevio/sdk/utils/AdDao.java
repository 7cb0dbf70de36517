/*
 * Stores pop-up ads per user in the SQLite table ad_data, opened through AdHelper, and tracks how
 * many times each ad was shown and whether it was closed. Each method opens the database, runs one
 * statement and closes it again. Every filter and insert uses Consts.CUR_USERNAME as it is at call
 * time, so rows belong to whichever user is current then.
 */
package com.solnevio.sdk.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solnevio.sdk.Consts;
import com.solnevio.sdk.bean.AdPopBean;

import java.util.ArrayList;

/**
 * 表ad_data字段：userName，addTime，id，url，title，titleIcon，popupCount弹出次数，status状态0未关闭1已关闭
 */
public class AdDao {
	private AdHelper helper;

	public AdDao(Context context) {
		helper = new AdHelper(context);
	}

	public boolean add(AdPopBean bean) {
		boolean success = false;
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("userName", Consts.CUR_USERNAME);
		cv.put("addTime", TimerUtils.getToday());
		cv.put("id", bean.id);
		cv.put("url", bean.url);
		cv.put("title", bean.title);
		cv.put("titleIcon", bean.titleIcon);
		// New rows start unshown and open, so query returns them until they are shown five times
		// or closed.
		cv.put("popupCount", 0);
		cv.put("status", 0);
		long ret = db.insert("ad_data", null, cv);
		db.close();
		success = ret != -1;
		return success;
	}

	/**
	 * 删除两天前添加的数据
	 */
	public void delOutData() {
		SQLiteDatabase db = helper.getWritableDatabase();
		// Only the date parts are compared, so this removes rows added exactly two days before
		// SQLite's current date, which 'now' gives in UTC.
		db.delete("ad_data", "strftime('%Y-%m-%d',addTime)=strftime('%Y-%m-%d','now','-2 day')", new String[] {});
		db.close();
	}

	/**
	 * 更新id的弹出次数与状态
	 * 
	 * @param popupCount
	 *            弹出次数
	 * @param status
	 *            状态0未关闭1已关闭
	 */
	public boolean updateStatus(String id, int popupCount, int status) {
		boolean success = false;
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put("popupCount", popupCount);
		cv.put("status", status);
		// This changes every row of the current user with this id and adds no row when none
		// matches.
		long ret = db.update("ad_data", cv, "userName=? and id=?", new String[] { Consts.CUR_USERNAME, id });
		db.close();
		success = ret != -1;
		return success;
	}

	/**
	 * Returns how many rows the current user has for this id, or 0 when there are none.
	 */
	public int queryExist(String id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("ad_data", null, "userName=? and id=?", new String[] { Consts.CUR_USERNAME, id }, null,
				null, null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		db.close();
		return count;
	}

	/**
	 * 查询数据表中未关闭未达到最大弹出次数的广告
	 */
	public ArrayList<AdPopBean> query() {
		SQLiteDatabase db = helper.getReadableDatabase();
		ArrayList<AdPopBean> allAd = new ArrayList<AdPopBean>(10);
		// Status 0 with popupCount below 5 selects ads that can still pop up. ADPopwindowDialog
		// writes status 1 at the fifth show or when the ad is closed.
		Cursor cursor = db.query("ad_data", null, "userName=? and status=? and popupCount<?", new String[] {
				Consts.CUR_USERNAME, "0", "5" }, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			do {
				AdPopBean bean = new AdPopBean();
				bean.id = cursor.getString(cursor.getColumnIndex("id"));
				bean.url = cursor.getString(cursor.getColumnIndex("url"));
				bean.title = cursor.getString(cursor.getColumnIndex("title"));
				bean.titleIcon = cursor.getString(cursor.getColumnIndex("titleIcon"));
				allAd.add(bean);
			} while (cursor.moveToNext());
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return allAd;
	}

	/**
	 * 查询id的弹出次数
	 */
	public int queryPopCount(String id) {
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("ad_data", null, "userName=? and id=?", new String[] { Consts.CUR_USERNAME, id }, null,
				null, null);
		int count = 0;
		if (cursor != null && cursor.moveToFirst()) {
			// Only the first matching row is read, and the result stays 0 when no row exists.
			count = cursor.getInt(cursor.getColumnIndex("popupCount"));
		}
		if (cursor != null) {
			cursor.close();
		}
		db.close();
		return count;
	}
}
