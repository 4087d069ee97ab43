package com.dalravia.util;

import android.content.Context;
import android.util.Log;

import com.dalravia.slk.SmartPark.element.Person;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 用户信息以序列化方式保存在应用私有文件中
 */
public class SaveAndReadObj {
	private static final String FILE_NAME = "person.obj";
	private final Context mContext;

	public SaveAndReadObj(Context context) {
		mContext = context;
	}

	public void saveObj(Person person) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(
					mContext.openFileOutput(FILE_NAME, Context.MODE_PRIVATE));
			out.writeObject(person);
			out.close();
		} catch (Exception e) {
			Log.i("SaveAndReadObj", e.toString());
		}
	}

	/** 没有保存过或读取失败时返回 null */
	public Person readObj() {
		try {
			ObjectInputStream in = new ObjectInputStream(mContext.openFileInput(FILE_NAME));
			Person person = (Person) in.readObject();
			in.close();
			return person;
		} catch (Exception e) {
			return null;
		}
	}
}
