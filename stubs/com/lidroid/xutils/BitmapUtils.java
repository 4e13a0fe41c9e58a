/*
 * Stand-in for xUtils 2 (com.lidroid.xutils), written for this project because no registry
 * serves that library. Only the members this project calls are here.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images into views. The uri may be http(s) (fetched with HttpURLConnection and kept in a
 * disk cache under the app's cache folder), a local file path or file:// uri, "assets/..." or a
 * content:// uri. Decoding runs on a background thread; the bitmap is shown on the main thread,
 * scaled down to about the view's (or the screen's) size, and kept in a memory cache.
 */
public class BitmapUtils {

    private static LruCache<String, Bitmap> sMemoryCache;
    private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private int count;

        @Override
        public synchronized Thread newThread(Runnable r) {
            Thread t = new Thread(r, "BitmapUtils-" + (++count));
            t.setDaemon(true);
            t.setPriority(Thread.NORM_PRIORITY - 1);
            return t;
        }
    });
    /** The uri each view is waiting for, so a late result for an older request is dropped. */
    private static final Map<View, String> sPending = new WeakHashMap<>();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final File diskCacheDir;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.diskCacheDir = new File(this.context.getCacheDir(), "xBitmapCache");
        synchronized (BitmapUtils.class) {
            if (sMemoryCache == null) {
                int size = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, 32L * 1024 * 1024);
                sMemoryCache = new LruCache<String, Bitmap>(size) {
                    @Override
                    protected int sizeOf(String key, Bitmap value) {
                        return value.getByteCount();
                    }
                };
            }
        }
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null, null);
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig) {
        display(container, uri, displayConfig, null);
    }

    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        display(container, uri, null, callBack);
    }

    public <T extends View> void display(final T container, final String uri, BitmapDisplayConfig displayConfig,
            final BitmapLoadCallBack<T> callBack) {
        if (container == null) {
            return;
        }
        final BitmapDisplayConfig config = displayConfig != null ? displayConfig : new BitmapDisplayConfig();
        if (uri == null || uri.length() == 0) {
            synchronized (sPending) {
                sPending.remove(container);
            }
            fail(container, uri, config, callBack);
            return;
        }
        final int[] size = targetSize(container, config);
        final String memoryKey = uri + "#" + size[0] + "x" + size[1];
        Bitmap cached = sMemoryCache.get(memoryKey);
        if (cached != null && !cached.isRecycled()) {
            synchronized (sPending) {
                sPending.remove(container);
            }
            show(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE, callBack);
            return;
        }
        synchronized (sPending) {
            sPending.put(container, uri);
        }
        if (callBack != null) {
            callBack.onLoadStarted(container, uri, config);
        } else if (config.getLoadingDrawable() != null) {
            setDrawable(container, config.getLoadingDrawable());
        }
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                BitmapLoadFrom[] from = new BitmapLoadFrom[]{BitmapLoadFrom.URI};
                Bitmap bitmap = null;
                try {
                    bitmap = load(uri, size[0], size[1], from);
                } catch (IOException | RuntimeException | OutOfMemoryError e) {
                    bitmap = null;
                }
                if (bitmap != null) {
                    sMemoryCache.put(memoryKey, bitmap);
                }
                final Bitmap result = bitmap;
                final BitmapLoadFrom source = from[0];
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (sPending) {
                            if (!uri.equals(sPending.get(container))) {
                                return;
                            }
                            sPending.remove(container);
                        }
                        if (result != null) {
                            show(container, uri, result, config, source, callBack);
                        } else {
                            fail(container, uri, config, callBack);
                        }
                    }
                });
            }
        });
    }

    private <T extends View> void show(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
            BitmapLoadFrom from, BitmapLoadCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onLoadCompleted(container, uri, bitmap, config, from);
        } else if (container instanceof ImageView) {
            ((ImageView) container).setImageBitmap(bitmap);
        } else {
            container.setBackground(new BitmapDrawable(container.getResources(), bitmap));
        }
    }

    private <T extends View> void fail(T container, String uri, BitmapDisplayConfig config,
            BitmapLoadCallBack<T> callBack) {
        if (callBack != null) {
            callBack.onLoadFailed(container, uri, config.getLoadFailedDrawable());
        } else if (config.getLoadFailedDrawable() != null) {
            setDrawable(container, config.getLoadFailedDrawable());
        }
    }

    private static void setDrawable(View container, Drawable drawable) {
        if (container instanceof ImageView) {
            ((ImageView) container).setImageDrawable(drawable);
        } else {
            container.setBackground(drawable);
        }
    }

    private int[] targetSize(View view, BitmapDisplayConfig config) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int w = config.getMaxWidth() > 0 ? config.getMaxWidth() : view.getWidth();
        int h = config.getMaxHeight() > 0 ? config.getMaxHeight() : view.getHeight();
        if (w <= 0) {
            w = dm.widthPixels;
        }
        if (h <= 0) {
            h = dm.heightPixels;
        }
        return new int[]{Math.max(1, w), Math.max(1, h)};
    }

    /** Runs on a worker thread. */
    private Bitmap load(String uri, int maxW, int maxH, BitmapLoadFrom[] from) throws IOException {
        String lower = uri.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            File cacheFile = new File(diskCacheDir, md5(uri));
            if (cacheFile.isFile() && cacheFile.length() > 0) {
                from[0] = BitmapLoadFrom.DISK_CACHE;
            } else {
                download(uri, cacheFile);
                from[0] = BitmapLoadFrom.URI;
            }
            return decodeFile(cacheFile.getPath(), maxW, maxH);
        }
        from[0] = BitmapLoadFrom.URI;
        if (lower.startsWith("file://")) {
            return decodeFile(Uri.parse(uri).getPath(), maxW, maxH);
        }
        if (uri.startsWith("/")) {
            return decodeFile(uri, maxW, maxH);
        }
        InputStream in;
        if (uri.startsWith("assets/")) {
            in = context.getAssets().open(uri.substring("assets/".length()));
        } else {
            in = context.getContentResolver().openInputStream(Uri.parse(uri));
        }
        if (in == null) {
            return null;
        }
        byte[] data;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            data = out.toByteArray();
        } finally {
            in.close();
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, opts);
        opts.inSampleSize = sampleSize(opts, maxW, maxH);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
    }

    private static Bitmap decodeFile(String path, int maxW, int maxH) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, opts);
        opts.inSampleSize = sampleSize(opts, maxW, maxH);
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, opts);
    }

    private static int sampleSize(BitmapFactory.Options opts, int maxW, int maxH) {
        int sample = 1;
        if (opts.outWidth > 0 && opts.outHeight > 0) {
            while (opts.outWidth / (sample * 2) >= maxW && opts.outHeight / (sample * 2) >= maxH) {
                sample *= 2;
            }
        }
        return sample;
    }

    private static void download(String uri, File target) throws IOException {
        File dir = target.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        File tmp = new File(target.getPath() + ".tmp");
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setInstanceFollowRedirects(true);
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " for " + uri);
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            }
            if (!tmp.renameTo(target)) {
                throw new IOException("cannot move " + tmp + " to " + target);
            }
        } finally {
            conn.disconnect();
            if (tmp.exists()) {
                tmp.delete();
            }
        }
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            return Integer.toHexString(s.hashCode());
        }
    }
}
