package com.dalravia.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * 全局 Volley 请求队列与图片加载器，由 VolleyApplication 初始化
 */
public class RequestManager {
	private static RequestQueue mRequestQueue;
	private static ImageLoader mImageLoader;

	public static void initVolley(Context context) {
		mRequestQueue = Volley.newRequestQueue(context);
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(20);
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
			@Override
			public void putBitmap(String key, Bitmap value) {
				cache.put(key, value);
			}

			@Override
			public Bitmap getBitmap(String key) {
				return cache.get(key);
			}
		});
	}

	public static RequestQueue getRequestQueue() {
		return mRequestQueue;
	}

	public static ImageLoader getImageLoader() {
		return mImageLoader;
	}
}
