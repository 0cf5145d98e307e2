/*
 * Shows a grid of remote pictures whose addresses come from the "mapset" intent extra, split on
 * ';'. The activity registers with ActivityStack in onCreate and leaves it in onDestroy, and
 * ImageLoader fills each grid cell using the shared HTApplication.options.
 */
package com.ht.saae.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ht.saae.HTApplication;
import com.ht.saae.R;
import com.ht.saae.utils.ActivityStack;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 电站图集，extra "mapset" 为以';'分隔的图片地址
 */
public class AlbumActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the push in onCreate, so the shared stack follows this activity's lifecycle.
		ActivityStack.getInstance().popActivity(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityStack.getInstance().pushActivity(this);
		setContentView(R.layout.activity_album);
		findViewById(R.id.title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.title_center)).setText(R.string.photoes);

		// Pieces are trimmed and blank ones dropped, so "a.jpg; ;b.jpg " yields two entries; a
		// missing extra leaves the grid empty.
		List<String> urls = new ArrayList<String>();
		String mapset = getIntent().getStringExtra("mapset");
		if (mapset != null) {
			for (String url : mapset.split(";")) {
				if (!url.trim().isEmpty()) {
					urls.add(url.trim());
				}
			}
		}
		// Fixed cell height of 160 dp in pixels, e.g. 320 px at density 2.
		final int height = (int) (160 * getResources().getDisplayMetrics().density);
		GridView grid = (GridView) findViewById(R.id.photo_grid);
		// Resource id 0 is never inflated because getView builds its own ImageView.
		grid.setAdapter(new ArrayAdapter<String>(this, 0, urls) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused as is, so layout params and crop mode are set only on
				// new cells.
				ImageView iv = (ImageView) convertView;
				if (iv == null) {
					iv = new ImageView(getContext());
					iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				ImageLoader.getInstance().displayImage(getItem(position), iv, HTApplication.options);
				return iv;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only the back button is registered, so any click closes the album.
		finish();
	}
}
