/*
 * Picks a bitmap decode sample size from the image bounds in options: computeSampleSize rounds the
 * value that computeInitialSampleSize derives.
 */
package com.jd.solroza.dmv.ui;

import android.graphics.BitmapFactory;

/**
 * 解码缩略图时的采样率
 */
public class LoadBitAsynk {

	/**
	 * 按边长下限与像素数上限算出inSampleSize(不大于8时取2的幂，否则取8的倍数)
	 *
	 * @param minSideLength 边长下限，-1为不限
	 * @param maxNumOfPixels 像素数上限，-1为不限
	 */
	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			// Example: an initial 5 doubles through 1, 2, 4 to 8, while an initial 12 gives
			// (12+7)/8*8 = 16.
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		// For a 4000x3000 image with a cap of 1,000,000 pixels, sqrt(12) is about 3.46, which
		// rounds up to 4.
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128
				: (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		// The pixel cap wins when the side limit would allow less scaling than the cap needs.
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if (maxNumOfPixels == -1 && minSideLength == -1) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}
}
