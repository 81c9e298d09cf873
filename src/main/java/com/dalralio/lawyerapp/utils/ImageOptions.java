package com.dalralio.lawyerapp.utils;

import com.e.a.b.d_2;
import com.e.a.b.f_2;
import com.e.a.b.c.b_2;

public class ImageOptions {
	
	public static int defaultRadius = 30;

	public static d_2 createOptions(int radius){
		int radiusPixels = radius;
		d_2 options = new f_2().a(radiusPixels).b(radiusPixels)
				.a(true)
				.b(true).a();
		return options;
	}
	
	public static d_2 createRoundedOptions(int radius, int resource){
		d_2 options = new f_2().a(resource).b(resource)
				.a(true)
				.b(true)
				.a(new b_2(radius)).a();
		return options;
	}
	
	/**
	 * Null, empty or the literal "null" become "empty". Values not starting with "http" get the
	 * server prefix. The other parameters are not used.
	 */
	public static String buildImageUrl(String url, int radiusPixels, int width, int height){
		if((url == null)||(url.equals("null"))||(url.length() == 0))
			url = "empty";
		else if(!url.startsWith("http")){
			url = "https://lawyer.example/api/files/" + url;
		}
		return url;
	}
}
