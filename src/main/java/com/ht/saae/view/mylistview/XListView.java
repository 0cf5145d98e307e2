/*
 * A ListView with a pull-down-to-refresh header at position 0 and a tap-to-load-more footer.
 * Pulling grows the header content's height by a damped amount. Releasing past mHeaderHeight
 * enters the refreshing state, parks the header at that height and calls onRefresh; otherwise the
 * header collapses. The listener must call stopRefresh when done, since pulls are ignored while
 * mRefreshing is set. setHeaderHeight is the single place that sizes the header and updates its
 * hint and arrow.
 */
package com.ht.saae.view.mylistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ht.saae.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新ListView，头部为position 0
 */
public class XListView extends ListView {
	/**
	 * Finger travel is divided by this: a 90 px pull grows the header by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f; // 下拉阻尼

	private View mHeaderContent, mHeaderArrow, mFooterContent;
	private TextView mHeaderHint, mHeaderTime;
	/**
	 * Release threshold of 60 dp in pixels, for example 120 px at density 2.
	 */
	private int mHeaderHeight;
	/**
	 * -1 means no previous touch position is known.
	 */
	private float mLastY = -1;
	private boolean mRefreshing = false;
	private IXListViewListener mListViewListener;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, null);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		mHeaderTime.setText(now());
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		setHeaderHeight(0);
		// The header is added as not selectable, so data rows start at adapter position 1.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListViewListener != null) {
					mListViewListener.onLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	// 是否显示“查看更多”
	public void setPullLoadEnable(boolean enable) {
		// Only the footer's content is hidden; the footer view itself stays in the list.
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	// 刷新结束，隐藏头部
	public void stopRefresh() {
		// Does nothing if no refresh is running, so repeated calls change nothing.
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderTime.setText(now());
			setHeaderHeight(0);
		}
	}

	private String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Negative heights from an upward drag clamp to 0.
		lp.height = Math.max(height, 0);
		mHeaderContent.setLayoutParams(lp);
		// Hint priority: loading while refreshing, else ready once past the threshold, else
		// normal; the arrow flips 180 degrees past the threshold.
		int hint = R.string.xlistview_header_hint_normal;
		if (mRefreshing) {
			hint = R.string.xlistview_header_hint_loading;
		} else if (height > mHeaderHeight) {
			hint = R.string.xlistview_header_hint_ready;
		}
		mHeaderHint.setText(hint);
		mHeaderArrow.setVisibility(mRefreshing ? View.INVISIBLE : View.VISIBLE);
		mHeaderArrow.setRotation(height > mHeaderHeight ? 180 : 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A move with no recorded position starts from the current one, giving a delta of 0.
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			int visible = mHeaderContent.getLayoutParams().height;
			// Pulls apply only while not refreshing and with the header row at the top, and only
			// when the header is already open or the finger moves down; an upward drag can
			// therefore shrink an open header.
			if (!mRefreshing && getFirstVisiblePosition() == 0 && (visible > 0 || deltaY > 0)) {
				// 下拉显示头部
				setHeaderHeight((int) (visible + deltaY / OFFSET_RADIO));
				// Keeps the header row pinned at the top as it grows.
				setSelection(0);
			}
			break;
		// Any action other than DOWN and MOVE, such as UP or CANCEL, ends the gesture.
		default:
			mLastY = -1;
			if (!mRefreshing && mHeaderContent.getLayoutParams().height > 0) {
				if (mHeaderContent.getLayoutParams().height > mHeaderHeight) {
					// 松开刷新
					mRefreshing = true;
					setHeaderHeight(mHeaderHeight);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
			}
			break;
		}
		// The list still handles the event as usual after the header logic.
		return super.onTouchEvent(ev);
	}

	public interface IXListViewListener {
		public void onRefresh();

		public void onLoadMore();
	}
}
