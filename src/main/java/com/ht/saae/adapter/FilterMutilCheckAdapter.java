/*
 * Shows one tappable label per StationItem and keeps the chosen stations in checkValues, which
 * getView reads to style each row and onClick updates. Clicks restyle the tapped label directly
 * instead of refreshing the list. In the default multi-check mode each tap toggles one station, up
 * to six. In single mode a tap clears the selection, resets every tracked row and keeps only the
 * tapped station. Callers read the result with getCheckValues.
 */
package com.ht.saae.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ht.saae.R;
import com.ht.saae.entity.StationItem;
import com.ht.saae.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class FilterMutilCheckAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater mInflater;
    private Context mContext;
    private List<StationItem> mList;

    /**
     * Holds every holder this adapter has inflated, so single mode can reset the look of all of
     * those rows, not only the tapped one.
     */
    private List<ViewHolder> items;
    /**
     * Selected stations in tap order; contains and remove match by StationItem.equals, so an equal
     * but different instance counts as selected.
     */
    private ArrayList<StationItem> checkValues;
    /**
     * Starts true; changing it leaves checkValues as is.
     */
    private boolean mutilCheck;

    public FilterMutilCheckAdapter(Context context, List<StationItem> list) {
        this.mContext = context;
        this.mList = list;
        mInflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        this.checkValues = new ArrayList<>();

        this.mutilCheck = true;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    public boolean getMutilCheck() {
        return this.mutilCheck;
    }

    /**
     * Switching from multi to single keeps any existing selections until the next tap, which
     * clears them.
     */
    public void setMutilCheck(boolean mutilCheck) {
        this.mutilCheck = mutilCheck;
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
        // A row is inflated only when the list offers no recycled one, and its holder is appended
        // to items then, so items holds one holder per row view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.filter_mutil_check, null);
            holder.id1 = (TextView) convertView.findViewById(R.id.id1);
            // Every label shares this adapter as its listener, and onClick finds its station
            // through the tag set below.
            holder.id1.setOnClickListener(this);
            convertView.setTag(holder);
            this.items.add(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StationItem value = mList.get(position);
        // A recycled row may still show another station's look, so both states are styled here.
        if (checkValues.contains(value)) {
            holder.id1.setBackgroundResource(R.drawable.rect_cornor_check);
            holder.id1.setTextColor(Color.WHITE);
        } else {
            holder.id1.setBackgroundResource(R.drawable.rect_cornor_uncheck);
            holder.id1.setTextColor(Color.BLACK);
        }
        holder.id1.setText(value.getName());
        // The tag is reset on every bind, so a recycled label reports the station it now shows
        // rather than the one it was inflated for.
        holder.id1.setTag(value);

        return convertView;
    }

    @Override
    public void onClick(View v) {
        TextView tv = (TextView) v;
        StationItem item = (StationItem) tv.getTag();
        if (tv != null && tv.getText() != null) {
            // Single mode: all tracked rows are reset to unchecked before the tapped label is
            // marked, so at most one label looks checked and checkValues holds exactly one item.
            if (!mutilCheck) {
                checkValues.clear();
                for (ViewHolder holder : items) {
                    if (holder.id1 != null) {
                        holder.id1.setBackgroundResource(R.drawable.rect_cornor_uncheck);
                        holder.id1.setTextColor(Color.BLACK);
                    }
                }

                tv.setTextColor(Color.WHITE);
                tv.setBackgroundResource(R.drawable.rect_cornor_check);
                checkValues.add(item);
                ToastUtil.TextToast(mContext, tv.getText().toString(), Toast.LENGTH_SHORT);
            } else {
                // The removal test comes before the cap test, so a selected station can still be
                // deselected when six are chosen.
                if (checkValues.contains(item)) {
                    checkValues.remove(item);
                    tv.setBackgroundResource(R.drawable.rect_cornor_uncheck);
                    tv.setTextColor(Color.BLACK);
                } else if (checkValues.size() >= 6) {
                    ToastUtil.TextToast(mContext, mContext.getString(R.string.msg_max_choice_length), Toast.LENGTH_SHORT);
                } else {
                    checkValues.add(item);
                    tv.setBackgroundResource(R.drawable.rect_cornor_check);
                    tv.setTextColor(Color.WHITE);
                }
            }
        }
    }

    /**
     * Returns the live list rather than a copy, so changes the caller makes alter what the adapter
     * shows as checked.
     */
    public ArrayList<StationItem> getCheckValues() {
        return checkValues;
    }

    class ViewHolder {
        TextView id1;
    }
}
