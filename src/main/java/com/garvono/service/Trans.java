/*
 * Copies values between plain objects and SQLite-style rows by reflection, driven by the Field
 * array given to the constructor. Each field's name is used as the ContentValues key when writing
 * and as the column name when reading, so fields and columns must share names. getValues reads
 * each field through getProperty, and the cursor methods build new instances through setValues and
 * setValueWithType. Failures are logged and returned as null instead of being thrown.
 */
package com.garvono.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class Trans {
	private final String TAG = Trans.class.getSimpleName();
	/**
	 * Only each field's name and type are used; the value is always read from the object itself by
	 * name.
	 */
	private Field[] fields;

    public Trans(Field[] fields){
        this.fields = fields;
    }

    /**
     * For example, a String field "name" holding "a" adds the entry name="a"; any reflection
     * failure makes the whole call return null.
     */
    public ContentValues getValues(Object obj){
        try{
            ContentValues values = new ContentValues();
            for (int i = 0; i <fields.length; i++) {
                    Object columnValue = getProperty(obj, fields[i].getName());
                    putValueWithType(values,columnValue,i);
            }

            return values;
        }catch(Exception e){
            Log.d(TAG, "getValues-->" + e.getClass().getName());
            return null;
        }

    }

    /**
     * Reads only the first row. The cursor is closed also when an exception is caught, and then
     * null is returned.
     */
    public <T> T cursorToObj(Cursor cursor, Class<T> clazz){
        try{
            cursor.moveToFirst();
            T obj = setValues(cursor, clazz);
            cursor.close();
            return obj;
        }catch(Exception e){
            Log.d(TAG, "cursorToObj-->" + e.getClass().getName());
            cursor.close();
            return null;
        }
    }

    /**
     * moveToNext starts from the cursor's current position, so a fresh cursor yields every row and
     * a zero-row cursor yields an empty list. On any exception the cursor is closed and null is
     * returned.
     */
    public <T> ArrayList<T> cursorToList(Cursor cursor, Class<T> clazz){
        try{
            ArrayList<T> list = new ArrayList<T>();
            while(cursor.moveToNext())
            {
                T t = setValues(cursor, clazz);
                list.add(t);
            }
            cursor.close();
            return list;
        }catch(Exception e){
            Log.d(TAG, "cursorToList-->" + e.getClass().getName());
            cursor.close();
            return null;
        }
    }


    /**
     * newInstance needs an accessible no-argument constructor; a field with no matching column
     * keeps its default value.
     */
    private <T> T setValues(Cursor cursor, Class<T> clazz) throws Exception{
        T t = clazz.newInstance();
        for (int i = 0; i <fields.length; i++) {
            setValueWithType(cursor,t,i);
        }
        return t;
    }

    /**
     * 传递的属性名要与字段名称一致
     * */
    public void setProperty(Object obj,String fieldName,Object fieldValue) throws Exception{
        Field field = null;
        Class<?> clazz = obj.getClass();
        // getDeclaredField finds only fields declared on the object's own runtime class, not on
        // its superclasses; setAccessible allows private fields to be written.
        field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);
        
        field.set(obj, fieldValue);
    }
    /**
     * 传递的属性名要与字段名称一致
     * */
    public Object getProperty(Object obj,String fieldName) throws Exception{
        Field field = null;
        Class<?> clazz = obj.getClass();
        // The same lookup applies here: a field declared only in a superclass causes
        // NoSuchFieldException, which makes getValues return null.
        field = clazz.getDeclaredField(fieldName);
        field.setAccessible(true);

        return field.get(obj);
    }


    /**
     * 根据属性类型插入值。
     */
    private void putValueWithType(ContentValues map,Object value,int i){
        // Values of any type not listed here, such as Boolean, add no entry; a null value is
        // stored as an explicit NULL for that key.
        if (value instanceof String) {
            map.put(fields[i].getName(), value.toString());
        } else if (value instanceof Integer) {
            map.put(fields[i].getName(), Integer.parseInt(value.toString()));
        } else if (value instanceof Float) {
            map.put(fields[i].getName(), Float.parseFloat(value.toString()));
        } else if (value instanceof Short) {
            map.put(fields[i].getName(), Short.parseShort(value.toString()));
        } else if (value instanceof Long) {
            map.put(fields[i].getName(), Long.parseLong(value.toString()));
        } else if (value instanceof Double) {
            map.put(fields[i].getName(), Double.parseDouble(value.toString()));
        } else if(value==null){
            map.putNull(fields[i].getName());
        }
    }

    /**
     * 根据字段类型从cursor中取值并通过反射写入对象。
     */
    public void setValueWithType(Cursor cursor,Object obj,int i) throws Exception{
    	// getColumnIndex returns -1 when the cursor has no column of that name. Only String and
    	// the six primitive types are matched, so a field of a boxed type such as Integer is left
    	// unset.
    	int columnIndex = cursor.getColumnIndex(fields[i].getName());
    	if(columnIndex > -1)
    	{
            if (fields[i].getType().equals(String.class)) {
                setProperty(obj, fields[i].getName(), cursor.getString(columnIndex));
            } else if (fields[i].getType().equals(int.class)) {
                setProperty(obj, fields[i].getName(), cursor.getInt(columnIndex));
            } else if (fields[i].getType().equals(float.class)) {
                setProperty(obj, fields[i].getName(), cursor.getFloat(columnIndex));
            } else if (fields[i].getType().equals(short.class)) {
                setProperty(obj, fields[i].getName(), cursor.getShort(columnIndex));
            } else if (fields[i].getType().equals(long.class)) {
                setProperty(obj, fields[i].getName(), cursor.getLong(columnIndex));
            } else if (fields[i].getType().equals(double.class)) {
                setProperty(obj, fields[i].getName(), cursor.getDouble(columnIndex));
            }
    	}else{
    		// Logs the class's simple name and the field name for a column that is not present.
    		Log.d(TAG, obj.getClass().getSimpleName() + "\u7039\u70b0\u7d8b\u7035\u7470\u7c32\u9428\u52ec\u669f\u93b9\ue1bc\u7c31\u741b\u3124\u8151\u5a0c\u2103\u6e41<" + fields[i].getName() + ">\u701b\u6941\ue18c");
    	}
    }
}
