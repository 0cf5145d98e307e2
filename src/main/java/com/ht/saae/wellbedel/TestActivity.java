/*
 * Screen scaffolding plus a grid-style single-choice filter adapter. onCreate inflates the test1
 * layout and looks up a CircleView, and onClick logs a word for each of four period buttons by
 * view id. FilterSingleCheckAdapter splits a flat list of strings into rows of up to three and can
 * collapse to the first row. It tracks one checked value, which later getView calls paint as
 * selected. Rows are built only inside notifyDataSetChanged, so the adapter reports zero rows
 * until that method or toggleExpandable has been called.
 */
package com.ht.saae.wellbedel;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ht.saae.R;
import com.ht.saae.utils.ToastUtil;
import com.ht.saae.view.CircleView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TestActivity extends Activity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test1);

        CircleView circleView = (CircleView) findViewById(R.id.circle_view);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_daily:
                Log.d("testActivity", "日");
                break;

            case R.id.btn_monthly:
                Log.d("testActivity", "月");
                break;
            case R.id.btn_yearly:
                Log.d("testActivity", "年");
                break;

            case R.id.btn_total:
                Log.d("testActivity", "总计");
                break;
            default:
                break;
        }
    }




    /**
     * 单选筛选项，每行三个
     */
    class FilterSingleCheckAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * True shows every item; false limits the rows to the first three items.
         */
        private boolean isExpandable = true;

        private Context mContext;
        private LayoutInflater mInflater;
        private List<String> mList;
        private List<List<String>> listViewData;
        /**
         * Every holder ever created, so onClick can clear the highlight on all cells, not only
         * those in the clicked row.
         */
        private List<ViewHolder> items;

        /**
         * Text of the last clicked cell; starts empty and is compared with each cell's text in
         * getView.
         */
        private String checkValue;

        public FilterSingleCheckAdapter(Context context, List<String> list) {
            mContext = context;
            mList = list;
            mInflater = LayoutInflater.from(mContext);
            listViewData = new LinkedList<List<String>>();
            items = new ArrayList<ViewHolder>();
            checkValue = "";
        }

        public void toggleExpandable() {
            isExpandable = !isExpandable;
            notifyDataSetChanged();
        }

        /**
         * Rebuilds rows of three: seven items give rows of 3, 3 and 1 when expanded, and one row
         * of items 0 to 2 when collapsed. Lists of two or fewer items are never cut.
         */
        private void generateData () {
            listViewData.clear();
            int size = mList.size();
            if (!isExpandable && size > 2) {
                size = 3;
            }
            for (int i = 0; i < size; ++ i) {
                if (i % 3 == 0) {  // 创建一行
                    listViewData.add(new ArrayList<String>(3));
                }
                listViewData.get(i / 3).add(mList.get(i));
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // Rows are regenerated before the views refresh, so getCount and getItem see the new
            // grouping.
            generateData();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return listViewData.size();
        }

        @Override
        public Object getItem(int position) {
            return listViewData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.filter_single_check, null);
                holder.id1 = (TextView) convertView.findViewById(R.id.id1);
                holder.id2 = (TextView) convertView.findViewById(R.id.id2);
                holder.id3 = (TextView) convertView.findViewById(R.id.id3);

                convertView.setTag(holder);
                // Recorded once per inflated row view; recycled views reuse their holder and are
                // not added again.
                items.add(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            List<String> list = listViewData.get(position);
            int size = list.size();
            // All three cells start hidden, keeping their space, so a recycled row does not keep
            // cells from a longer row; only the cells this row has are then shown.
            holder.id1.setVisibility(View.INVISIBLE);
            holder.id2.setVisibility(View.INVISIBLE);
            holder.id3.setVisibility(View.INVISIBLE);
            if (size > 0) {
                holder.id1.setText(list.get(0));
                // Every cell whose text equals checkValue is marked, so duplicate texts are all
                // marked.
                holder.id1.setBackgroundResource(list.get(0).equals(checkValue) ? R.drawable.rect_cornor_check : R.drawable.rect_cornor_uncheck);
                holder.id1.setOnClickListener(this);
                holder.id1.setVisibility(View.VISIBLE);
            }
            if (size > 1) {
                holder.id2.setText(list.get(1));
                holder.id2.setBackgroundResource(list.get(1).equals(checkValue) ? R.drawable.rect_cornor_check : R.drawable.rect_cornor_uncheck);
                holder.id2.setOnClickListener(this);
                holder.id2.setVisibility(View.VISIBLE);
            }
            if (size > 2) {
                holder.id3.setText(list.get(2));
                holder.id3.setBackgroundResource(list.get(2).equals(checkValue) ? R.drawable.rect_cornor_check : R.drawable.rect_cornor_uncheck);
                holder.id3.setOnClickListener(this);
                holder.id3.setVisibility(View.VISIBLE);
            }

            return convertView;
        }

        @Override
        public void onClick(View v) {
            TextView tv = ((TextView)v);
            // Nothing changes when the view or its text is null.
            if (tv == null || tv.getText() == null) {
                return;
            }

            // Clears all known cells before marking the clicked one, since the previous selection
            // may be in another row.
            for (ViewHolder vh : items) {
                if (vh.id1 != null) {
                    vh.id1.setBackgroundResource(R.drawable.rect_cornor_uncheck);
                }
                if (vh.id2 != null) {
                    vh.id2.setBackgroundResource(R.drawable.rect_cornor_uncheck);
                }
                if (vh.id3 != null) {
                    vh.id3.setBackgroundResource(R.drawable.rect_cornor_uncheck);
                }
            }
            tv.setBackgroundResource(R.drawable.rect_cornor_check);
            // Stored so rows bound later by getView show the same selection.
            checkValue = tv.getText().toString();

            ToastUtil.TextToast(mContext, tv.getText().toString(), Toast.LENGTH_SHORT);
        }

        class ViewHolder {
            TextView id1;
            TextView id2;
            TextView id3;
        }

        /**
         * Returns the text of the selected cell, or an empty string if no cell has been clicked.
         */
        public String getCheckValue() {
            return checkValue;
        }
    }

}
