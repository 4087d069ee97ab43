/*
 * Reads and writes one SQLite table for one model class, mapping objects to rows through a Trans
 * built from the class's declared fields. Every query method builds its WHERE clause the same way:
 * it joins the given column names as "col=?" with " and ", then binds the matching value array in
 * order, so the two arrays must line up. Failures are logged and swallowed, so boolean methods
 * report false, list and object queries report null, and getCount reports 0. The database handle
 * comes from the caller and is closed only through close().
 */
package com.garvono.service;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;

/**
 * copy 的数据库，才需要使用这个
 */
public class DaoForCopyedDB{
	private SQLiteDatabase db;
	private String tableName;
	private Class<?> clazz;
	private Trans trans;
	private String className;
	/**
	 * The log tag is the simple class name, and className, set per instance, starts every message
	 * so logs from several tables can be told apart.
	 */
	private final String TAG =getClass().getSimpleName();
	
	
	public DaoForCopyedDB (SQLiteDatabase db,Class<?> clazz,String tableName){
		this.db=db;
		this.tableName=tableName;
		this.clazz = clazz;
		// The field list comes from TBS.getFields, so the mapping covers exactly the fields
		// declared on clazz itself, not inherited ones.
		trans=new Trans(TBS.getFields(clazz));
		className=clazz.getSimpleName();
	}
	
