/*
 * Holds process-wide static state for the reading flow, along with the helpers that work on it.
 * The static fields cache the current Wo book, the He volume sets, the He config, the Wo access
 * token, the cookies, the host type and the active source (flowState), and the loaders read and
 * write them directly. resolveSource turns a book's heid and woid, together with the host type set
 * by detectHostType, into a SourceType. sendSms sends a verification text; once the send succeeds,
 * scheduleVerify checks the login after 10 seconds, saves the cookies and reports the result
 * through VerifyReceiver. writeBookFile stores a BookResult under the user's cache directory.
 */
package com.free.hot.os.android.reader.loader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.free.hot.filetype.FileStorage;
import com.free.hot.filetype.book.shelf.BookResult;
import com.free.hot.core.filetype.book.model.CacheWriter;
import com.free.hot.os.android.net.download.CacheFiles;
import com.free.hot.os.android.model.KJApplicationInfo;
import com.free.hot.os.android.channel.ChannelConfig;
import com.free.hot.os.android.model.data.HeBookContent;
import com.free.hot.os.android.model.data.HeReaderConfigInfo;
import com.free.hot.os.android.model.data.ThridPartyBookVolumeSet;
import com.free.hot.os.android.model.data.WoReaderDBModel;
import com.free.hot.os.android.model.nbs.NBSBookInfo;
import com.free.hot.os.android.model.nbs.NBSBookVolume;
import com.free.hot.os.android.model.nbs.NBSBookVolumeSet;
import com.free.hot.os.android.model.nbs.NBSError;
import com.free.hot.os.android.net.account.ResultListener;
import com.free.hot.os.android.ui.main.storage.BookDataManager;
import com.free.hot.os.android.util.StringUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.util.PreferencesCookieStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

public class ReaderSession {
    private static WoReaderDBModel woReaderBook;
    private static ThridPartyBookVolumeSet thirdPartyVolumes;
    private static ThridPartyBookVolumeSet thirdPartyVolumesByBid;
    private static HeReaderConfigInfo heReaderConfig;

    /**
     * 0 until a loader sets it to 1 (Wo) or 2 (He).
     */
    private static int flowState=0;
    private static String currentBookId;
    private static String heAppId = "YOUR_HE_APP_ID";
    private static String woAppId = "YOUR_WO_APP_ID";
    private static String accessToken;
    private static HeBookContent pendingContent;


    public static boolean enabled = false;

    /**
     * Stays -1 until detectHostType sees 9, 10 or 11. resolveSource treats -1, 9 and 10 specially.
     */
    private static int hostType = -1;

    private static boolean loading = false;

    private static HttpUtils httpClient = null;
    private static com.google.gson.Gson gson = null;
    /**
     * Set through setCookieStore, or loaded from preferences by hasCookies. saveCookies copies it
     * back into preferences.
     */
    private static CookieStore cookieStore = null;

    private static boolean woOnline = false;
    private static boolean heOnline = false;

    public static boolean getWoOnline(){
        return woOnline;
    }

    public static void setWoOnline(boolean flag){
        woOnline = flag;
    }

    public static boolean getHeOnline(){
        return heOnline;
    }

    public static void setHeOnline(boolean flag){
        heOnline = flag;
    }

    public static String getCurrentBookId() {
        return currentBookId;
    }

    public static void setCurrentBookId(String afterChapterId) {
        ReaderSession.currentBookId = afterChapterId;

    }
    public static WoReaderDBModel getWoReaderBook() { return woReaderBook; }

    public static void setWoReaderBook(WoReaderDBModel worbook)
    {
        woReaderBook = worbook;
    }
    public static String getHeAppId() {
        return heAppId;
    }

    public static String getWoAppId() {
        return woAppId;
    }

    /** The Wo source's access token of this session; null until the Wo source has given one. */
    public static String getAccessToken() {
        return accessToken;
    }

    public static void setAccessToken(String token) {
        accessToken = token;
    }

    /** The channel the app was built for, as the Wo source's pages are told it. */
    public static String getChannelId() {
        return ChannelConfig.getChannelId(KJApplicationInfo.appContext);
    }

    /** The He chapter answer waiting for the user to be signed in (neither text nor buy terms). */
    public static void setPendingContent(HeBookContent content) {
        pendingContent = content;
    }

    public static int getHostType(){
        return hostType;
    }

    public static int getFlowState()  {return flowState;}


    public static void setFlowState(int flow)  {flowState=flow;}

    public static void setLoading(boolean loading) {
        ReaderSession.loading = loading;
    }

