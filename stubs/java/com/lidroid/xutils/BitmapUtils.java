// Stand-in for xUtils (com.lidroid.xutils): loads an image URL into an ImageView in the background, with placeholders and memory/disk caches.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class BitmapUtils {

    private static final int TIMEOUT_MS = 15000;

    /** Shared by all instances: about 4 MB of decoded bitmaps. */
    private static final LruCache<String, Bitmap> MEMORY_CACHE = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return Math.max(1, value.getByteCount());
        }
    };

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "xutils-bitmap");
            thread.setDaemon(true);
            return thread;
        }
    });

    /** The URL each view should show last; a late answer for an older URL is dropped (recycled list rows). */
    private static final Map<ImageView, String> PENDING = new WeakHashMap<ImageView, String>();

    private final File diskCacheDir;
    private int loadingImage;
    private int loadFailedImage;
    private boolean memoryCacheEnabled = true;
    private boolean diskCacheEnabled = true;

    public BitmapUtils(Context context) {
        diskCacheDir = new File(context.getCacheDir(), "xBitmapCache");
    }

    /**
     * The config methods here return void, whereas in xUtils they return the BitmapUtils itself so
     * that calls can be chained.
     */
    public void configDefaultLoadingImage(int resId) {
        loadingImage = resId;
    }

    public void configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
    }

    public void configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
    }

    public void configDiskCacheEnabled(boolean enabled) {
        diskCacheEnabled = enabled;
    }

    /** Call on the main thread. */
    public void display(final ImageView imageView, final String url) {
        if (TextUtils.isEmpty(url)) {
            PENDING.remove(imageView);
            showFailed(imageView);
            return;
        }
        Bitmap cached = memoryCacheEnabled ? MEMORY_CACHE.get(url) : null;
        if (cached != null) {
            PENDING.remove(imageView);
            imageView.setImageBitmap(cached);
            return;
        }
        PENDING.put(imageView, url);
        if (loadingImage != 0) {
            imageView.setImageResource(loadingImage);
        }
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap loaded = null;
                try {
                    loaded = load(url);
                } catch (Exception e) {
                    android.util.Log.w("BitmapUtils", "load failed: " + url + " " + e);
                }
                final Bitmap bitmap = loaded;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(PENDING.get(imageView))) {
                            return;
                        }
                        PENDING.remove(imageView);
                        if (bitmap == null) {
                            showFailed(imageView);
                        } else {
                            if (memoryCacheEnabled) {
                                MEMORY_CACHE.put(url, bitmap);
                            }
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private void showFailed(ImageView imageView) {
        if (loadFailedImage != 0) {
            imageView.setImageResource(loadFailedImage);
        }
    }

    private Bitmap load(String url) throws Exception {
        File file = diskCacheEnabled ? new File(diskCacheDir, sha1(url)) : null;
        byte[] data = null;
        if (file != null && file.isFile()) {
            data = Files.readAllBytes(file.toPath());
        }
        if (data == null) {
            data = download(url);
            // The disk cache here has no size limit and never evicts files, whereas xUtils keeps
            // its disk cache in a size-bounded LRU store.
            if (file != null && (diskCacheDir.isDirectory() || diskCacheDir.mkdirs())) {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            }
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private static byte[] download(String url) throws Exception {
        URLConnection conn = new URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            if (conn instanceof HttpURLConnection) {
                int code = ((HttpURLConnection) conn).getResponseCode();
                if (code < 200 || code > 299) {
                    throw new java.io.IOException("HTTP " + code + " for " + url);
                }
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    bytes.write(buf, 0, n);
                }
                return bytes.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        }
    }

    private static String sha1(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
