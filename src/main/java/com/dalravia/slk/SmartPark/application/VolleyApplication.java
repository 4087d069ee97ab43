/*
 * Loads the park table when the app starts and keeps it in memory. onCreate starts LoadDBTask,
 * which on a background thread copies the bundled database to external storage if no copy exists,
 * reads usable rows of table parka into Park objects in the shared ParkInfo map keyed by name, and
 * rebuilds T.storeslist from that map. Then it messages handler1, which sets T.isLoadedDB on the
 * main thread, so that flag means storeslist is filled. Meanwhile the saved Person is read on the
 * main thread.
 */
package com.dalravia.slk.SmartPark.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.mapapi.model.LatLng;
import com.dalravia.image.RequestManager;
import com.dalravia.slk.SmartPark.R;
import com.dalravia.slk.SmartPark.element.Park;
import com.dalravia.slk.SmartPark.element.ParkInfo;
import com.dalravia.slk.SmartPark.element.Person;
import com.dalravia.util.SaveAndReadObj;
import com.dalravia.util.T;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class VolleyApplication extends Application{

    protected String TAG = "Application";

    private class LoadDBTask extends AsyncTask<Object,Object,Object> {
        /**
         * The order matters: loadDatabase needs the file that openDatabase copies, initSelectData
         * reads the map that loadDatabase fills, and the message goes last so the flag is set only
         * after all three return.
         */
        @Override
        protected Object doInBackground(Object... arg0) {
            openDatabase();
            loadDatabase();
            initSelectData();

            Message message = new Message();
            message.arg1 = 1;
            message.obj = "成功";
            handler1.sendMessage(message);

            return null;
        }
    }

    private final String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/smartpark";
    private final String DATABASE_FILENAME = "parkinfo.db";

    String databaseFilename = DATABASE_PATH + "/" + DATABASE_FILENAME;
    SQLiteDatabase database = null;

    ParkInfo parkinfos = ParkInfo.getInstance();

    /**
     * Built while the Application is constructed on the main thread, so the no-argument Handler
     * binds to the main looper and handleMessage runs there, although the task sends from a worker
     * thread.
     */
    @SuppressLint("HandlerLeak")
	Handler handler1 = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            T.isLoadedDB=true;
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate()
    {
        super.onCreate();

        RequestManager.initVolley(this);

        //调用异步任务
        LoadDBTask loadDBTask = new LoadDBTask();
        loadDBTask.execute();

        //从文件中读取Person信息
        loadData();
    }

    private void loadData()
    {
        SaveAndReadObj saveAndReadObj = new SaveAndReadObj(this);
        // A null result keeps the existing T.currPerson.
        Person person = saveAndReadObj.readObj();
        if(person != null)
            T.currPerson = person;
    }

    /**
     * Copies R.raw.parkinfo in 8192-byte chunks only when the target file is missing, so an
     * existing file is reused and never overwritten.
     */
    private void openDatabase() {
        try {
            File dir = new File(DATABASE_PATH);
            // The folder must exist before FileOutputStream can create the file inside it.
            if (!dir.exists())
                dir.mkdir();
            if (!(new File(DATABASE_PATH, DATABASE_FILENAME)).exists()) {
                try (InputStream is = getResources().openRawResource(
                        R.raw.parkinfo);
                        FileOutputStream fos = new FileOutputStream(new File(
                        DATABASE_PATH, DATABASE_FILENAME))) {
                    byte[] buffer = new byte[8192];
                    int count = 0;
                    while ((count = is.read(buffer)) > 0) {
                        fos.write(buffer, 0, count);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure deletes the target so a partial copy is not read as complete, and the
            // next launch tries the copy again.
            new File(DATABASE_PATH, DATABASE_FILENAME).delete();
            Log.i(TAG, e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Only rows with non-null JD, WD and MC become Parks; JD is parsed as longitude and WD as
     * latitude, since LatLng takes latitude first. A repeated name replaces the earlier Park in
     * the map. Text that does not parse as a number throws, which ends the loop in the catch while
     * keeping the rows already added.
     */
    private void loadDatabase() {
        Cursor cursor = null;
        try {
            database = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
            cursor = database.query("parka", new String[] { "JD", "WD", "CS", "DZ", "FL", "LX", "MC", "KCW", "ZCW", "BTTCJG", "WSTCJG", "SFKF", "FLAG", "SFETC" }, null, null, null, null, null);
            while (cursor.moveToNext()) {

                String jd = cursor.getString(cursor.getColumnIndex("JD"));
                String wd = cursor.getString(cursor.getColumnIndex("WD"));
                String cs = cursor.getString(cursor.getColumnIndex("CS"));
                String dz = cursor.getString(cursor.getColumnIndex("DZ"));
                String fl = cursor.getString(cursor.getColumnIndex("FL"));
                String lx = cursor.getString(cursor.getColumnIndex("LX"));
                String mc = cursor.getString(cursor.getColumnIndex("MC"));
                String kcw = cursor.getString(cursor.getColumnIndex("KCW"));
                String zcw = cursor.getString(cursor.getColumnIndex("ZCW"));
                String bttcjg = cursor.getString(cursor.getColumnIndex("BTTCJG"));
                String wstcjg = cursor.getString(cursor.getColumnIndex("WSTCJG"));
                String sfkf = cursor.getString(cursor.getColumnIndex("SFKF"));
                String flag = cursor.getString(cursor.getColumnIndex("FLAG"));
                String sfetc = cursor.getString(cursor.getColumnIndex("SFETC"));

                // 去除异常数据
                if (jd == null || wd == null || mc == null)
                    continue;

                Park modle = new Park();

                double ln = Double.valueOf(jd);
                double lt = Double.valueOf(wd);
                modle.ptLocation = new LatLng(lt, ln);

                modle.strCity = cs;
                modle.strAddr = dz;

                modle.strFL = fl;
                modle.strLX = lx;
                modle.strName = mc;

                modle.strKCW = kcw;
                modle.strZCW = zcw;

                modle.strBT = bttcjg;
                modle.strWS = wstcjg;
                modle.strSFKF = sfkf;

                modle.isETC = sfetc;

                parkinfos.m_mapPark.put(mc, modle);
            }
            cursor.close();
        } catch (Exception e) {
            Log.i("PersonImpl", e.toString());
            if (cursor != null)
                cursor.close();
        }
        if (database != null)
            database.close();
    }

    /**
     * Clears both lists, then adds each map value to storeslist in HashMap iteration order, which
     * need not match the table's row order.
     */
    public void initSelectData()
    {

        T.listOnShow.clear();
        T.storeslist.clear();

        Log.i("fullStorelist", "size = " + parkinfos.m_mapPark.size());
        for(String strMapKey : parkinfos.m_mapPark.keySet())
        {
            Park myPark = parkinfos.m_mapPark.get(strMapKey);
            T.storeslist.add(myPark);
        }
    }
}
