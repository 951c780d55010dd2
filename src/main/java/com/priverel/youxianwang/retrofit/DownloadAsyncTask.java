/*
 * Downloads one or more URLs over HTTP GET into a destination directory and reports each stage to
 * an OnLoadLisenter on the main thread. execute checks external storage, calls onBeforeLoad, then
 * queues one LoadTask per URL on a single-thread executor, so files download one after another in
 * argument order. Each LoadTask posts onLoadStart, per-chunk onLoading progress, then
 * onLoadComplete or onLoadError through a main-looper Handler. The task with the last index also
 * posts onLoadAfter. Progress values travel to the main thread in LoadingProgress snapshots.
 */
package com.priverel.youxianwang.retrofit;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class DownloadAsyncTask {
    private String dstDir;
    private OnLoadLisenter l;
    /**
     * One worker thread is shared by all tasks of this instance, so queued LoadTasks run strictly
     * in submission order; that order is what lets the last index mark the end of the batch.
     */
    private Executor mExecutor;
    /**
     * Bound to the main looper, so every listener callback posted from the worker thread runs on
     * the UI thread.
     */
    private Handler mHandler;

    public DownloadAsyncTask(String dstDir, OnLoadLisenter l) {
        this.dstDir = dstDir;
        this.l = l;
        mExecutor = Executors.newSingleThreadExecutor();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Throws for zero URLs and substitutes a no-op listener for null. When external storage is not
     * mounted it reports an error with index -1 and queues nothing, so neither onBeforeLoad nor
     * onLoadAfter is called.
     */
    public void execute(String... url) {
        if(url.length <= 0){
            throw new RuntimeException("请输入文件网址");
        }
        if(l == null){
            l = new SimpleLoadingLisenter();
        }
        if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            l.onLoadError("您的手机内存不足,无法下载", -1);
        }else{
            l.onBeforeLoad();
            for(int i=0; i<url.length; i++){
                // taskIndex is the URL's position and taskCount the batch size; for example, three
                // URLs give indexes 0, 1 and 2, and only index 2 triggers onLoadAfter.
                mExecutor.execute(new LoadTask(url[i], dstDir, i, url.length));
            }
        }

    }

    class LoadTask implements Runnable{
        private String url;
        private String dstDir;
        private int taskIndex;
        private int taskCount;
        public LoadTask(String url, String dstDir, int taskIndex, int taskCount){
            this.url = url;
            this.dstDir = dstDir;
            this.taskIndex = taskIndex;
            this.taskCount = taskCount;
        }
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    l.onLoadStart(taskIndex);
                }
            });

            HttpURLConnection httpConn = null;
            BufferedInputStream bis = null;
            OutputStream ouput = null;
            try {
                httpConn = (HttpURLConnection) new URL(url).openConnection();
                httpConn.setDoInput(true);
                httpConn.setRequestMethod("GET");
                httpConn.connect();
                // Any status other than 200 writes no file and is reported as an error.
                if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK){
                    bis = new BufferedInputStream(httpConn.getInputStream());

                    // Takes the text after the last separator character, which is '/' on Android;
                    // for example, .../files/app.apk is saved as app.apk in dstDir, and
                    // FileOutputStream overwrites any file of that name.
                    String fileName = url.substring(url.lastIndexOf(File.separatorChar) + 1);

                    final File file = new File(dstDir, fileName);

                    ouput = new FileOutputStream(file);

                    byte[] bty = new byte[1024];
                    int len ;
                    long curSize = 0;
                    // getContentLength returns -1 when the length is unknown; the progress then
                    // stays 0.
                    long totalSize = httpConn.getContentLength();

                    while ((len = bis.read(bty)) != -1) {
                        ouput.write(bty, 0, len);
                        curSize += len ;
                        // A fraction from 0 to 1; for example, 512 of 2048 bytes gives 0.25. Each
                        // read of up to 1024 bytes posts one update.
                        final float progress = totalSize > 0 ? curSize * 1.0f / totalSize : 0;
                        // A fresh snapshot per chunk, so a callback that runs later on the main
                        // thread sees the counts of that chunk rather than later ones.
                        final LoadingProgress loadProgress = new LoadingProgress(progress, curSize, totalSize);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                l.onLoading(loadProgress.progress, loadProgress.curLength, loadProgress.totalLength, taskIndex);
                            }
                        });
                    }
                    ouput.flush();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            l.onLoadComplete(file, taskIndex);
                        }
                    });
                } else {
                    throw new IOException(httpConn.getResponseCode() + " " + httpConn.getResponseMessage());
                }
            } catch (final Exception e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        l.onLoadError(e.getMessage(), taskIndex);
                    }
                });
            }finally {
                try {
                    if(ouput != null){
                        ouput.close();
                    }
                    if(bis != null){
                        bis.close();
                    }
                    if(httpConn != null){
                        httpConn.disconnect();
                    }
                    // Reached after both success and failure of this task. With the single-thread
                    // executor the last index is also the last task to run, so its onLoadAfter
                    // post is queued behind the callbacks of every earlier task.
                    if(taskIndex == taskCount - 1){
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                l.onLoadAfter();
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Per batch, onBeforeLoad comes first. Each task then gets onLoadStart, zero or more onLoading
     * calls, then onLoadComplete or onLoadError. onLoadAfter comes after the last task; taskIndex
     * ties each call to its URL.
     */
    public interface OnLoadLisenter{
        void onBeforeLoad();
        void onLoadStart(int taskIndex);
        void onLoading(float progress, long curLength, long totalLength, int taskIndex);
        void onLoadComplete(File file, int taskIndex);
        void onLoadError(String msg, int taskIndex);
        void onLoadAfter();
    }

    class LoadingProgress{
        float progress;
        long curLength;
        long totalLength;

        LoadingProgress(float progress, long curLength, long totalLength){
            this.progress = progress;
            this.curLength = curLength;
            this.totalLength = totalLength;
        }
    }

    /**
     * No-op listener that execute uses when none was supplied, so the tasks can call the listener
     * without null checks.
     */
    public class SimpleLoadingLisenter implements OnLoadLisenter{

        @Override
        public void onBeforeLoad() {

        }

        @Override
        public void onLoadStart(int taskIndex) {

        }

        @Override
        public void onLoading(float progress, long curLength, long totalLength, int taskIndex) {

        }

        @Override
        public void onLoadComplete(File file, int taskIndex) {

        }

        @Override
        public void onLoadError(String msg, int taskIndex) {

        }

        @Override
        public void onLoadAfter() {

        }
    }
}
