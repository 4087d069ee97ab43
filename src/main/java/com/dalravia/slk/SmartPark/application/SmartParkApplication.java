/*
 * Sets up the park app when the process starts: it initialises modules and the map SDK, starts a
 * park-loading task and loads saved settings into GlobalState. Park data moves in three steps.
 * copyDatabaseFromRaw puts a bundled SQLite file on external storage, loadParksFromDb reads its
 * rows into ParkInfo objects keyed by name in the ParkRepository singleton, and refreshParkList
 * converts each position and fills GlobalState.parkList. The steps depend on this order, because
 * the file must exist before it is read and the repository must be filled before the list is
 * built.
 */
package com.dalravia.slk.SmartPark.application;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.dalravia.a.ModuleInitializer;
import com.dalravia.d.CoordinateConverter;
import com.dalravia.d.GlobalState;
import com.dalravia.d.SettingsLoader;
import com.dalravia.slk.SmartPark.R;
import com.dalravia.slk.SmartPark.b.ParkInfo;
import com.dalravia.slk.SmartPark.b.ParkRepository;
import com.dalravia.slk.SmartPark.b.ParkSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Set;

public class SmartParkApplication extends Application {

	protected String logTag = "Application";
	private final String dataDir = Environment.getExternalStorageDirectory() .getAbsolutePath() + "/smartpark";
	private final String dbName = "parkinfo.db";
	/**
	 * Built from the two fields above when the object is created, so both the copy and the query
	 * use the same file.
	 */
	String dbPath = dataDir + "/" + dbName;
	SQLiteDatabase database = null;

	ParkRepository repository = ParkRepository.getInstance();

	private void loadSettings() {
		SettingsLoader loader = new SettingsLoader(this);
		// Only a non-null result replaces GlobalState.parkSettings, so whatever settings it
		// already held stay in place when loading yields nothing.
		ParkSettings p = loader.load();
		if (p != null) {
			GlobalState.parkSettings = p;
		}
	}

	/**
	 * Copies the bundled database only when the file is missing, so an existing file is never
	 * overwritten. Any failure is logged, and a partly written file is removed.
	 */
	final void copyDatabaseFromRaw() {
		try {

			File dir = new File(dataDir);
			// mkdir creates just this last directory level and returns false without throwing if
			// it cannot, so a failure shows up later when the file is opened.
			if (!dir.exists())// 判断文件夹是否存在
				dir.mkdir();// 创建文件夹
			File writefilePath = new File(dataDir, dbName);
			if (!writefilePath.exists()) {
				try (InputStream is = this.getResources().openRawResource(
						R.raw.parkinfo);
						FileOutputStream fos = new FileOutputStream(writefilePath)) {
					byte[] buffer = new byte[8192];
					int count = 0;
					// read returns -1 at end of stream, which ends the loop.
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
					}
				}
			}

		} catch (Exception e) {
			new File(dataDir, dbName).delete();
			Log.i(logTag, e.toString());
			e.printStackTrace();
		}
	}

	final void loadParksFromDb() {
		Cursor c = null;
		try {

			// If the copy failed, this creates an empty file, the query below throws, and the
			// error is only logged.
			database = SQLiteDatabase.openOrCreateDatabase(dbPath, null);

			c = database.query("parka", new String[] { "JD", "WD", "CS",
					"DZ", "FL", "LX", "MC", "KCW", "ZCW", "BTTCJG", "WSTCJG",
					"SFKF", "FLAG", "SFETC" }, null, null, null, null, null);
			while (c.moveToNext()) {
				String jd = c.getString(c.getColumnIndex("JD"));
				String wd = c.getString(c.getColumnIndex("WD"));
				String cs = c.getString(c.getColumnIndex("CS"));
				String dz = c.getString(c.getColumnIndex("DZ"));
				String fl = c.getString(c.getColumnIndex("FL"));
				String lx = c.getString(c.getColumnIndex("LX"));
				String mc = c.getString(c.getColumnIndex("MC"));
				String kcw = c.getString(c.getColumnIndex("KCW"));
				String zcw = c.getString(c.getColumnIndex("ZCW"));
				String bttcjg = c.getString(c.getColumnIndex("BTTCJG"));
				String wstcjg = c.getString(c.getColumnIndex("WSTCJG"));
				String sfkf = c.getString(c.getColumnIndex("SFKF"));
				@SuppressWarnings("unused")
				String flag = c.getString(c.getColumnIndex("FLAG"));

				String sfetc =c.getString(c.getColumnIndex("SFETC"));
				// Rows without longitude, latitude or name are skipped. A non-numeric JD or WD
				// throws in valueOf, which ends the whole loop, but rows already stored are kept.
				if (!(jd == null || wd == null || mc == null)) {
					ParkInfo pkif = new ParkInfo();
					double longitude = Double.valueOf(jd);
					double latitude = Double.valueOf(wd);
					// LatLng takes latitude first, so WD comes before JD.
					pkif.position = new LatLng(latitude, longitude);
					pkif.city = cs;
					pkif.address = dz;
					pkif.floor = fl;
					pkif.type = lx;
					pkif.name = mc;
					pkif.kcw = kcw;
					pkif.zcw = zcw;
					pkif.bttcjg = bttcjg;
					pkif.wstcjg = wstcjg;
					pkif.sfkf = sfkf;
					pkif.sfetc = sfetc;
					// Keyed by name, so when two rows share a name the later one replaces the
					// earlier.
					ParkRepository.getInstance().parks.put(mc, pkif);// 把查询到的所有停车场放入map->parks
				}

			}
			c.close();

		} catch (Exception e) {
			Log.i("PersonImpl", e.toString());
			if (c != null)
				c.close();
		}
		if (database != null)
			database.close();
	}

	public void refreshParkList() {
		GlobalState.allParks.clear();// 把原来的所有停车场数据清空
		GlobalState.parkList.clear();
		Log.i("fullStorelist", "size = "+ParkRepository.getInstance().parks.size());
		for (String s : (Set<String>) ParkRepository.getInstance().parks.keySet()) {// 遍历所有停车场，并把停车场添加到停车场List中
			
			ParkInfo pi = (ParkInfo) ParkRepository.getInstance().parks.get(s);
			// The converted value overwrites the stored position, so each call converts the
			// repository entries again, starting from their current values.
			pi.position = CoordinateConverter.convert(pi.position);
			GlobalState.parkList.add(pi);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ModuleInitializer.init(this);
		SDKInitializer.initialize(getApplicationContext());
		new LoadParkDataTask(this).execute();// 加载停车场数据
		loadSettings();
	}

}
