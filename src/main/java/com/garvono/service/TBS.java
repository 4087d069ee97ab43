/*
 * Holds shared column-name constants and the reflection helper that gives DaoForCopyedDB the field
 * list of a model class.
 */
package com.garvono.service;

import java.lang.reflect.Field;

public class TBS {
	public final static String _ID = "_id";

	public static Field[] getFields(Class<?> clazz) {
		// Returns only fields declared on the class itself, not inherited ones.
		return clazz.getDeclaredFields();
	}

	public static final class ModelTB {
		public final static String name = "name";
		public final static String url = "url";
		public final static String versionNO = "versionNO";
		public final static String savePath = "savePath";
		public final static String totalCount = "totalCount";
		public final static String downloadedCount = "downloadedCount";
		public final static String sceneNo = "sceneNo";
	}
}
