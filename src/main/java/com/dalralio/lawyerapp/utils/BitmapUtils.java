/*
 * Most public methods are aliases that forward to one of a few workers: decodeFile,
 * decodeSampledBitmap, roundCorners and the private save. Decoding goes through BitmapFactory, and
 * the save variants differ only in format and quality.
 */
package com.dalralio.lawyerapp.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片解码、缩放、圆角与保存。解码或保存失败都返回 null。
 */
public class BitmapUtils {

	/**
	 * new File throws NullPointerException on a null path, unlike decodeFile, which returns null.
	 */
	public static File toFile(String path) {
		return new File(path);
	}

	public static Bitmap decodeFile(String path) {
		// BitmapFactory.decodeFile also returns null for a missing or undecodable file, so callers
		// see the same result in both cases.
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	public static Bitmap loadBitmap(String path) {
		return decodeFile(path);
	}

	public static Bitmap decodeBytes(byte[] data) {
		return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * 按宽度解码：先按 2 的幂采样到不小于 width，再等比缩到 width；本来就不宽于 width 的原样返回。
	 */
	public static Bitmap decodeSampledBitmap(String path, int width) {
		if (path == null || width <= 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// This bounds-only pass reads the size into options without allocating pixels, so the
		// sample size can be chosen before the full decode.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0) {
			return null;
		}
		int sample = 1;
		// Doubles sample while halving once more still leaves at least width. For a 1000-pixel
		// image and width 300, 1000/2=500 passes and 1000/4=250 fails, so sample is 2.
		while (options.outWidth / (sample * 2) >= width) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		// An image already at or under width skips scaling, so it is never enlarged.
		if (bitmap == null || bitmap.getWidth() <= width) {
			return bitmap;
		}
		// Keeps the aspect ratio with integer math: a 500x333 decode scaled to 300 gets height
		// 333*300/500 = 199, with the fraction dropped.
		return scaleBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth());
	}

	public static Bitmap decodeSampledBitmap(String path, float width) {
		// The float is truncated, so 299.9 asks for 299, and anything below 1 becomes 0 and
		// returns null.
		return decodeSampledBitmap(path, (int) width);
	}

	public static Bitmap decodeScaledFile(String path, int width) {
		return decodeSampledBitmap(path, width);
	}

	public static Bitmap loadScaledBitmap(String path, int width) {
		return decodeSampledBitmap(path, width);
	}

	public static Bitmap loadScaledImage(String path, int width) {
		return decodeSampledBitmap(path, width);
	}

	public static Bitmap loadBitmap(String path, int width) {
		return decodeSampledBitmap(path, width);
	}

	public static Bitmap loadBitmap(String path, float width) {
		return decodeSampledBitmap(path, (int) width);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** 顺时针旋转 degrees 度 */
	public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The new bitmap is sized to hold the rotated image, so 90 or 270 degrees swaps width and
		// height.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** 四角切成半径 radius 像素的圆角，角外透明 */
	public static Bitmap roundCorners(Bitmap bitmap, int radius) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
		// SRC_IN keeps bitmap pixels only where the rounded rectangle was drawn, which leaves the
		// corners transparent. The rectangle therefore has to be drawn first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	public static Bitmap roundBitmap(Bitmap bitmap, int radius) {
		return roundCorners(bitmap, radius);
	}

	/** 把视图当前的样子画成图片；还没量出大小的视图返回 null */
	public static Bitmap captureView(View view) {
		// A view that has not been laid out has zero size, and Bitmap.createBitmap rejects a zero
		// size.
		if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** 以 JPEG、质量 quality 存到 dir/name（目录不存在时先建），覆盖同名文件 */
	public static File compressToFile(Bitmap bitmap, int quality, String dir, String name) {
		return save(bitmap, Bitmap.CompressFormat.JPEG, quality, dir, name);
	}

	public static File compressAndSave(Bitmap bitmap, int quality, String dir, String name) {
		return compressToFile(bitmap, quality, dir, name);
	}

	public static File compressBitmap(Bitmap bitmap, int quality, String dir, String name) {
		return compressToFile(bitmap, quality, dir, name);
	}

	public static File saveBitmap(Bitmap bitmap, int quality, String dir, String name) {
		return compressToFile(bitmap, quality, dir, name);
	}

	public static File saveCompressedImage(Bitmap bitmap, int quality, String dir, String name) {
		return compressToFile(bitmap, quality, dir, name);
	}

	public static File compressImage(File file, int quality, String dir, String name) {
		// Decodes the whole file without sampling before saving, so a large photo is loaded at
		// full size.
		return file == null ? null : compressToFile(decodeFile(file.getPath()), quality, dir, name);
	}

	/** 以 PNG 存到 dir/name，保留透明 */
	public static File saveBitmapToFile(Bitmap bitmap, String dir, String name) {
		// PNG is lossless, so the quality of 100 has no effect on the output.
		return save(bitmap, Bitmap.CompressFormat.PNG, 100, dir, name);
	}

	private static File save(Bitmap bitmap, Bitmap.CompressFormat format, int quality, String dir, String name) {
		if (bitmap == null) {
			return null;
		}
		File folder = new File(dir);
		// An existing directory passes; a failed mkdirs returns null before any file is opened.
		if (!folder.exists() && !folder.mkdirs()) {
			return null;
		}
		File file = new File(folder, name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// When compress fails, the file the stream created stays on disk.
			if (!bitmap.compress(format, quality, out)) {
				return null;
			}
			out.flush();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The finally block runs even after the return inside try, so the stream is closed on
			// every path; a failure while closing is ignored.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
