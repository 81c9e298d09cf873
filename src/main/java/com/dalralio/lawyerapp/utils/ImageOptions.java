/*
 * Builds Universal Image Loader display options that show one placeholder resource while loading,
 * for empty URIs and on failure, with memory and disk caching and optional rounded corners. It
 * also resolves image paths to URLs.
 */
package com.dalralio.lawyerapp.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ImageOptions {
	
	public static int defaultRadius = 30;

	public static DisplayImageOptions createOptions(int imageRes){
		return new DisplayImageOptions.Builder().showImageOnLoading(imageRes).showImageForEmptyUri(imageRes).showImageOnFail(imageRes)
				.cacheInMemory(true)
				.cacheOnDisk(true).build();
	}
	
	public static DisplayImageOptions createRoundedOptions(int radius, int resource){
		return new DisplayImageOptions.Builder().showImageOnLoading(resource).showImageForEmptyUri(resource).showImageOnFail(resource)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(radius)).build();
	}
	
	public static String buildImageUrl(String url, int radiusPixels, int width, int height){
		// Null, empty or the literal text "null" become "empty". Any other value not starting with
		// http, such as "a.png", is prefixed with a fixed file-server base; full http or https
		// URLs pass through unchanged.
		if((url == null)||(url.equals("null"))||(url.length() == 0))
			url = "empty";
		else if(!url.startsWith("http")){
			url = "https://lawyer.example/api/files/" + url;
		}
		return url;
	}
}
