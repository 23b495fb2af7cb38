/*
 * Holds storage usage as longs: sizes per content category plus total and used space, each reading
 * 0 until set.
 */
package com.obnotro.bean3;

public class UsedSize implements BaseBean {
    private long docSize;
    private long audioSize;
    private long picSize;
    private long videoSize;
    private long otherSize;
    /**
     * Total and used space are stored as given. Nothing here sums the category sizes into
     * usedSpace or checks usedSpace against totalSpace. Any remaining space, for example 100 minus
     * 40 giving 60, is left to callers.
     */
    private long totalSpace;
    private long usedSpace;

    public long getAudioSize() {
        return audioSize;
    }

    public void setAudioSize(long audioSize) {
        this.audioSize = audioSize;
    }

    public long getDocSize() {
        return docSize;
    }

    public void setDocSize(long docSize) {
        this.docSize = docSize;
    }

    public long getOtherSize() {
        return otherSize;
    }

    public void setOtherSize(long otherSize) {
        this.otherSize = otherSize;
    }

    public long getPicSize() {
        return picSize;
    }

    public void setPicSize(long picSize) {
        this.picSize = picSize;
    }

    public long getTotalSpace() {
        return totalSpace;
    }

    public void setTotalSpace(long totalSpace) {
        this.totalSpace = totalSpace;
    }

    public long getUsedSpace() {
        return usedSpace;
    }

    public void setUsedSpace(long usedSpace) {
        this.usedSpace = usedSpace;
    }

    public long getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(long videoSize) {
        this.videoSize = videoSize;
    }
}