	public void addOne(Object obj) {
		try {
			// insert returns the new row id, or -1 when SQLite rejects the row; that value is only
			// logged, so callers cannot see a failed insert.
			long row=db.insert(tableName, null,trans.getValues(obj));
			Log.d(TAG, className+"***"+"add row--->" + row);
		} catch (Exception e) {
			Log.e(TAG, className+"***"+"add--->" + e.getClass().getName());
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Inserts one object at a time through addOne, which catches its own errors, so one bad object
	 * does not stop the rest; the outer catch only sees failures from walking the list itself,
	 * such as a null list.
	 */
	public void AddList(ArrayList<? extends Object> objs){
		try {
			for(Object obj:objs){
				addOne(obj);
			}
		} catch (Exception e) {
			Log.e(TAG, className+"***"+"AddList--->" + e.getClass().getName());
			e.printStackTrace();
		}
	}
	
	
	/**
	 * @param cloumn :字段数组 （null：直接删除整个表）
	 * @param columeValus ：字段值数组（注意：要与字段数组顺序对应）
	 */
	public boolean delete(String[] cloumn,String[] columeValus) {
		boolean isDel=false;
		try {
			StringBuffer sb=new StringBuffer();
			// A null column array means no filter: the clause stays empty and the values are
			// dropped, and an empty WHERE string makes SQLiteDatabase act on every row.
			if(cloumn==null){
				columeValus=null;
			}else{
				// For columns {"NodeID","SceneNo"} this yields "NodeID=? and SceneNo=?"; the last
				// column gets no trailing " and ".
				for(int i=0;i<cloumn.length;i++){
					if(i==(cloumn.length-1)){
						sb.append(cloumn[i]).append("=?");
					}else{
						sb.append(cloumn[i]).append("=? and ");
					}
				}
			}
			int row=db.delete(tableName, sb.toString(), columeValus);
			Log.d(TAG, className+"***"+"delete row--->" + row);
			// True only when at least one row was removed; no match and an exception both give
			// false.
			if(row>0){
				isDel=true;
			}
		} catch (Exception e) {
			Log.e(TAG, className+"***"+"delete--->" + e.getClass().getName());
			e.printStackTrace();
		}
		return isDel;
	}
	
	
	/**
	 * 
	 * @param obj 新对象信息
	 * @param cloumn :字段数组
	 * @param columeValus ：字段值数组（注意：要与字段数组顺序对应）
	 */
	public boolean update(Object obj,String[] cloumn,String[] columeValus){
		boolean isUpd=false;
		try {
			StringBuffer sb=new StringBuffer();
			if(cloumn==null){
				columeValus=null;
			}else{
				for(int i=0;i<cloumn.length;i++){
					if(i==(cloumn.length-1)){
						sb.append(cloumn[i]).append("=?");
					}else{
						sb.append(cloumn[i]).append("=? and ");
					}
				}
			}
			// Every matching row receives all mapped values of obj, not just the changed ones.
			int row=db.update(tableName, trans.getValues(obj), sb.toString(), columeValus);
			Log.d(TAG, className+"***"+"upDate row--->" + row);
			if(row>0){
				isUpd=true;
			}
		} catch (Exception e) {
			Log.e(TAG, className+"***"+"upDate--->" + e.getClass().getName());
			e.printStackTrace();
		}
		return isUpd;
	}
	
	
	/**
	 * @param cloumn :字段数组
	 * @param columeValus ：字段值数组（注意：要与字段数组顺序对应）
	 * @param OrderBy ：排序字符串 ( name DESC(/ASC)  name,addTime DESC,age ASC)
	 */
	public <T> ArrayList<T> query(String[] cloumn,String[] columeValus,String OrderBy) {
		try {
			StringBuffer sb=new StringBuffer();
			if(cloumn==null){
				columeValus=null;
			}else{
				for(int i=0;i<cloumn.length;i++){
					if(i==(cloumn.length-1)){
						sb.append(cloumn[i]).append("=?");
					}else{
						sb.append(cloumn[i]).append("=? and ");
					}
				}
			}
			Cursor cursor=db.query(tableName, null, sb.toString(), columeValus, null, null, OrderBy);
			// The unchecked cast relies on clazz matching T at the call site.
			return trans.cursorToList(cursor, (Class<T>) clazz);
		} catch (Exception e) {
			Log.e(TAG, className+"***"+"query--->" + e.getClass().getName());
			e.printStackTrace();
		}
		return null;
	}
	
	
	public <T> T queryOne(String[] cloumn,String[] columeValus,String OrderBy) {
		try {
			StringBuffer sb=new StringBuffer();
			if(cloumn==null){
				columeValus=null;
			}else{
				for(int i=0;i<cloumn.length;i++){
					if(i==(cloumn.length-1)){
						sb.append(cloumn[i]).append("=?");
					}else{
						sb.append(cloumn[i]).append("=? and ");
					}
				}
			}
			Cursor cursor=db.query(tableName, null, sb.toString(), columeValus, null, null, OrderBy);
			// Uses the same cursor as query but hands it to cursorToObj, which gives back a single
			// object; null comes back if anything throws.
			return trans.cursorToObj(cursor, (Class<T>) clazz);
		} catch (Exception e) {
			Log.e(TAG, className+"***"+"queryOne--->" + e.getClass().getName());
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * @param cloumn ：字段数组
	 * @param columeValus：字段值数组（注意：要与字段数组顺序对应）
	 * @param OrderBy：排序字符串 ( name DESC(/ASC)  name,addTime DESC,age ASC)
	 */
	public <T> ArrayList<T> pageQuery(String[] cloumn,String[] columeValus,String OrderBy,int currentPage,int eachReturnSize) {
		ArrayList<T> ret=null;
		try {
			StringBuffer sb=new StringBuffer();
			if(cloumn==null){
				columeValus=null;
			}else{
				for(int i=0;i<cloumn.length;i++){
					if(i==(cloumn.length-1)){
						sb.append(cloumn[i]).append("=?");
					}else{
						sb.append(cloumn[i]).append("=? and ");
					}
				}
			}
			// Pages are 1-based: currentPage 3 with eachReturnSize 20 gives " limit 40,20", which
			// skips 40 rows and returns the next 20. The clause is appended to the order string
			// because this query call takes no separate limit argument.
			String limit = " limit " + (currentPage-1)*eachReturnSize+","+eachReturnSize;
			Cursor cursor=db.query(tableName, null, sb.toString(), columeValus, null, null, OrderBy+limit);
			ret= trans.cursorToList(cursor, (Class<T>) clazz);
		} catch (Exception e) {
			Log.e(TAG, className+"***"+"pageQuery--->" + e.getClass().getName());
			e.printStackTrace();
		}
		return ret;
	}
	
	
	/**
	 * @param selection ：where表达式（ "name = ? and message = ? ............"）
	 * @param OrderBy ：排序字符串 ( name DESC(/ASC)  name,addTime DESC,age ASC)
	 */
	public <T> ArrayList<T> pageQuery(String selection,String OrderBy,int currentPage,int eachReturnSize) {
		ArrayList<T> ret=null;
		try {
			String limit = " limit " + (currentPage-1)*eachReturnSize+","+eachReturnSize;
			// selection is used raw with no bound arguments, so any values must already be written
			// into it.
			Cursor cursor=db.query(tableName, null, selection, null, null, null, OrderBy+limit);
			ret= trans.cursorToList(cursor, (Class<T>) clazz);
		} catch (Exception e) {
			Log.e(TAG, className+"***"+"pageQuery--->" + e.getClass().getName());
			e.printStackTrace();
		}
		return ret;
	}
	
	
	/**
	 * @param cloumn :字段数组
	 * @param columeValus ：字段值数组（注意：要与字段数组顺序对应）
	 */
	public int getCount(String[] cloumn,String[] columeValus) {
		int ret=0;
		try {
			StringBuffer sb=new StringBuffer();
			if(cloumn==null){
				columeValus=null;
			}else{
				for(int i=0;i<cloumn.length;i++){
					if(i==(cloumn.length-1)){
						sb.append(cloumn[i]).append("=?");
					}else{
						sb.append(cloumn[i]).append("=? and ");
					}
				}
			}
		
			// The alias lets the count be read by column name; it comes back as a string and is
			// parsed, and the result stays 0 when no row comes back or an error occurs.
			Cursor cursor=db.query(tableName, new String[] { " count(*) as countNum " }, sb.toString(), columeValus, null, null, null);
			if(cursor.moveToNext()){
				String str=cursor.getString(cursor.getColumnIndex("countNum"));
				ret=Integer.parseInt(str);
			}
			cursor.close();
		} catch (Exception e) {
			Log.e(TAG, className+"***"+"getCount--->" + e.getClass().getName());
			e.printStackTrace();
		}
		return ret;
	}
	
	public void close() {
		// Closes only an open handle, so a second call does nothing.
		if (db != null && db.isOpen()) {
			db.close();
			Log.d(TAG, className+"***"+"close db"+ TAG);
		}
	}
	
}
