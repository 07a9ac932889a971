/*
 * Static helpers that show a server image in an ImageView through the shared ImageLoader set up in
 * AppContext.onCreate.
 */
package com.obbetia.android.Obbetia;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obbetia.android.Obbetia.constants.URLs;

public class ImageManager {
	/**
	 * imgUrl is a path appended to URLs.SERVER_URL; the overload below adds caller-chosen display
	 * options.
	 */
	public static void Load(String imgUrl, ImageView imageView)
	{
		ImageLoader.getInstance().displayImage(URLs.SERVER_URL + imgUrl, imageView);
	}
	public static void Load(String imgUrl, ImageView imageView, DisplayImageOptions o)
	{
		ImageLoader.getInstance().displayImage(URLs.SERVER_URL + imgUrl, imageView, o);
	}
}
