/*
 * Shows an image fetched from a URL, caching it on disk under a name derived from the URL and
 * decoding it through the shared BitmapCache. loadImage and loadImageFromFile use the disk copy
 * when it exists. Otherwise they download it with the file name part of the URL re-encoded and no
 * cookies sent. loadImageAsync always downloads again, keeps the URL apart from the '+'
 * replacement, and sends the ReaderSession cookie store. Each download runs in a Runnable handed
 * to TaskRunner. Its result is posted to handler, so decoding and setImageBitmap happen on the
 * thread that created the view.
 */
package com.free.hot.os.android.ui.uicontrols;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import com.free.hot.filetype.FileStorage;
import com.free.hot.os.android.reader.loader.ReaderSession;
import com.free.hot.os.android.net.recharge.Base64Codec;

public class WebImageView extends ImageView
{

    /**
     * Created with the view, so posted Runnables run on the Looper of the thread that created it.
     */
    private Handler handler = new Handler();
    /**
     * The density applied to decoded bitmaps, where 0 leaves the decoded density unchanged. Each
     * load call overwrites it, so the latest call's value applies to any decode still pending.
     */
    private int density = 0;

    public WebImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public WebImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebImageView(Context context) {
        super(context);
    }
    
    public static File getCacheFile(Context ctx, String url) {
      File f = null;
      try {
        // Base64 output can contain '/', which is replaced by '_' so the encoded URL forms a
        // single file name; any failure returns null.
        f = FileStorage.getCacheFile(new String(Base64Codec.encode(url.getBytes())).replace('/', '_'));
      } catch (Exception e) {
        
      } catch (Error e) {
        
      }
      return f;
    }
    
    public void setIsADBook(boolean isadb) {
    }
    
    public void loadImage(final String url, int densityPx)
    {        
        // With a null file, loadImageFromFile does nothing.
        File file = getCacheFile(getContext(), url);

        try {
            loadImageFromFile(url, file, densityPx);
        } catch (Exception e) {
            
        } catch (Error e) {}
        
    }

    public void loadImageAsync(final String url, int densityPx)
    {  
        this.density = densityPx;
        final File file = getCacheFile(getContext(), url);
        // Without a cache file there is nowhere to write the download.
        if (file == null)
            return;
        
        try {
            TaskRunner.getInstance().execute(new Runnable() {

                public void run() {
                    try {
                        // true keeps the URL as given and sends the session cookies.
                        final boolean loaded = downloadFile(url, file, true);

                        handler.post(new Runnable() {

                            public void run() {
                                // The image is set only when the download succeeded and the file
                                // decoded.
                                Bitmap b = decodeBitmap(file.getAbsolutePath());
                                if (loaded && b != null) {
                                    setImageBitmap(b);
                                }
                            }
                        });

                    } catch (Exception e) {
                    }

                }
            });
        } catch (Exception e) {
        } catch (Error e) {}
        
    }
    
    public void loadImageFromFile(final String url, final File file, int densityPx) {
        
        this.density = densityPx;
        
        if (file != null) {
            final File parentFile = file.getParentFile();
            // Creates the cache directory before any download writes into it.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }
            // A cached file is decoded at once on the calling thread, and no request is made.
            if (file.exists()) {
                final Bitmap b = decodeBitmap(file.getAbsolutePath());
                if (b != null)
                    setImageBitmap(b);
            } else {
                TaskRunner.getInstance().execute(new Runnable() {

                    public void run() {
                        try {
                            // false re-encodes the file name part of the URL and sends no cookies.
                            final boolean loaded = downloadFile(url, file, false);
                               
                            handler.post(new Runnable() {

                                public void run() {
                                    Bitmap b = decodeBitmap(file.getAbsolutePath());
                                    if (loaded && b != null) {
                                        setImageBitmap(b);
                                    }
                                }
                            });               
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }
    }
    
    private Bitmap decodeBitmap(String path) {
        // BitmapCache keys by file path, so repeated loads of one URL share one Bitmap, and
        // setDensity below changes that shared instance.
        Bitmap b = BitmapCache.getInstance().loadBitmap(path);
        
        if (b != null && density > 0) {

            try {
                b.setDensity(density);
            } catch (Exception e) {
            } catch (Error e) {}
            
        }
        
        return b;
    }

    /**
     * Writes the response body to toFile and returns true only if the whole stream was copied; a
     * failure partway deletes the partial file.
     */
    public static boolean downloadFile(String url, File toFile, boolean redirect) {
        boolean result = false;
        InputStream is = null;
        FileOutputStream fos = null;

        int lastSep = url.lastIndexOf('/');        
        String path = url.substring(0, lastSep + 1);
        String filename = url.substring(lastSep + 1);
        // Only the name is encoded; a query after it keeps its '?', '=' and '&' separators.
        int query = filename.indexOf('?');
        filename = query < 0 ? URLEncoder.encode(filename)
                : URLEncoder.encode(filename.substring(0, query)) + filename.substring(query);
        
        if (!redirect)
            url = path + filename;
        
        // URLEncoder writes spaces as '+', and this turns every '+' in the whole URL, query
        // included, into %20; it also runs for redirect URLs.
        url = url.replaceAll("\\+", "%20");

        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            //add cookie
            if (redirect) {
                // Redirect downloads share the session's cookies.
                httpClient.setCookieStore(ReaderSession.getCookieStore());
            }

            HttpGet httpGet = new HttpGet(url);
            HttpResponse httpResponse = httpClient.execute(httpGet);
            
            HttpEntity httpEntity = httpResponse.getEntity();
            is = httpEntity.getContent();

            fos = new FileOutputStream(toFile);
            int read;
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream.
            byte[] buffer = new byte[4096];

            while ((read = is.read(buffer)) != -1) {
              fos.write(buffer, 0, read);
            }

            // Reached only after the full copy; any exception or error leaves result false.
            result = true;

        } catch (Exception e) {
        } catch (Error e) {} finally {

            try {
                if (is != null)
                    is.close();

                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }
        }

        // If the failure came before the output stream was opened, any existing file at toFile is
        // left in place.
        if (!result && fos != null)
            toFile.delete();

        return result;
    }
}
