/*
 * Compound item that inflates view_pager_item into itself and fills its image and label from the
 * icon and text XML attributes.
 */
package com.ht.saae.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ht.saae.R;

public class ViewPagerItem extends LinearLayout{
	public ViewPagerItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Passing this as root attaches the layout, and the returned view is this item.
		View rootView = inflater.inflate(R.layout.view_pager_item, this);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewPagerItem);
		ImageView iv = (ImageView) rootView.findViewById(R.id.iv);
		// With no image given, ic_launcher is used.
		int backgroundId = a.getResourceId(R.styleable.ViewPagerItem_icon, R.drawable.ic_launcher);
		iv.setBackgroundResource(backgroundId);
		
		TextView tv= (TextView) rootView.findViewById(R.id.tv);
		String t = a.getString(R.styleable.ViewPagerItem_text);
		// getString gives null when text is not set, which leaves the label empty.
		tv.setText(t);
		
		// Recycled only after both attributes are read.
		a.recycle();
	}
}
