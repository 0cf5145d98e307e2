/*
 * Builds a five-page ViewPager that wraps around, so swiping past either end silently jumps to an
 * inner page. initViewPager inflates five copies of one item layout, fills the values list,
 * installs the adapter and listener, and starts on page 1. On each selection, PageChanged picks
 * the label for that position and writes it into the TextView of the page that will stay shown.
 * When the selected page is an end page, it then jumps there without animation.
 */
package com.ht.saae.wellbedel;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ht.saae.R;

import java.util.ArrayList;
import java.util.List;

public class Test1Activity extends Activity {

    /**
     * Labels shown in the pages; read by index in onPageSelected.
     */
    private List<String> values;

    private List<View> mListViews;

    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_view_pager);
        initViewPager();
    }


    private void initViewPager() {
        mListViews = new ArrayList<View>();
        values = new ArrayList<String>();

        mViewPager = (ViewPager) findViewById(R.id.viewPager);

        values.add("零");
        values.add("壹");
        values.add("贰");
        values.add("叁");
        values.add("肆");

        View itemView1 = LayoutInflater.from(this).inflate(R.layout.test_view_pager_item, null);

        View itemView2 = LayoutInflater.from(this).inflate(R.layout.test_view_pager_item, null);

        View itemView3 = LayoutInflater.from(this).inflate(R.layout.test_view_pager_item, null);

        View itemView4 = LayoutInflater.from(this).inflate(R.layout.test_view_pager_item, null);

        View itemView5 = LayoutInflater.from(this).inflate(R.layout.test_view_pager_item, null);

        mListViews.add(itemView1);
        mListViews.add(itemView2);
        mListViews.add(itemView3);

        mListViews.add(itemView4);
        mListViews.add(itemView5);


        mViewPager.setAdapter(new MyPagerAdapter());
        mViewPager.setOnPageChangeListener(new PageChanged());


        // Starts at page 1, the first inner page, so page 0 can be reached by swiping back.
        mViewPager.setCurrentItem(1, false);
    }

    class MyPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View v = mListViews.get(position % mListViews.size());
            container.removeView(v);

        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are the pre-inflated views, so the view itself is returned as the page key and
            // matched by isViewFromObject.
            container.addView(mListViews.get(position));

            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    class PageChanged implements ViewPager.OnPageChangeListener {

        public final String TAG = PageChanged.class.getSimpleName();

        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int position) {

            String curValue;
            // End pages show the opposite end's label: position 0 takes the last value and the
            // last position takes values[0]. Inner positions are shifted by one, so position 2
            // shows values[1].
            if (position == 0) {
                curValue = values.get(values.size() - 1);

                Log.d(TAG, values.get(values.size() - 1));

            } else if (position == mListViews.size() - 1) {
                curValue = values.get(0);

                Log.d(TAG, values.get(0));

            } else {
                curValue = values.get(position - 1);

                Log.d(TAG, values.get(position - 1));
            }

            int innerPage = position;
            // With five views, position 0 maps to inner page 3 and position 4 maps to page 1;
            // inner positions map to themselves.
            if (position == 0) {
                innerPage = mListViews.size() - 2;

            } else if (position == mListViews.size() -1) {
                innerPage = 1;
            }


            // The label goes into the page being kept, so after the jump the visible page already
            // shows it.
            TextView tv1 = (TextView) mListViews.get(innerPage).findViewById(R.id.tv);
            tv1.setText(curValue);

            // The silent jump can fire onPageSelected again for the inner page. There, innerPage
            // equals position, so it does not jump again.
            if (position != innerPage) {
                mViewPager.setCurrentItem(innerPage, false);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }
}
