/*
 * Lays out a flat list of strings as a grid with three labels per row and lets the user pick one
 * of them. getView builds a new row view on every call and records its holder in items; onClick
 * resets every recorded label and marks the tapped one. The selection is kept as the label text in
 * checkValue, which getView uses to restyle a matching label when a row is rebuilt.
 */
package com.ht.saae.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ht.saae.R;

import java.util.ArrayList;
import java.util.List;

public class FilterSingleCheckAdapter extends BaseAdapter implements View.OnClickListener {

    private LayoutInflater mInflater;
    private List<String> mList;

    private List<ViewHolder> items;
    private String checkValue;

    public FilterSingleCheckAdapter(Context context, List<String> list) {
        this.mList = list;
        mInflater = LayoutInflater.from(context);
        this.items = new ArrayList<>();
        this.checkValue = "";
    }

    @Override
    public int getCount() {
        // Number of rows, rounding up: 7 strings give 7/3 = 2 plus 1 for the remainder, so 3 rows;
        // 6 strings give exactly 2 rows; an empty list gives 0.
        return mList.size() / 3 + (mList.size() % 3 > 0 ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // Returns the strings on that row, with the last row possibly shorter: for 7 strings,
        // position 2 gives indices 6 to 7, a single string.
        return mList.subList(position * 3, Math.min(position * 3 + 3, mList.size()));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Building row 0 starts a new pass, so holders from earlier passes are dropped and the
        // list does not grow without limit while scrolling.
        if (position == 0) {
            this.items.clear();
        }

        // convertView is ignored, so every call inflates a new view; each bind starts from the
        // layout's default look.
        ViewHolder holder = new ViewHolder();
        convertView = mInflater.inflate(R.layout.filter_single_check, null);
        holder.views = new ArrayList<>();
        holder.views.add((TextView) convertView.findViewById(R.id.id1));
        holder.views.add((TextView) convertView.findViewById(R.id.id2));
        holder.views.add((TextView) convertView.findViewById(R.id.id3));
        convertView.setTag(holder);

        this.items.add(holder);

        // For 7 strings, position 2 gives the range 6 to 9, clamped to 6 to 7, so only the first
        // of the three labels is filled.
        int maxLength = (position + 1) * 3;
        int minLength = position * 3;
        if (maxLength > mList.size()) {
            maxLength = mList.size();
        }
        for (TextView v : holder.views) {
            // All three labels start hidden, which keeps the unused slots of a short last row
            // invisible without collapsing the layout.
            v.setVisibility(View.INVISIBLE);
        }
        for (int i = minLength; i < maxLength; i++) {
            TextView tv = holder.views.get(i - position * 3);
            tv.setVisibility(View.VISIBLE);
            tv.setText(mList.get(i));
            tv.setOnClickListener(this);

            if (mList.get(i).equals(checkValue)) {
                setViewBackground(tv, true);
            }
        }

        return convertView;
    }

    private void setViewBackground(TextView tv, boolean isCheck) {
        tv.setBackgroundResource(isCheck ? R.drawable.rect_cornor_check : R.drawable.rect_cornor_uncheck);
        tv.setTextColor(isCheck ? Color.WHITE : Color.BLACK);
        tv.postInvalidate();
    }

    @Override
    public void onClick(View v) {
        TextView tv = (TextView) v;
        if (tv != null && tv.getText() != null) {
            for (ViewHolder holder : items) {
                for (TextView view : holder.views) {
                    setViewBackground(view, false);
                }
            }

            setViewBackground(tv, true);
            // The selection is stored as the text, so two equal strings would both be marked when
            // their rows are rebuilt.
            checkValue = tv.getText().toString();
        }
    }

    public String getCheckValue() {
        return checkValue;
    }

    /**
     * Does not restyle any label; the new value shows only when rows are next built by getView.
     */
    public void setCheckValue(String checkValue) {
        this.checkValue = checkValue;
    }

    class ViewHolder {
        List<TextView> views;
    }
}
