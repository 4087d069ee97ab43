/*
 * Feeds a list view from T.listOnShow, reading the count, items and row fields straight from that
 * list rather than a copy. getView reuses rows through a ViewHolder kept in each row's tag, fills
 * the text and the ETC icon, and plays an entry animation whose direction depends on the position
 * bound before it. Taps on a row's navigation image go unchanged to the Callback given at
 * construction.
 */
package com.dalravia.slk.SmartPark.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalravia.slk.SmartPark.R;
import com.dalravia.util.T;

public class ItemListAdapter extends BaseAdapter implements View.OnClickListener{
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Starts at -1 so the first row bound, position 0, counts as moving downward.
     */
    private int lastPosition;
    /**
     * onClick calls this without a check, so the constructor needs a non-null callback.
     */
    private Callback mCallback;
    public interface Callback{
        public void click (View v);
    }
    public ItemListAdapter(Context context, Callback callback) {
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
        lastPosition = -1;
        mCallback = callback;
    }

    public int getCount() {
        Log.i("ItemListAdapter","storesSize = " + T.listOnShow.size());
        return T.listOnShow.size();
    }

    public Object getItem(int position) {
        return T.listOnShow.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Resetting lastPosition after a data change makes the next rows animate upward, since every
     * position is greater than -1.
     */
    @Override
    public void notifyDataSetChanged(){
        super.notifyDataSetChanged();
        lastPosition = -1;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        Log.i("ItemListAdapter","getView start ");
        View row=convertView;
        // With no recycled row a new one is inflated and its child views are looked up once into
        // the tag; a recycled row reuses that holder.
        if (row==null)
        {
            Log.i("ItemListAdapter","convertview == null ");
            convertView = mInflater.inflate(R.layout.park_list_item, null);
            holder = new ViewHolder();
            holder.image_ETC= (ImageView) convertView.findViewById(R.id.image_etc);
            holder.tv_name = (TextView) convertView.findViewById(R.id.txtview_name);
            holder.tv_address = (TextView) convertView.findViewById(R.id.txtview_addr);
            holder.tv_total = (TextView) convertView.findViewById(R.id.txtview_total);
            holder.tv_free = (TextView) convertView.findViewById(R.id.txtview_free);
            holder.tv_distance = (TextView) convertView.findViewById(R.id.txtview_distance);
            holder.button = (ImageView) convertView.findViewById(R.id.iv_list_navi);

            convertView.setTag(holder);
        }
        else
        {
            Log.i("ItemListAdapter","convertview != null ");
            holder = (ViewHolder)convertView.getTag();
        }



        String isETC = T.listOnShow.get(position).isETC;
        // Hidden only when isETC holds a number other than 1: "0" hides the icon, while null, ""
        // and "1" show it. Non-numeric text makes Integer.valueOf throw NumberFormatException.
        if (isETC != null && !isETC.isEmpty() && 1 != Integer.valueOf(isETC)) {
            holder.image_ETC.setVisibility(View.GONE);
        } else {
            // recycled rows may have the icon hidden from a previous item
            holder.image_ETC.setVisibility(View.VISIBLE);
        }

        holder.tv_name.setText(T.listOnShow.get(position).strName);
        holder.tv_address.setText(T.listOnShow.get(position).strAddr);
        holder.tv_total.setText(T.listOnShow.get(position).strZCW);
        holder.tv_free.setText(T.listOnShow.get(position).strKCW);
        holder.tv_distance.setText(T.listOnShow.get(position).strDistance + " " + "km");
        holder.button.setOnClickListener(this);
        // The callback gets only the view, so the position in the tag tells it which item was
        // tapped.
        holder.button.setTag(position);

        // A higher position than the last, such as 5 after 4, slides up from the bottom; going
        // back, such as 3 after 8, slides down from the top.
        Animation an = AnimationUtils.loadAnimation(mContext, position>lastPosition?R.anim.up_from_bottom : R.anim.down_from_top);
        convertView.startAnimation(an);
        lastPosition = position;

        return convertView;
    }
    public final class ViewHolder{
        public TextView tv_name;
        public TextView tv_address;
        public TextView tv_total;
        public TextView tv_free;
        public TextView tv_tel;
        public TextView tv_distance;
        public TextView tv_isETC;
        public ImageView image_icon;
        public ImageView button;
        public ImageView image_ETC;
    }

    public void onClick(View v) {
        mCallback.click(v);
    }
}
