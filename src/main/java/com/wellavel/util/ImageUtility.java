/*
 * Builds display bitmaps in two ways. createThumb scales an image so its shorter side reaches a
 * target size, using resizeBitmap for the aspect-preserving scale, then centre-crops it to a
 * square. createBitmap decodes a file or byte array at a power-of-two sample size chosen from the
 * requested bounds. Both then rotate the result by an EXIF orientation code, recycling the
 * pre-rotation bitmap when a rotated copy replaces it.
 */
package com.wellavel.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

public class ImageUtility {

	/**
	 * Same as the three-argument form with orientation 0, which matches no case in the rotation
	 * switch, so no rotation is applied.
	 */
	public static Bitmap createThumb(Bitmap bitmap, int size) {
		return createThumb(bitmap, size, 0);
	}
	
	public static Bitmap createThumb(Bitmap bitmap, int size, int orientation) {
		// resize so at least one dimension is the target size, but the other dimension is proportionately larger
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int sizeNew = 0;
		if (width > height) {
			// Scales the longer side so the shorter side would reach size: a 400x300 image with
			// size 100 gives ceil(400 * 100 / 300) = 134.
			sizeNew = (int)Math.ceil((double)width * ((double)size / (double)height));
		} else {
			sizeNew = (int)Math.ceil((double)height * ((double)size / (double)width) );
		}

		// Both bounds are sizeNew; resizeBitmap fits the longer side to it, so for 400x300 the
		// result is 134 wide and (int)(134 / 400 * 300) = 100 high.
		Bitmap bitmapNew = resizeBitmap(bitmap, sizeNew, sizeNew);

		// crop to square
		width = bitmapNew.getWidth();
		height = bitmapNew.getHeight();
		// Takes a centred size-by-size square; in the example above x = (134 - 100) / 2 = 17 and y
		// = 0.
		if (width > size || height > size) {
			int x = 0;
			int y = 0;
			if (width > size) {
				x = (int)((double)(width - size) / 2.0);
			}
			if (height > size) {
				y = (int)((double)(height - size) / 2.0);
			}
			bitmapNew = Bitmap.createBitmap(bitmapNew, x, y, size, size);
		}

		Matrix matrix = null;
		Bitmap bitmapRotated = null;
		// Cases follow ExifInterface orientation codes; any value without a case, including 0 from
		// the two-argument overload, leaves the image unrotated.
		switch(orientation) {
			case ExifInterface.ORIENTATION_NORMAL : // 1
				break;
			case ExifInterface.ORIENTATION_ROTATE_90 : // 6
				matrix = new Matrix();
		        matrix.postRotate(90);
		        // The filter flag smooths the rotated pixels, and the unrotated bitmap is recycled
		        // only after its rotated copy exists.
		        bitmapRotated = Bitmap.createBitmap(bitmapNew, 0, 0, bitmapNew.getWidth(), bitmapNew.getHeight(), matrix, true);
            	bitmapNew.recycle();
            	bitmapNew = bitmapRotated;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180 : // 3
				matrix = new Matrix();
		        matrix.postRotate(180);
		        bitmapRotated = Bitmap.createBitmap(bitmapNew, 0, 0, bitmapNew.getWidth(), bitmapNew.getHeight(), matrix, true);
            	bitmapNew.recycle();
            	bitmapNew = bitmapRotated;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270 : // 8
				matrix = new Matrix();
		        matrix.postRotate(270);
		        bitmapRotated = Bitmap.createBitmap(bitmapNew, 0, 0, bitmapNew.getWidth(), bitmapNew.getHeight(), matrix, true);
            	bitmapNew.recycle();
            	bitmapNew = bitmapRotated;
				break;
		}

		return bitmapNew;
	}
	
	public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
		int widthNew = bitmap.getWidth();
		int heightNew = bitmap.getHeight();

		// adjust a new height and width to support the new constraints
		float ratio1 = widthNew / heightNew;
		float ratio2 = width / height;
		// Fits the longer side to its bound and keeps the aspect ratio: for a 300x600 image with
		// bounds 100x100, widthNew = (int)(100 / 600 * 300) = 50 and heightNew = 100.
		if (widthNew >= heightNew) {
			heightNew = (int)((float)width / (float)widthNew * heightNew);
			widthNew = width;
		} else {
			widthNew = (int)((float)height / (float)heightNew * widthNew);
			heightNew = height;
		}

		// resize image to the new width and height
        float scaleWidth = ((float) widthNew) / (float) bitmap.getWidth();
        float scaleHeight = ((float) heightNew) / (float) bitmap.getHeight();
        // The scale factors map the original size onto the computed one, and createBitmap applies
        // them to the whole source with filtering; this method does not recycle the source.
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
		Bitmap bitmapNew = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

	    return bitmapNew;
	}
	
	/**
	 * Delegates with orientation 0, which matches no rotation case.
	 */
	public static Bitmap createBitmap(String filename, byte[] byteArray, int width, int height) {
		return createBitmap(filename, byteArray, width, height, 0);
	}
	public static Bitmap createBitmap(String filename, byte[] byteArray, int width, int height, int orientation) {
		Bitmap bitmap = null;
		int sampleSize = 2; // half size
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass only reads bounds: outWidth and outHeight are filled and no pixels are
		// allocated; the file is used whenever filename is non-null, else byteArray.
		options.inJustDecodeBounds = true;
		if (filename != null) {
			bitmap = BitmapFactory.decodeFile(filename, options);
		} else {
			bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
		}
		// Doubles the sample size while the image divided by it still covers both bounds, setting
		// inSampleSize before each test, so the first size that falls short is the one kept: a
		// 4000x3000 image with bounds 800x600 tests 2 and 4, which fit, then 8 (500x375), which
		// does not, and decodes at 8.
		while (true) {
			options.inSampleSize = sampleSize;
			if (options.outWidth / sampleSize >= width && options.outHeight / sampleSize >= height) {
				sampleSize *= 2;
			} else {
				break;
			}
		}
		options.inJustDecodeBounds = false;
		// A 4 KB scratch buffer for the decoder.
		options.inTempStorage = new byte[4096];
		if (bitmap != null) { 
			bitmap.recycle();
		}
		// The second pass decodes the pixels from the same source at the chosen sample size.
		if (filename != null) {
			Log.d(ImageUtility.class.getName(), "sampleSize " + sampleSize);
			bitmap = BitmapFactory.decodeFile(filename, options);
		} else {
			bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
		}
		
		Matrix matrix = null;
		Bitmap bitmapRotated = null;
		// Same rotation as in createThumb: each rotated copy replaces the decoded bitmap, which is
		// then recycled.
		switch (orientation) {
		case ExifInterface.ORIENTATION_NORMAL: // 1
			break;
		case ExifInterface.ORIENTATION_ROTATE_90: // 6
			matrix = new Matrix();
			matrix.postRotate(90);
			bitmapRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			bitmap.recycle();
			bitmap = bitmapRotated;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180: // 3
			matrix = new Matrix();
			matrix.postRotate(180);
			bitmapRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			bitmap.recycle();
			bitmap = bitmapRotated;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270: // 8
			matrix = new Matrix();
			matrix.postRotate(270);
			bitmapRotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
			bitmap.recycle();
			bitmap = bitmapRotated;
			break;
		}

		return bitmap;
	}
}