    public static CookieStore getCookieStore() { return cookieStore; }
    public static void setCookieStore(CookieStore cs){
        cookieStore = cs;
    }

    public static HeReaderConfigInfo getHeReaderConfig(){
        return heReaderConfig;
    }

    public static void setHeReaderConfig(HeReaderConfigInfo config){
        heReaderConfig = config;
    }

    public static void loadHeReaderConfig(){
        // Fetches asynchronously. A null answer or a failure leaves the previous config in place.
        ContentManager.getInstance().fetchConfig(new LoadCallback() {
            @Override
            public void onSuccess(Object o) {
                if(o!=null){
                    heReaderConfig=(HeReaderConfigInfo)o;
                }
            }

            @Override
            public void onFailure(Object o) {

            }
        });
    }

    /**
     * Created on first use and reused for every later call.
     */
    public static com.google.gson.Gson getGson() {
        if (gson == null) {
            gson = new com.google.gson.Gson();
        }
        return gson;
    }

    public static HttpUtils getHttpClient() {
        if (httpClient == null) {
            // The xUtils constructor argument is the connection timeout in milliseconds (30 s). A
            // cache expiry of 0 stops the client from reusing earlier responses.
            httpClient = new HttpUtils(30000);
            httpClient.configCurrentHttpCacheExpiry(0L);
        }
        return httpClient;
    }

    @SuppressLint("NewApi")
    public static ThridPartyBookVolumeSet getThirdPartyVolumes(String bid) {
        // The cached set is reused only when its first volume's cntindex equals bid. For example,
        // cached "A" and requested "B" reloads from BookDataManager, and so does an empty
        // cntindex. A cached set without a volume list returns null without reloading.
        if (thirdPartyVolumes != null) {
            NBSBookVolumeSet volumeset = thirdPartyVolumes.getBookVolumList();
            if (volumeset != null) {
                NBSBookVolume volume = volumeset.get(0);
                String mid = volume.cntindex;
                if(StringUtils.isEmpty(mid) || !bid.equals(mid)) {
                    thirdPartyVolumes = BookDataManager.getInstance().getThirdPartyVolumes(bid);
                }
            } else {
                return null;
            }
        }else{
            thirdPartyVolumes = BookDataManager.getInstance().getThirdPartyVolumes(bid);
        }
        return thirdPartyVolumes;
    }

    public static void setThirdPartyVolumes(ThridPartyBookVolumeSet set) {
        ReaderSession.thirdPartyVolumes = set;
    }

    /**
     * 判断 bid 是否为当前缓存的联通阅读书籍
     */
    @SuppressLint("NewApi")
    public static boolean isCurrentBook(String bid) {
        // True only when a Wo book is cached and its cntindex equals bid.
        if (woReaderBook!= null) {
            String wid = woReaderBook.cntindex;
            if (!wid.isEmpty() && bid.equals(wid)) {
                return true;
            }
        }

        return false;
    }

    @SuppressLint("NewApi")
    public static ThridPartyBookVolumeSet getThirdPartyVolumesByBid(String bid){
        if(thirdPartyVolumesByBid!=null) {
            NBSBookVolumeSet set = thirdPartyVolumesByBid.getBookVolumList();
            // Unlike getThirdPartyVolumes, this matches on the first volume's bid field. When the
            // cached set has no volume list, the cached set itself is returned rather than null.
            if (set != null) {
                NBSBookVolume volume = set.get(0);
                String cbid=volume.bid;
                if(!StringUtils.isEmpty(cbid) && bid.equals(cbid)){

                }else{
                    thirdPartyVolumesByBid= BookDataManager.getInstance().getHeVolumes(bid);
                }
            }
        }else{
            thirdPartyVolumesByBid= BookDataManager.getInstance().getHeVolumes(bid);
        }

        return thirdPartyVolumesByBid;
    }

    public static void setThirdPartyVolumesByBid(ThridPartyBookVolumeSet set) {
        ReaderSession.thirdPartyVolumesByBid = set;
    }

    public static void detectHostType(Context context) {

        int type = OperatorHelper.getOperatorType(context);

        // Other operator values are ignored, so hostType keeps its last value, which is -1 if it
        // was never set. 11 is stored, but resolveSource gives it no preference of its own.
        if ((9 == type) || (10 == type) || (11 == type)) {

            hostType = type;


        }
    }

