/*
 * Loads bitmaps by URL through two cache levels: a map of weak references in memory and a disk
 * cache keyed by the URL's hash. If neither level has the image, it downloads it on one background
 * thread. startDownload runs on the caller's thread. It checks the caches, adds the request to a
 * download already pending for the same URL, or queues a new task to DownloadHandler. The handler
 * writes the response body into the disk cache and stores its byte count in shared preferences. It
 * then decodes the bitmap and posts a DeliverTask that calls the task's callbacks through
 * mainHandler. init must run before startDownload, because it sets the context, the download
 * handler and the group list.
 */
package com.minofen.appbasemodule.image;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.minofen.appbasemodule.R;
import com.minofen.appbasemodule.securety.HashUtil;
import com.minofen.appbasemodule.storage.dir.AppDir;
import com.minofen.appbasemodule.storage.file.FileUtils;
import com.minofen.appbasemodule.utils.ZALog;
import com.minofen.appbasemodule.utils.StringUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * ImageDownloader 内存和文件 2级缓存
 */
public class ImageDownloader {

    /**
     * Created lazily by getInstance without locking.
     */
    private static ImageDownloader instance;
    /**
     * Set only by the first init call; later calls see it non-null and return early.
     */
    Context context;
    // 内存缓存，使用弱引用
    private Map<String, WeakReference<Bitmap>> memoryCache;

    // 文件缓存的路径以及文件缓存大小
    private String cacheDir;
    /**
     * Upper limit in bytes passed to DiskCache.open, set to 10 * 1024 * 1024 = 10,485,760.
     */
    private int cacheSize;

    // 文件缓存的句柄
    private DiskCache diskCache;

    // 主要用于下载这个的线程
    private HandlerThread downloadThread;
    /**
     * Bound to downloadThread's looper, so queued downloads are handled one at a time in the order
     * they were sent.
     */
    private DownloadHandler downloadHandler;
    /**
     * Built in the constructor, so it posts to the looper of the thread that first calls
     * getInstance, and callbacks run on that thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * init sets both this and groupCounter to 1.
     */
    private int currentGroup;
    private int groupCounter;

    // 离开不需要显示的组
    private List<Integer> removedGroups;

    // 结点，用来维护下载
    private class DownloadTask {
        public String url;
        /**
         * The callbacks and tokens lists run in parallel: DeliverTask passes the token at index i
         * to the callback at index i, so they must always be appended together.
         */
        public List<ImageCallback> callbacks = new ArrayList<ImageDownloader.ImageCallback>();
        public List<Object> tokens = new ArrayList<Object>();
        public int group;
        /**
         * elapsedRealtime when the task was queued; removeExpiredTasks drops the task once 60
         * seconds have passed, so later requests start a fresh download instead of joining it.
         */
        public long timestamp;
    }

    /**
     * Keyed by the URL hash. An entry means a download is queued or running, and new requests for
     * that URL join it. All access goes through methods synchronized on this instance.
     */
    private Map<String, DownloadTask> pendingTasks = new HashMap<String, DownloadTask>();

