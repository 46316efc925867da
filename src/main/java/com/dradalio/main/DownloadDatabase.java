/*
 * Stores one row per download in a SQLite table keyed by name, with size, file, url, status and
 * caid columns. Each getter reads one column of one row.
 */
package com.dradalio.main;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 下载记录（JuZiDown.db）：每个下载一行，以 apk 的名字为键；
 * "act" 行的 file 列保存待重发的安装上报（caid 以 ^ 连接）
 */
final class DownloadDatabase {
	private final SQLiteDatabase db;

	DownloadDatabase(File file) {
		db = SQLiteDatabase.openOrCreateDatabase(file, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS download(name TEXT PRIMARY KEY, size INTEGER, file TEXT, url TEXT, status TEXT, caid TEXT)");
	}

	/**
	 * Returns null when no row has that name. The column name is spliced into the SQL, and callers
	 * in this class pass fixed names.
	 */
	private String column(String column, String name) {
		Cursor c = db.rawQuery("SELECT " + column + " FROM download WHERE name=?", new String[] { name });
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	/** 点击ID（caid） */
	String lookup(String name) {
		return column("caid", name);
	}

	/** 文件名；"act" 行为待重发的上报 */
	String getValue(String name) {
		return column("file", name);
	}

	/** 下载状态："xkb/ykb" 或 "已完成" */
	String getStatus(String name) {
		return column("status", name);
	}

	String getSize(String name) {
		return column("size", name);
	}

	long getFileSize(String name) {
		String size = getSize(name);
		// A missing row counts as size 0, and a non-numeric value throws NumberFormatException.
		return size == null ? 0 : Long.parseLong(size);
	}

	void remove(String name) {
		db.delete("download", "name=?", new String[] { name });
	}

	void insertRecord(String name, long size, String file, String url, String status, String caid) {
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("size", size);
		values.put("file", file);
		values.put("url", url);
		values.put("status", status);
		values.put("caid", caid);
		// Replaces any row with the same name, so inserting again updates that download in place.
		db.insertWithOnConflict("download", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	void close() {
		db.close();
	}
}