    public static void sendSms(final String number, final String message,
                               final Context context, final ResultListener listener) {
        SmsManager manager = SmsManager.getDefault();
        if (manager != null) {

            // Both PendingIntents use request code 0 with FLAG_CANCEL_CURRENT, so each call
            // replaces the previous pending intents for the same action.
            PendingIntent sendPI = PendingIntent.getBroadcast(context, 0,
                    new Intent("send"), PendingIntent.FLAG_CANCEL_CURRENT);

            PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0,
                    new Intent("delivered"), PendingIntent.FLAG_CANCEL_CURRENT);

            // New receivers are registered on every call; each unregisters itself once it has
            // received its broadcast.
            context.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context _cx, Intent _intent) {
                    context.unregisterReceiver(this);
                    // Only a successful send moves on to login verification. Any failure sets
                    // state 101 and reports a reason string: to the listener as an NBSError with
                    // code 0 when a listener exists, otherwise as a toast.
                    if (getResultCode() == Activity.RESULT_OK) {
                        scheduleVerify(_cx, listener);
                    } else {
                        // 101: 验证失败
                        VerifyReceiver.setVerifyState(101);
                        if (listener != null){
                            String reason;
                            switch (getResultCode()) {
                                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                                    reason = "\u77ed\u4fe1\u53d1\u9001\u6743\u9650\u5df2\u88ab\u7cfb\u7edf\u7981\u6b62";
                                    break;
                                case SmsManager.RESULT_ERROR_RADIO_OFF:
                                    reason = "\u53d1\u9001\u5931\u8d25,\u6ca1\u6709\u4fe1\u53f7";
                                    break;
                                case SmsManager.RESULT_ERROR_NULL_PDU:
                                    reason = "\u53d1\u9001\u5931\u8d25,\u6ca1\u6709\u77ed\u4fe1\u683c\u5f0f\u63cf\u8ff0\u5355\u5143";
                                    break;
                                case SmsManager.RESULT_ERROR_NO_SERVICE:
                                    reason = "\u53d1\u9001\u5931\u8d25,\u77ed\u4fe1\u670d\u52a1\u4e0d\u53ef\u7528";
                                    break;
                                default:
                                    reason = "\u77ed\u4fe1\u53d1\u9001\u5931\u8d25";
                                    break;
                            }
                            listener.onFailed(new NBSError(0, reason));
                        }else {
                            switch (getResultCode()) {
                                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                                    Toast.makeText(_cx, "\u77ed\u4fe1\u53d1\u9001\u6743\u9650\u5df2\u88ab\u7cfb\u7edf\u7981\u6b62", Toast.LENGTH_SHORT).show();
                                    break;
                                case SmsManager.RESULT_ERROR_RADIO_OFF:
                                    Toast.makeText(_cx, "\u53d1\u9001\u5931\u8d25,\u6ca1\u6709\u4fe1\u53f7", Toast.LENGTH_SHORT).show();
                                    break;
                                case SmsManager.RESULT_ERROR_NULL_PDU:
                                    Toast.makeText(_cx, "\u53d1\u9001\u5931\u8d25,\u6ca1\u6709\u77ed\u4fe1\u683c\u5f0f\u63cf\u8ff0\u5355\u5143", Toast.LENGTH_SHORT).show();
                                    break;
                                case SmsManager.RESULT_ERROR_NO_SERVICE:
                                    Toast.makeText(_cx, "\u53d1\u9001\u5931\u8d25,\u77ed\u4fe1\u670d\u52a1\u4e0d\u53ef\u7528", Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Toast.makeText(_cx, "\u77ed\u4fe1\u53d1\u9001\u5931\u8d25", Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        }
                    }
                }
            }, new IntentFilter("send"));

            context.registerReceiver(new BroadcastReceiver() {

                @Override
                public void onReceive(Context _cx, Intent _intent) {
                    // A failed delivery sets 101 and shows a toast. It does not call the listener.
                    context.unregisterReceiver(this);
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            break;
                        default:
                            VerifyReceiver.setVerifyState(101);
                            Toast.makeText(_cx, "\u77ed\u4fe1\u53d1\u9001\u5931\u8d25", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            }, new IntentFilter("delivered"));

            // Both receivers are registered before the send, so its result broadcasts cannot be
            // missed. The state 102 set next is in place at once and is overwritten later by 101,
            // or by 100 after verification.
            manager.sendTextMessage(number, null, message, sendPI, deliverPI);
            // 102: 短信已发出，等待验证
            VerifyReceiver.setVerifyState(102);
        }
    }

    /**
     * A one-shot timer that runs once, 10 seconds after scheduling. Cancelling the timer inside
     * run stops its thread after that single run.
     */
    public static void scheduleVerify(final Context context, final ResultListener listener) {
        final Timer timer = new Timer();

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                ContentManager.getInstance().checkLogin(new LoadCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        // A non-null answer counts as signed in. The cookies are saved first, then
                        // the listener gets null, then state 100 is set and broadcast. A null
                        // answer or a failure gives the listener the string "error" and broadcasts
                        // state 101, so listeners tell the two outcomes apart by null versus
                        // "error".
                        if (obj != null) {
                            saveCookies(context);

                            if (listener != null) {
                                listener.onFinished(null);
                            }
                            // 100: 验证成功
                            VerifyReceiver.setVerifyState(100);
                            VerifyReceiver.sendVerifyBroadcast(context);
                        } else {
                            if (listener != null) {
                                listener.onFinished("error");
                            }
                            VerifyReceiver.setVerifyState(101);
                            VerifyReceiver.sendVerifyBroadcast(context);
                        }
                    }

                    @Override
                    public void onFailure(Object obj) {
                        if (listener != null) {
                            listener.onFinished("error");
                        }
                        VerifyReceiver.setVerifyState(101);
                        VerifyReceiver.sendVerifyBroadcast(context);
                    }
                });
            }

        }, 10 * 1000);
    }

    private static void saveCookies(Context context) {
        PreferencesCookieStore hccookies = new PreferencesCookieStore(context);
        // Clearing first makes the stored cookies match the in-memory store exactly, dropping any
        // cookies left from an earlier login.
        hccookies.clear();
        List<Cookie> cookies = cookieStore.getCookies();
        for (int i = 0; i < cookies.size(); i++) {
            hccookies.addCookie(cookies.get(i));
        }
    }

    public static boolean hasCookies(Context context) {
        // True whenever an in-memory store exists, even an empty one. Otherwise the stored cookies
        // are adopted only when there is at least one, and the method returns false when there are
        // none.
        boolean exist = true;

        if (cookieStore == null) {
            PreferencesCookieStore hccookies = new PreferencesCookieStore(context);
            if (hccookies.getCookies().size() > 0) {
                cookieStore = hccookies;
            } else {
                exist = false;
            }
        }

        return exist;
    }

    @SuppressLint("NewApi")
    public static SourceType resolveSource(NBSBookInfo book){
        SourceType type=null;

        boolean isEmptyHe= StringUtils.isEmpty(book.heid);
        boolean isEmptyWo= StringUtils.isEmpty(book.woid);

        // Checked in order. Host -1 with both ids gives CHOOSE. Host 10 with a woid gives
        // WOREADER. Host 9 with a heid gives HEREADER. After that Wo wins over He, and null means
        // neither id is set. Example: host 9, empty heid, woid "x" falls through to WOREADER.
        if(hostType==-1 && !isEmptyHe && !isEmptyWo){
            type=SourceType.CHOOSE;
        }  else if(hostType==10 && !isEmptyWo){
            type=SourceType.WOREADER;
        } else if(hostType==9 && !isEmptyHe){
            type=SourceType.HEREADER;
        } else if(!isEmptyWo){
            type=SourceType.WOREADER;
        } else if(!isEmptyHe){
            type=SourceType.HEREADER;
        }

        return type;
    }

    static public void writeBookFile(BookResult bookResult,
                                     String book_id, String book_name) {
        String api12 = KJApplicationInfo.nbsApi.getUserName();
        // The file name uses index + 1 while the header records index itself. For example, index 0
        // writes book_id_1.koc with header "0". A file that already exists and is not empty is
        // left untouched, so the first complete write is kept.
        String path = buildBookPath(bookResult.index + 1, api12, book_id);
        if (path != null) {
            File file = new File(path);
            if (!file.exists() || file.length() == 0) {
                OutputStream os = null;
                try {
                    file.createNewFile();
                    os = new FileOutputStream(file, false);
                    CacheWriter writer = new CacheWriter();
                    writer.writeHeader(os, api12, book_name, bookResult.index + "");
                    writer.writeBook(os, bookResult);
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    // The stream is closed even when writing fails. Write errors are only printed,
                    // which can leave a partly written file behind.
                    if (os != null) {
                        try {
                            os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    private static String buildBookPath(int index, String api12,
                                        String book_id) {
        String bookPath = CacheFiles.getBookDir(KJApplicationInfo.appContext,
                api12, book_id);
        // Returns null when the directory still does not exist after mkdirs. writeBookFile then
        // writes nothing.
        if (!FileStorage.exists(bookPath)) {
            FileStorage.mkdirs(bookPath);
            if (!FileStorage.exists(bookPath)) {
                return null;
            }
        }
        return CacheFiles.getBookDir(KJApplicationInfo.appContext, api12,
                book_id) + "/" + book_id + "_" + index + ".koc";
    }
}
