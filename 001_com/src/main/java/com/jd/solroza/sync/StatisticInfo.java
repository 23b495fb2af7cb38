/*
 * Counts photos and videos one at a time under the instance lock, and clear resets both counts
 * together. clone returns a shallow copy of the two counts at that moment.
 */
package com.jd.solroza.sync;

/**
 * 一次自动备份中上传的照片数与视频数
 */
public class StatisticInfo implements Cloneable {

	private int photos = 0;
	private int videos = 0;

	public int getPhotos() {
		return photos;
	}

	public int getVideos() {
		return videos;
	}

	public synchronized void addPhotos() {
		photos++;
	}

	public synchronized void addVideos() {
		videos++;
	}

	public synchronized void clear() {
		photos = 0;
		videos = 0;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
