package com.jd.MultiDownload.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jd.download.DownloadFile;
import com.jd.solroza.services.SolrozaOpenAPIException;
import com.jd.util.LogSolroZa;

import java.io.File;

/**
 * 下载Handler
 */
public class DownLoadHandler extends Handler {

    /** 下载开始 */
    public static final int DOWNLOAD_START = 100;

    /** 下载进度更新 */
    public static final int DOWNLOAD_PROGRESS_UPDATE = 101;

    /** 下载完成 */
    public static final int DOWNLOAD_COMPLETE = 102;

    /** 下载异常 */
    public static final int DOWNLOAD_EXCEPTION = 103;

    /**
     * 下载取消
     */
    public static final int DOWNLOAD_CANCEL = 104;

   

    /**
     * 需要下载的文件信息封装类
     */
    public final static String BUNDLE_KEY_DOWNLOADFILE = "BUNDLE_KEY_UPLOADFILE";

    /**
     * 更新进度视图
     */
    public final static String BUNDLE_KEY_PROGRESS_VALUE = "BUNDLE_KEY_PROGRESS_VALUE";

    /**
     * 是否打开
     */
    public final static String BUNDLE_KEY_IS_OPEN = "BUNDLE_KEY_IS_OPEN";

    /**
     * 下载完成后文件路径
     */
    public final static String BUNDLE_KEY_COMPLETE_FILE = "BUNDLE_KEY_COMPLETE_FILE";

    /**
     * 下载异常信息
     */
    public final static String BUNDLE_KEY_EXCEPTION_INFO = "BUNDLE_KEY_EXCEPTION_INFO";

    /**
     * handleMessage, and so every ...InMainThread hook, runs on this looper's thread. That is the
     * main thread only when the main looper is passed.
     */
    public DownLoadHandler(Looper looper) {
        super(looper);
    }

    /**
     * 下载事件接收方法
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Bundle pBundle = msg.getData(); 
        // This cast runs for every message before the switch, whatever msg.what is. So msg.obj
        // must be null or a DownloadFile, or ClassCastException is thrown.
        DownloadFile uFile = (DownloadFile) msg.obj; 

        // Any other what value matches no case and is ignored.
        switch (msg.what) {

            case DOWNLOAD_START:
                onStartInMainThread(msg);
                break;

            case DOWNLOAD_PROGRESS_UPDATE:
                onProcessUpdateInMainThread(msg);
                break;

            case DOWNLOAD_COMPLETE:
                onCompleteInMainThread(msg);
                break;

            case DOWNLOAD_EXCEPTION:
                onExceptionInMainThread(msg);
                break;

            case DOWNLOAD_CANCEL:
                onCanncelInMainThread(msg);
                break;

        }
    }

    /**
     * 下载开始
     * 
     * @param uFile 下载的文件
     */
    public void onStart(DownloadFile uFile) {
        // Runs on the caller's thread and sends no message; it calls the ...InThread hook
        // directly. The ...InMainThread hooks run only for messages sent to this handler. uFile
        // must not be null because its name is logged first.
        LogSolroZa.e("onStart", "" + uFile.downloadName);
        onStartInThread(uFile);
    }

    /**
     * 下载进度更新
     * 
     * @param uFile 下载的文件
     * @param value 下载的进度
     */
    public void onProcessUpdate(DownloadFile uFile, int value) {
        // Unlike the other events, this one is not logged, and uFile is not dereferenced here.
        onProcessUpdateInThread(uFile, value);
    }

    /**
     * 下载完成
     * 
     * @param uFile 下载的文件
     * @param isOpen 打开文件
     * @param tempDownloadFile 下载完成后的文件
     */
    public void onComplete(DownloadFile uFile, boolean isOpen, File tempDownloadFile) {
        // Same contract as onStart: uFile must not be null, and the hook runs on the calling
        // thread.
        LogSolroZa.e("onComplete", "" + uFile.downloadName);
        onCompleteInThread(uFile, isOpen, tempDownloadFile);
    }

    /**
     * 下载异常
     * 
     * @param uFile 下载的文件
     * @param exceptionInfo SolrozaApi异常
     */
    public void onException(DownloadFile uFile, SolrozaOpenAPIException exceptionInfo) {
        // Same contract as onStart. The exception is passed to the hook unchanged.
        LogSolroZa.e("onException", "" + uFile.downloadName);
        onExceptionInThread(uFile, exceptionInfo);
    }
    
    /**
     * 下载取消
     * 
     * @param uFile 下载的文件
     */
    public void onCanncel(DownloadFile uFile) {
        // Same contract as onStart: uFile must not be null.
        LogSolroZa.e("onCanncel", "" + uFile.downloadName);
        onCanncelInThread(uFile);
    }

    /**
     * 下载开始【非主线程】
     * 
     * @param uFile 下载的文件
     */
    public void onStartInThread(DownloadFile uFile) {

    }

    /**
     * 下载进度更新【非主线程】
     * 
     * @param uFile 下载的文件
     * @param progressValue 下载的进度
     */
    public void onProcessUpdateInThread(DownloadFile uFile, int progressValue) {

    }

    /**
     * 下载完成【非主线程】
     * 
     * @param uFile 下载的文件
     * @param isOpen 打开文件
     * @param tempDownloadFile 下载完成后的文件
     */
    public void onCompleteInThread(DownloadFile uFile, boolean isOpen, File tempDownloadFile) {

    }

    /**
     * 下载异常【非主线程】
     * 
     * @param uFile 下载的文件
     * @param exceptionInfo 下载异常信息
     */
    public void onExceptionInThread(DownloadFile uFile, SolrozaOpenAPIException exceptionInfo) {

    }
    
    /**
     * 下载取消【非主线程】
     * 
     * @param uFile 下载的文件
     */
    public void onCanncelInThread(DownloadFile uFile) {

    }

    /**
     * 下载开始【主线程】
     * 
     * @param msg
     */
    public void onStartInMainThread(Message msg) {

    }

    /**
     * 下载进度更新【主线程】
     * 
     * @param msg
     */
    public void onProcessUpdateInMainThread(Message msg) {
    }

    /**
     * 下载完成【主线程】
     * 
     * @param msg
     */
    public void onCompleteInMainThread(Message msg) {

    }

    /**
     * 下载异常【主线程】
     * 
     * @param msg
     */
    public void onExceptionInMainThread(Message msg) {

    }
    
    /**
     * 下载取消【主线程】
     * 
     * @param msg
     */
    public void onCanncelInMainThread(Message msg) {

    }

}
