/*
 * Opens SQLite files under the app's databases directory and caches each handle in a static map
 * keyed by file name. The three-argument getDatabase reuses a cached handle; otherwise it copies
 * the stream in when the file is missing, then opens and caches the database. The close methods
 * drop handles from the map, so a later call reopens them.
 */
package com.garvono.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("SdCardPath")
public class DBCopyManager {
	private static final String TAG = DBCopyManager.class.getSimpleName();

	// SQLiteDB文件复制输出路径
	private static String databasepath = "/data/data/%s/databases";

	public static Map<String, SQLiteDatabase> DBMap = new HashMap<String, SQLiteDatabase>();

	/**
	 * inStream is read and closed only when the file has to be copied; a cached name or an
	 * existing file leaves it untouched. Returns null if the copy fails.
	 */
	public static SQLiteDatabase getDatabase(Context context, String dbFileName,
			InputStream inStream) {
		
		SQLiteDatabase sdb = null;
		if (DBMap.get(dbFileName) != null) {
			Log.d(TAG, "getDatabase方法--->"
					+ String.format("从Map中获取 %s的SQLiteDatabase对象", dbFileName));
			sdb = DBMap.get(dbFileName);
		} else {

			String dbpath = getDBPath(context);
			String dbfile = getDBFilePath(context, dbFileName);

			File file = new File(dbfile);

			if (!file.exists()) {
				Log.d(TAG, "getDatabase方法--->"
						+ String.format("%s文件不存在", dbFileName));
				// 创建数据库目录
				File f = new File(dbpath);
				if (!f.exists()) {
					f.mkdirs();
				}

				if (!dbCopy(inStream, dbFileName, dbfile)) {
					return sdb;
				}
			} else {
				Log.d(TAG, "getDatabase方法--->"
						+ String.format("%s文件已存在", dbFileName));
			}
			sdb = SQLiteDatabase.openOrCreateDatabase(dbfile, null);

			if (sdb != null) {
				DBMap.put(dbFileName, sdb);
			}
		}

		return sdb;
	}

	/**
	 * Does not consult the cache: each call on an existing file opens a new handle and replaces
	 * any map entry for rawName. Returns null if the file is missing.
	 */
	public static SQLiteDatabase getDatabase(Context context, String rawName) {
		SQLiteDatabase sdb = null;
		String dbfile = getDBFilePath(context, rawName);

		File file = new File(dbfile);
		if (file.exists()) {
			sdb = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
			if (sdb != null) {
				DBMap.put(rawName, sdb);
			}
		}

		return sdb;
	}

	/**
	 * 获取数据库目录路径
	 */
	private static String getDBPath(Context context) {
		// For a package named a.b this yields /data/data/a.b/databases.
		return String.format(databasepath, context.getPackageName());
	}

	/**
	 * 获取数据库文件路径
	 */
	private static String getDBFilePath(Context context, String fileName) {
		return getDBPath(context) + "/" + fileName;
	}

	/**
	 * 拷贝数据库到其他目录
	 */
	private static boolean dbCopy(InputStream inStream, String fileName,
			String outPath) {
		boolean ret = true;
		try (InputStream is = inStream; OutputStream os = new FileOutputStream(outPath)) {
			byte[] buffer = new byte[1024];
			int length;
			// Copies in 1024-byte chunks, so a 2500-byte stream is read as 1024, 1024 and 452
			// bytes before read returns -1.
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}

			Log.d(TAG,
					"dbCopy方法--->"
							+ String.format("Copy %s to %s success!", fileName,
									outPath));
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
			// Removing the partial file lets the next getDatabase call see it as missing and copy
			// it again.
			new File(outPath).delete();
			Log.d(TAG,
					"dbCopy方法--->"
							+ String.format("Copy %s to %s fail!", fileName,
									outPath));
		}

		return ret;
	}

	/**
	 * 关闭指定Database
	 * 
	 * @param rawId
	 */
	public static boolean closeDatabase(String rawId) {
		boolean status = false;
		// Returns false when nothing is cached under rawId, so two calls in a row give true, then
		// false.
		if (DBMap.get(rawId) != null) {
			SQLiteDatabase sdb = DBMap.get(rawId);
			sdb.close();
			DBMap.remove(rawId);
			status = true;
			Log.d(TAG, "closeDatabase方法--->" + rawId);
		}
		return status;
	}

	/**
	 * 关闭所有Database
	 */
	public static void closeAllDatabase() {
		Log.d(TAG, "closeAllDatabase方法");
		for (SQLiteDatabase sdb : DBMap.values()) {
			if (sdb != null) {
				sdb.close();
			}
		}
		DBMap.clear();
	}

}
