/*
 * Application subclass that, when the process starts, stores itself as a static singleton,
 * initializes the Baidu map SDK with the application context, opens the database through DBHelper,
 * and configures the global image loader together with the display options that screens share.
 */
package com.ht.saae;

import android.app.Application;

import com.baidu.mapapi.SDKInitializer;
import com.ht.saae.constant.Constant;
import com.ht.saae.db.DBHelper;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;

public class HTApplication extends Application {

	private static final String tag = HTApplication.class.getSimpleName();

	/**
	 * Stays null until onCreate runs, so getInstance() returns null before the application is
	 * created.
	 */
	private static HTApplication mInstance = null;

	/**
	 * Set only by initImageLoader. It shows the same default drawable while loading, for an empty
	 * URI and on failure, and caches each image in memory and on disc.
	 */
	public static DisplayImageOptions options;
	// 是否首次使用程序 初始值为true
	public static boolean isFirst = true;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned first, so getInstance() returns this instance during the SDK, database and
		// image loader setup that follows.
		mInstance = this;

		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		// 初始化数据库句柄
		DBHelper.createOrOpeanData(this);

		// 初始化imageloader
		initImageLoader();
	}

	public static HTApplication getInstance() {
		return mInstance;
	}

	/**
	 * Loader threads run two steps below normal priority. The disc cache in Constant.IMAGES_FOLDER
	 * has no size limit and names files by MD5. LIFO order loads the most recently requested image
	 * first.
	 */
	public void initImageLoader() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				this).threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCache(new UnlimitedDiscCache(new File(Constant.IMAGES_FOLDER)))
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();

		// Must run before any ImageLoader display call, because the loader takes its cache and
		// thread settings only from this configuration.
		ImageLoader.getInstance().init(config);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.tj_default)
				.showImageForEmptyUri(R.drawable.tj_default)
				.showImageOnFail(R.drawable.tj_default).cacheInMemory(true)
				.cacheOnDisc(true).cacheOnDisc(true)
				.considerExifParams(true).displayer(new SimpleBitmapDisplayer())
				.build();
	}
}
