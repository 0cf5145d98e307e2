/*
 * Binds each StationItem to a list row that shows its name, address, daily and monthly generation,
 * installed capacity, and a circle comparing yearly generation against the yearly plan. Rows are
 * recycled through a ViewHolder stored in the view's tag. Number formatting and unit choice go
 * through CommonUtil, with the language check repeated for each value.
 */
package com.ht.saae.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ht.saae.R;
import com.ht.saae.entity.StationItem;
import com.ht.saae.utils.CommonUtil;
import com.ht.saae.view.CircleView;
import com.ht.saae.view.CircularRing;

import java.util.List;

public class StationAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<StationItem> mList;

    public StationAdapter(Context context, List<StationItem> list) {
        this.mContext = context;
        this.mList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Looks up the child views only when a row is first inflated; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(
                    R.layout.activity_station_list_item, null);
            holder.tital = (TextView) convertView
                    .findViewById(R.id.tv_station_name);
            holder.zjrl = (TextView) convertView
                    .findViewById(R.id.tv_station_zjrl);
            holder.day = (TextView) convertView
                    .findViewById(R.id.tv_daily_generated_energy);
            holder.month = (TextView) convertView
                    .findViewById(R.id.tv_monthly_generated_energy);
            holder.adress = (TextView) convertView
                    .findViewById(R.id.tv_station_location);
            holder.circleView = (CircleView) convertView.findViewById(R.id.detailleft);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StationItem entity = mList.get(position);
        holder.tital.setText(entity.getName());
        // Daily and monthly values use the same helper, so their unit text follows the same
        // language check as the yearly values.
        holder.day.setText(powerWithSystem(entity.getGenercapac_D()));
        holder.month.setText(powerWithSystem(entity.getGenercapac_M()));
        holder.adress.setText(entity.getAddress());
        //装机容量
        holder.zjrl.setText(CommonUtil.capacityWithSystemUnit(mContext, entity.getInstCapacity()));
        Log.d("percent", entity.getPercent());
        // Yearly plan and yearly generation are formatted as text for the circle's labels, while
        // the circle's fill comes only from the percent field.
        String total = CommonUtil.powerWithSystemUnit(mContext, entity.getPowerGenPlan_Y(), CommonUtil.isZh(mContext));
        String current = CommonUtil.powerWithSystemUnit(mContext, entity.getGenercapac_Y(), CommonUtil.isZh(mContext));

        // percent must be an integer string: a value such as "45.5", an empty string or null makes
        // parseInt throw NumberFormatException and the row is not bound.
        holder.circleView.init(Integer.parseInt(entity.getPercent()), current, total);

        return convertView;
    }

    /**
     * Wraps powerWithSystemUnit, checking the language on each call, so a language change shows up
     * the next time a row is bound.
     */
    private String powerWithSystem(String powerNum) {
        boolean isZh = CommonUtil.isZh(mContext);
        return CommonUtil.powerWithSystemUnit(mContext, powerNum, isZh);
    }

    class ViewHolder {
        TextView tital;
        TextView zjrl;
        TextView day;
        TextView current;
        TextView total;
        TextView month;
        TextView adress;
        CircularRing circle;
        CircleView circleView;
    }
}