    // 保存文件大小
    private void saveLength(String hashkey, int len) {
        // save to sp
        SharedPreferences sp = context.getSharedPreferences("download_image_length", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(hashkey, len);
        // commit writes synchronously on the calling thread, which is the download thread for
        // every use in this class.
        editor.commit();
    }

    // 读取保存的文件长度
    private int getSavedLength(String hashkey) {
        SharedPreferences sp = context.getSharedPreferences("download_image_length", Context.MODE_PRIVATE);
        // Returns 0 when no length was stored, so loadFromCache treats any stored entry without a
        // recorded length as a mismatch unless its readable size is also 0.
        return sp.getInt(hashkey, 0);
    }

    // 加入正在操作的task
    private synchronized void addPendingTask(String key, DownloadTask task) {
        pendingTasks.put(key, task);
    }

    // 清空pending的task
    private synchronized void clearPendingTasks() {
        pendingTasks.clear();
    }

    // 刪除正在操作的task
    private synchronized void removePendingTask(String key) {
        pendingTasks.remove(key);
    }

    // 移除过期的下载
    private synchronized void removeExpiredTasks() {
        // Keys are collected first and removed after the loop, because removing from a HashMap
        // while iterating its keySet throws ConcurrentModificationException.
        List<String> list = new ArrayList<String>();

        Long currentTs = SystemClock.elapsedRealtime();

        for (String key : pendingTasks.keySet()) {
            DownloadTask task = pendingTasks.get(key);
            Long downloadTime = task.timestamp;
            // Example: a task queued at 5,000 ms and checked at 65,000 ms gives 60,000 >= 60,000,
            // so it expires.
            if ((currentTs - downloadTime) >= 60 * 1000) {
                list.add(key);
            }
        }

        for (String hash : list) {
            pendingTasks.remove(hash);
        }
    }

    // 假设当前操作正在等待中，直接加入回调
    private boolean addCallbackIfPending(String key, ImageCallback callback, Object objToken) {
        // The lookup and the append happen under the same lock that addPendingTask and
        // removePendingTask use, so a task found here is still registered while the callback is
        // added.
        synchronized (this) {
            DownloadTask curTask = pendingTasks.get(key);
            if (curTask != null) {
                curTask.callbacks.add(callback);
                curTask.tokens.add(objToken);
                return true;
            }

            return false;
        }
    }

    public static ImageDownloader getInstance() {
        if (instance == null) {
            instance = new ImageDownloader();
        }

        return instance;
    }

    private ImageDownloader() {
        // 什么也不做
    }

    public void init(Context theContext) {
        // Only the first context is kept, and the download thread is started only once.
        if (context != null) {
            return;
        }

        context = theContext;
        clearPendingTasks();

        // 下载线程，只有这一个
        downloadThread = new HandlerThread("image_download_thread");
        downloadThread.start();
        downloadHandler = new DownloadHandler(downloadThread.getLooper());

        removedGroups = new ArrayList<Integer>();

        // groupCounter ends at 1 and currentGroup takes that value.
        groupCounter = 0;
        groupCounter++;
        currentGroup = groupCounter;
    }

    // lazy初始化sdcard句柄
    private void initDiskCache() {
        // 已经初始化过了，直接返回
        if (diskCache != null) {
            // Every later step runs again on each call while diskCache is still null, including
            // clearing the memory map and retrying the open.
            return;
        }

        // 计算使用的最大缓存
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        final int cacheMemory = maxMemory / 8;

        // 创建内存缓存
        memoryCache = memoryCache == null
                ? Collections.synchronizedMap(new HashMap<String, WeakReference<Bitmap>>()) : memoryCache;
        // The existing map is reused but emptied.
        memoryCache.clear();

        // 设置大小
        cacheSize = 1024 * 1024 * 10; // 缓存10M的图片
        cacheDir = AppDir.getCacheDir();

        Log.d("ImageDownload", "default cache dir = " + cacheDir);

        try {
            // On IOException diskCache stays null, the toast below is shown, and the next call
            // retries.
            diskCache = DiskCache.open(new File(cacheDir), StringUtils.getAppVersion(context), 1, cacheSize);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 无法创建sdcard的缓存
        if (diskCache == null) {
            // Shown on each call where the disk cache could not be opened.
            Toast.makeText(context, context.getString(R.string.ZALSToCacheFailed), Toast.LENGTH_LONG)
                    .show();
        }
    }

    // 从缓存中加载图片
    private Bitmap loadFromCache(String hashkey) {
        initDiskCache();

        // sdcard空间不够，直接返回失败
        if (diskCache == null) {
            // Without a disk cache even the memory map is not consulted, and callers get null.
            return null;
        }

        Bitmap bitmap = null;

        // 首先从内存中查找
        WeakReference<Bitmap> weakRef = memoryCache.get(hashkey);

        // 尝试从弱引用获取
        if (weakRef != null) {
            bitmap = weakRef.get();

            // 弱引用以及被回收了
            if (bitmap == null) {
                // A cleared weak reference leaves a stale map entry, so it is dropped.
                memoryCache.remove(hashkey);
            }
        }

        // 弱引用的bitmap被回收了，引用没有回收
        if (bitmap != null && bitmap.isRecycled()) {
            // The bitmap object still exists but its pixels were freed, so it cannot be drawn and
            // is treated as missing.
            memoryCache.remove(hashkey);
            bitmap = null;
        }

        // 内存中没有，从文件中去读取
        if (bitmap == null) {
            InputStream is = null;
            DiskCache.Snapshot snapshot = null;
            // -1 marks that no readable data was found; the length check below then fails.
            int dataSize = -1;

            try {
                snapshot = diskCache.get(hashkey);
                if (snapshot != null) {
                    is = snapshot.getInputStream(0);
                    if (is != null) {
                        // 不考虑图片的质量，将其修改为RGB_565
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // RGB_565 stores 2 bytes per pixel instead of the default 4, halving
                        // decoded memory at the cost of alpha and color depth.
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;

                        try {
                            // available() on the snapshot stream serves as the stored entry's size
                            // for the comparison with the recorded download length.
                            dataSize = is.available();

                            bitmap = BitmapFactory.decodeStream(is, null, opts);
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // 将bitmap保存到内存中
            if (bitmap != null) {
                weakRef = new WeakReference<Bitmap>(bitmap);
                memoryCache.put(hashkey, weakRef);
            }

            // 验证长度是否一致，当之前的内容删除了，但是文件本身还在，只能认为失败了。或者当文件不能读取。但是即使是不完整的文件，
            // 解码不一定失败，比如JPG文件截断也可以解码
            int savedLength = getSavedLength(hashkey);
            // Example: a download that recorded 20,480 bytes and reads back 20,480 returns its
            // bitmap. A read of 12,000, or -1 when there is no entry, removes the key from both
            // caches and returns null even if decoding succeeded.
            if (dataSize == -1 || dataSize != savedLength) {
                memoryCache.remove(hashkey);

                try {
                    diskCache.remove(hashkey);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                ZALog.d("ImageDownload", "failed to getimager from cache, datasize = " + dataSize
                        + " local size = " + savedLength + " hash key =" + " " + hashkey);
                return null;
            } else {
                ZALog.d("ImageDownload", "getimager from cache success, datasize = " + dataSize
                        + " hash key = " + hashkey);
            }
        }

        return bitmap;
    }

    // 回调
    public interface ImageCallback {
        void onImageLoaded(String url, boolean success, Bitmap bitmap, Object objTag);
    }

    // 缓存图片
    public void startDownload(int group, String url, Object objTag, ImageCallback callback) {
        initDiskCache();

        if (callback == null) {
            // Thrown as an Error, not an Exception, so ordinary catch (Exception) blocks do not
            // catch it.
            throw new Error("callback must be set");
        }

        // url为空或者没有文件缓存，直接返回
        if (StringUtils.isEmpty(url) || diskCache == null) {
            // Returns without calling the callback, so the caller gets no notification on this
            // path.
            ZALog.d("ImageDownload", "startDownloadImage - error = " + url + " disk cache = " + diskCache);
            return;
        }

        // 移除过期的下载
        removeExpiredTasks();

        // The same URL always maps to the same key, which is shared by the pending map, both
        // caches and the saved length.
        String hashkey = hashKey(url);

        // 假设已经正在下载,直接下载返回
        if (addCallbackIfPending(hashkey, callback, objTag)) {
            ZALog.d("ImageDownload", "already downloading image url = " + url);
            return;
        }

        // 下载任务
        ZALog.d("ImageDownload", "start download image url = " + url);

        // 再次从缓存中查找，刚好已经有图片了,直接返回
        Bitmap bitmap = loadFromCache(hashkey);
        if (bitmap != null) {
            // 因为没有进入下载逻辑，所以这里需要删除pendingTask
            removePendingTask(hashkey);

            List<ImageCallback> callbackList = new ArrayList<ImageDownloader.ImageCallback>();
            callbackList.add(callback);

            List<Object> tokenList = new ArrayList<Object>();
            tokenList.add(objTag);
            // Even a cache hit is delivered through mainHandler, so the callback runs later on
            // that looper and never from inside startDownload.
            DeliverTask task = new DeliverTask(group, url, true, bitmap, callbackList, tokenList);
            mainHandler.post(task);

            return;
        }

        // 开始下载
        DownloadTask curTask = new DownloadTask();
        curTask.url = url;
        curTask.callbacks.add(callback);
        curTask.tokens.add(objTag);
        curTask.group = group;
        // Registering before sending the message means a request arriving while this one is queued
        // joins it.
        curTask.timestamp = SystemClock.elapsedRealtime();

        // 加入正在处理的任务
        addPendingTask(hashkey, curTask);

        // 99 is the only message code handleMessage acts on.
        Message msg = downloadHandler.obtainMessage(99);
        msg.obj = curTask;
        msg.sendToTarget();
    }

    // 下载的handler
    class DownloadHandler extends Handler {
        public DownloadHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 下载
            if (msg.what == 99) {
                DownloadTask task = (DownloadTask) msg.obj;
                String hashkey = hashKey(task.url);

                // 再次从缓存查找
                Bitmap bitmap = loadFromCache(hashkey);
                if (bitmap != null) {
                    // 因为没有进入下载逻辑，所以这里需要删除pendingTask
                    removePendingTask(hashkey);

                    DeliverTask deliveTask = new DeliverTask(task.group, task.url, true, bitmap,
                            task.callbacks, task.tokens);
                    mainHandler.post(deliveTask);

                    return;
                }

                DiskCache.Editor editor = null;

                try {
                    // If edit returns null, nothing is written, and the read below decides
                    // success.
                    editor = diskCache.edit(hashkey);
                    if (editor != null) {
                        OutputStream os = editor.newOutputStream(0);
                        // The entry is committed only when the whole body was read without an
                        // IOException; otherwise the partial write is aborted.
                        if (downloadToStream(task.url, hashkey, os)) {
                            editor.commit();
                        } else {
                            editor.abort();
                        }

                        os.close();
                    }

                    // 这个后台线程刷新日志
                    diskCache.flush();

                    // 每次下载完之后，标记一下缓存文件
                    File file = new File(cacheDir + File.separator + hashkey + "." + "0");
                    // Entry index 0 of this key is stored as "<hashkey>.0" inside cacheDir.
                    FileUtils.markFile(file);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    // 直接忽略
                    e.printStackTrace();
                    ZALog.d("ImageDownload", "get a exception while downloading image");
                }

                // 下载结束，删除pendingTask
                removePendingTask(hashkey);

                // 从缓存中加载出来
                try {
                    // The pending entry is already gone here, so a request arriving now starts a
                    // new task or hits the memory cache instead of joining this delivery.
                    DiskCache.Snapshot snapshot = diskCache.get(hashkey);
                    if (snapshot != null) {
                        InputStream snapshotStream = snapshot.getInputStream(0);
                        try {
                            // Decoded with the default config and without the length check that
                            // loadFromCache applies.
                            bitmap = BitmapFactory.decodeStream(snapshotStream);
                        } finally {
                            if (snapshotStream != null) {
                                snapshotStream.close();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // 图片下载成功
                if (bitmap != null) {
                    // 添加内存缓存
                    memoryCache.put(hashkey, new WeakReference<Bitmap>(bitmap));

                    // 下载成功
                    DeliverTask deliveTask = new DeliverTask(task.group, task.url, true, bitmap,
                            task.callbacks, task.tokens);
                    mainHandler.post(deliveTask);
                } else {
                    DeliverTask deliveTask = new DeliverTask(task.group, task.url, false, null,
                            task.callbacks, task.tokens);
                    // A failed download still reaches every callback, with success false and a
                    // null bitmap.
                    mainHandler.post(deliveTask);
                }
            }
        }
    }

    /**
     * 下载文件到一个输出流里面
     *
     * @param url         url
     * @param hashkey     hashkey
     * @param outputSteam outputSteam
     * @return 是否下载成功
     */
    private boolean downloadToStream(String url, String hashkey, OutputStream outputSteam) {
        URLConnection conn = null;
        InputStream readStream = null;
        BufferedOutputStream output = null;
        // Becomes false only when an IOException is caught.
        boolean ret = true;

        // 初始化长度
        saveLength(hashkey, 0);

        // The length was reset to 0 first, so after a failed read any stored data fails
        // loadFromCache's length check.
        try {
            // 打开链接
            URL connectUrl = new URL(url);
            conn = connectUrl.openConnection();

            // 30秒超时
            conn.setConnectTimeout(30000);
            // Each timeout is 30 s, covering the connect and each individual read, not the whole
            // transfer.
            conn.setReadTimeout(30000);

            // 获取数据
            readStream = conn.getInputStream();
            // Closing this wrapper in finally also closes the editor's stream it wraps, flushing
            // the buffered bytes.
            output = new BufferedOutputStream(outputSteam);

            int len;
            byte[] buffer = new byte[1024];
            int dataLen = 0;

            // 下载并保存数据
            while ((len = readStream.read(buffer)) != -1) {
                output.write(buffer, 0, len);
                // Example: reads of 1024, 1024 and 512 bytes record 2,560 as the length.
                dataLen += len;
            }

            // 保存长度，用于读取时候的校验
            saveLength(hashkey, dataLen);
        } catch (IOException e) {
            e.printStackTrace();
            ret = false;
        } finally {
            // Only HTTP connections are disconnected; other URLConnection types are left as they
            // are.
            if (conn != null && conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
            try {
                if (output != null) {
                    output.close();
                }

                if (readStream != null) {
                    readStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    // 主线程回派任务
    private class DeliverTask implements Runnable {
        String url;
        Bitmap bitmap;
        boolean success;
        List<ImageCallback> callbacks;
        List<Object> tokens;
        int group;

        public DeliverTask(int group, String url, boolean success, Bitmap bitmap,
                           List<ImageCallback> callbacks, List<Object> tokens) {
            this.url = url;
            this.success = success;
            this.callbacks = callbacks;
            this.bitmap = bitmap;
            this.tokens = tokens;
            this.group = group;
        }

        @Override
        public void run() {

            boolean isRemoved = false;

            // Callbacks are suppressed when this task's group appears anywhere in removedGroups.
            for (Integer i : removedGroups) {
                if (i.equals(group)) {
                    isRemoved = true;
                }
            }

            if (isRemoved) {
                ZALog.d("ImageDownload",
                        "image download, the group of this item is removed = " + group);
            } else {
                if (callbacks == null) {
                    return;
                }

                // Callbacks run in registration order, each with its matching token.
                for (int i = 0; i < callbacks.size(); ++i) {
                    ImageCallback callback = callbacks.get(i);
                    Object objTag = tokens.get(i);
                    callback.onImageLoaded(url, success, bitmap, objTag);
                }
            }
        }

    }

    // 用url的MD5作为缓存key
    private String hashKey(String url) {
        // The URL's MD5 hash, via HashUtil.
        return HashUtil.hash(url, HashUtil.HashType.MD5.toString());
    }
}
