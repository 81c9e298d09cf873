/*
 * Renders text as a square QR code bitmap with ZXing, using the highest error correction level and
 * UTF-8 encoding at the static width and height.
 */
package com.dalralio.lawyerapp.utils;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QrCodeGenerator {
	
	public static int width = 500;
	public static int height = 500;
	
	private static int margin = 20;
	
	/**
	 * Returns null if ZXing cannot encode the text.
	 */
	public static Bitmap createQrBitmap(String result) {
		
		Bitmap bitmap = null;
		Hashtable<EncodeHintType, Object> mHashtable = new Hashtable<EncodeHintType, Object>();
		mHashtable.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		mHashtable.put(EncodeHintType.CHARACTER_SET, "UTF-8");

		try {
			BitMatrix bitmatrix = new MultiFormatWriter().encode(result,
					BarcodeFormat.QR_CODE, width, height, mHashtable);

			// The pixel sizes come from the matrix rather than the requested width and height, so
			// the pixel array always matches it.
			int scan_width = bitmatrix.getWidth();
			int scan_height = bitmatrix.getHeight();
			int[] pixels = new int[scan_width * scan_height];
			
			for (int y = 0; y < scan_height; y++) {
				for (int x = 0; x < scan_width; x++) {
					boolean b = bitmatrix.get(x, y);
					if (b) {
						// Row-major index: pixel (x, y) sits at y * width + x. Set modules become
						// opaque black and the rest opaque white, so the ARGB_8888 bitmap has no
						// transparent pixels.
						pixels[y * scan_width + x] = 0xFF000000;
					} else {
						pixels[y * scan_width + x] = 0xFFFFFFFF;
					}

				}
			}
			
			 bitmap = Bitmap.createBitmap(scan_width,
					scan_height, Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, scan_width, 0, 0, scan_width,
					scan_height);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		
		return bitmap;
	}

}
