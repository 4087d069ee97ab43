/*
 * Lists parking records from maps keyed Item1 to Item6: entry and exit times, plate and park name
 * go into text views, and the entry and exit photo paths become URLs loaded through the supplied
 * Volley ImageLoader. Rows are recycled through a Holder kept in the view tag. Each photo view
 * carries its URL as a tag and forwards taps to the ItemListAdapter.Callback, so the receiver can
 * tell which picture was tapped.
 */
package com.dalravia.slk.SmartPark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dalravia.operation.Operation;
import com.dalravia.slk.SmartPark.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class ParkListAdapter extends BaseAdapter implements View.OnClickListener {
	private Context ctx;
	private ArrayList<HashMap<String, Object>> infos;
	private ImageLoader imageLoader;
	/**
	 * Reuses ItemListAdapter's callback type; it receives the tapped ImageView itself.
	 */
	private ItemListAdapter.Callback mCallback;
	public ParkListAdapter(Context ctx, ArrayList<HashMap<String, Object>> infos, ImageLoader imageLoader
			, ItemListAdapter.Callback callback) {
		super();
		this.ctx = ctx;
		this.infos = infos;
		Volley.newRequestQueue(this.ctx);
		this.imageLoader = imageLoader;
		mCallback =callback;
	}

	@Override
	public int getCount() {
		return infos.size();
	}

	@Override
	public HashMap<String, Object> getItem(int position) {
		return infos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private class Holder {
		TextView tvTimeIn;
		TextView tvTimeOut;
		ImageView imageIn;
		ImageView imageOut;
		TextView tvCarno;
		TextView tvParkname;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// A new row is inflated and its views cached only when nothing is recycled; otherwise the
		// cached Holder is reused.
		if (convertView==null) {
			convertView = LayoutInflater.from(ctx).inflate(R.layout.record_park_list_item, null);
			holder = new Holder();
			holder.tvTimeIn = (TextView) convertView.findViewById(R.id.tv_record_park_time_in);
			holder.tvTimeOut = (TextView) convertView.findViewById(R.id.tv_record_park_time_out);
			holder.imageIn = (ImageView)convertView.findViewById(R.id.image_in);
			holder.imageOut = (ImageView)convertView.findViewById(R.id.image_out);
			holder.tvCarno = (TextView) convertView.findViewById(R.id.tv_record_carno);
			holder.tvParkname = (TextView) convertView.findViewById(R.id.tv_record_parkname);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.tvTimeIn.setText(getItem(position).get("Item1").toString());
		holder.tvTimeOut.setText(getItem(position).get("Item2").toString());
		holder.tvCarno.setText(getItem(position).get("Item5").toString());
		holder.tvParkname.setText(getItem(position).get("Item6").toString());

		String pathIn = getItem(position).get("Item3").toString();
		String nameIn = Operation.getFileName(pathIn);
		// Only the trailing name is percent-encoded and the prefix is kept as is. A path ending in
		// "a b.jpg" becomes the prefix plus "a%20b.jpg". If the name is not found, lastIndexOf
		// returns -1 and substring throws.
		String urlIn = pathIn.substring(0, pathIn.lastIndexOf(nameIn));
		try {
			// URLEncoder writes spaces as "+", which is swapped for "%20" to keep them spaces in a
			// path; if the charset were refused, urlIn would stay the bare prefix.
			urlIn = urlIn + URLEncoder.encode(nameIn, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
		}
		holder.imageIn.setOnClickListener(this);
		holder.imageIn.setTag(urlIn);

		// The literal text "null" marks a missing photo and shows the default icon with no
		// request, though the built URL is still used as the tag.
		if ("null".equals(pathIn)) {
			holder.imageIn.setImageResource(R.drawable.icon_park_default);
		} else {
			try {
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.imageIn, R.drawable.icon_park_default,
						R.drawable.icon_park_default);

				// The last two arguments cap the decoded bitmap at 100 by 100 pixels; the default
				// icon is both placeholder and error image, and an exception while starting the
				// request also falls back to it.
				imageLoader.get(urlIn, listener, 100, 100);
			} catch (Exception e) {
				holder.imageIn.setImageResource(R.drawable.icon_park_default);
			}
		}

		String pathOut = getItem(position).get("Item4").toString();
		String imageNameOut = Operation.getFileName(pathOut);
		// The exit path goes through the same name-encoding steps as the entry path, including the
		// exception when the name is not found.
		String urlOut = pathOut.substring(0, pathOut.lastIndexOf(imageNameOut));
		try {
			urlOut = urlOut + URLEncoder.encode(imageNameOut, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
		}
		if ("null".equals(pathOut)) {
			holder.imageOut.setImageResource(R.drawable.icon_park_default);
		} else {
			try {
				ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder.imageOut, R.drawable.icon_park_default,
						R.drawable.icon_park_default);

				imageLoader.get(urlOut, listener,100,100);
			} catch (Exception e) {
				holder.imageOut.setImageResource(R.drawable.icon_park_default);
			}
		}

		holder.imageOut.setOnClickListener(this);
		// Tags are set on every bind, so a recycled image view reports the current row's URL
		// rather than an earlier row's.
		holder.imageIn.setTag(urlIn);
		holder.imageOut.setTag(urlOut);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		mCallback.click(v);

	}
}
