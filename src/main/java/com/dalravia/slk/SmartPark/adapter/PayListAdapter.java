/*
 * Shows payment records from maps keyed Item1 to Item6: Item1 to Item4 fill time, plate, park name
 * and amount, and the record type in Item6, plus the payment method in Item5 for type 1, picks an
 * icon and a description. Text fields whose value reads "null" keep their layout default. Each row
 * is inflated fresh, so rows hidden for one record type never carry over to another.
 */
package com.dalravia.slk.SmartPark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.dalravia.image.RequestManager;
import com.dalravia.slk.SmartPark.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PayListAdapter extends BaseAdapter {
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;


	private Context ctx;  
	private ArrayList<HashMap<String, Object>> infos;
	
	public PayListAdapter(Context ctx, ArrayList<HashMap<String, Object>> infos) {
		super();
		this.ctx = ctx;
		this.infos = infos;
		mQueue = RequestManager.getRequestQueue();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		//使用自定义的record_pay_list_item作为Layout  
		convertView = LayoutInflater.from(ctx).inflate(R.layout.record_pay_list_item, null);
		//取得记录
		TextView tv = (TextView) convertView.findViewById(R.id.tv_payrecord_time);
		String item1 = getItem(position).get("Item1").toString();
		if (!"null".equals(item1)) {
			tv.setText(item1);
		}
		
		tv = (TextView) convertView.findViewById(R.id.tv_payrecord_carno);
		String item2 = getItem(position).get("Item2").toString();
		if (!"null".equals(item2)) {
			tv.setText(item2);
		}
		
		tv = (TextView) convertView.findViewById(R.id.tv_payrecord_parkname);
		String item3 = getItem(position).get("Item3").toString();
		if (!"null".equals(item3)) {
			tv.setText(item3);
		}
		
		tv = (TextView) convertView.findViewById(R.id.tv_payreocrd_sum);
		String item4 = getItem(position).get("Item4").toString();
		if (!"null".equals(item4)) {
			tv.setText(item4);
		}
		
		//设置图标和描述文字
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_pay_type);
		// Stays empty for a "null" Item6 or any type outside 1 to 4, so the description view is
		// then cleared.
		String describ = "";
		String item5 = getItem(position).get("Item5").toString();
		String item6 = getItem(position).get("Item6").toString();
		if("null".equals(item6)){
			iv.setImageResource(R.drawable.icon_park_default);
		}else{
			// type is parsed from Item6 and payType from Item5. Non-numeric text makes
			// Integer.valueOf throw NumberFormatException.
			int type = Integer.valueOf(item6);
			// Type 1 picks its icon and text from Item5; types 2 and 3 also hide the park-name and
			// plate rows; type 4 only sets its icon and text; any other number shows the car icon
			// with no text.
			switch (type) {
			case 1:{
				// With no payment method the record gets icon_type1_1 and the same text as an
				// unknown method number.
				if ("null".equals(item5)) {
					iv.setImageResource(R.drawable.icon_type1_1);
					describ = "出场消费：现金扣款";
				}else {
					int payType = Integer.valueOf(item5);
					switch (payType) {
					// Methods 1 and 2 share icon_type1_2, 3 gets icon_type1_3, and anything else
					// falls back to icon_type1_1; for example Item5 "2" gives icon_type1_2.
					case 1:
					case 2:
						iv.setImageResource(R.drawable.icon_type1_2);
						describ = "出场消费：ETC-P扣款";
						break;

					case 3:
						iv.setImageResource(R.drawable.icon_type1_3);
						describ = "出场消费：移动支付";
						break;

					default:
						iv.setImageResource(R.drawable.icon_type1_1);
						describ = "出场消费：现金扣款";
						break;
					}
				}
			}
			
				// This break sits outside the braces of case 1, so it ends that case after either
				// inner branch.
				break;

			case 2:
				iv.setImageResource(R.drawable.icon_type2);
				describ = "现金返现";
				LinearLayout ly = (LinearLayout) convertView.findViewById(R.id.ly_payrecord_parkname);
				ly.setVisibility(View.GONE);
				ly = (LinearLayout) convertView.findViewById(R.id.ly_payrecord_carno);
				ly.setVisibility(View.GONE);
				break;
				
			case 3:
				iv.setImageResource(R.drawable.icon_type3);
				describ = "账户充值";
				ly = (LinearLayout) convertView.findViewById(R.id.ly_payrecord_parkname);
				ly.setVisibility(View.GONE);
				ly = (LinearLayout) convertView.findViewById(R.id.ly_payrecord_carno);
				ly.setVisibility(View.GONE);
				break;
				
			case 4:
				iv.setImageResource(R.drawable.icon_type4);
				describ = "产品订购";
				break;

			default:
				iv.setImageResource(R.drawable.icon_car);
				break;
			}
		}
		
		//设置描述文字
		TextView descrip = (TextView) convertView.findViewById(R.id.tv_payrecord_describ);
		descrip.setText(describ);

		return convertView;  
	}
}
