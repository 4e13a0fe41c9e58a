/*
 * Fetches the daily push message from ApiUrls.getPushInfo() and turns its "dt" object into a
 * BookItem plus the text for a DailyMessageDialog. showDailyMessage parses the response and shows
 * the dialog at once. loadDailyMessage parses the same response but only stores the result.
 * showStoredDailyMessage later builds the dialog from those stored values. The static fields are
 * the state the three methods share, so a stored message is only as current as the last successful
 * load.
 */
package com.free.hot.novel.newversion.manager;

import android.content.Context;

import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.ui.dialog.DailyMessageDialog;
import com.zh.base.module.BookItem;
import com.zh.base.thread.PrefsHelper;
import com.zh.base.thread.TextUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyMessageHelper {

    /**
     * Replaced with a fresh BookItem on each response that has st == 1 and a "dt" object;
     * otherwise the previous value is kept, and it stays null until the first such response.
     */
    private static BookItem dailyBook;
    private static String description;
    private static String imageUrl;
    private static String buttonText;
    private static String title;


    /**
     * The dialog is built only inside onSuccess. A response that fails the status check or has no
     * "dt" object shows nothing, but still overwrites nothing.
     */
    public static void showDailyMessage(final Context context) {
        ApiClient.request(ApiUrls.getPushInfo(), new ResponseCallback<JSONObject>() {
            @Override
            public JSONObject parse(String json) {
                // A malformed body is caught here and null is returned, so onSuccess receives null
                // and its null check skips all work.
                JSONObject result = null;
                try {
                    result = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onSuccess(JSONObject jsResult) {
                super.onSuccess(jsResult);
                // optInt gives 0 when "st" is missing or not numeric, so only an explicit 1 counts
                // as success.
                if (jsResult != null && jsResult.optInt("st") == 1) {
                    JSONObject data = jsResult.optJSONObject("dt");
                    if (data != null) {
                        // optString returns "" for an absent key, so these fields become empty
                        // strings rather than null when the server omits them.
                        title = data.optString("ti");
                        imageUrl = data.optString("iu");
                        description = data.optString("des");
                        buttonText = data.optString("bc");
                        int bookType = data.optInt("ct");
                        String bookId = data.optString("bid");
                        String serialId = data.optString("oid");
                        String coverUrl = data.optString("cwvu");
                        String subBookId = data.optString("sbid");
                        dailyBook = new BookItem();
                        // An empty "bid" becomes 0; otherwise the text must parse as a number,
                        // e.g. "10234" becomes 10234L. "oid" is treated the same way as an int.
                        dailyBook.setBookId(TextUtil.isEmptyOrNull(bookId) ? 0 : Long.parseLong(bookId));
                        dailyBook.setOrderId(TextUtil.isEmptyOrNull(serialId) ? 0 : Integer.valueOf(serialId));
                        dailyBook.setBookType(bookType);
                        dailyBook.setIconUrl(coverUrl);
                        dailyBook.setSubBookId(subBookId);

                        // "bc" holds either one label or two split by ';'. Trailing empty parts are
                        // kept, so text like "a;" still yields two elements.
                        if (!TextUtil.isEmptyOrNull(buttonText) && buttonText.contains(";")) {
                            String[] btns = buttonText.split(";", -1);
                            DailyMessageDialog dailyMessageDialog = new DailyMessageDialog(context, imageUrl, description, btns[0], btns[1], dailyBook);
                            // The preference flag is set to false just before every show, in both
                            // button branches.
                            PrefsHelper.getInstance().putBoolean("TODAY_IS_SHOW_DAILY_MESSAGE_DIALOG", false);
                            dailyMessageDialog.show();
                        } else if (!TextUtil.isEmptyOrNull(buttonText)) {
                            DailyMessageDialog dailyMessageDialog = new DailyMessageDialog(context, imageUrl, description, "", buttonText, dailyBook);
                            PrefsHelper.getInstance().putBoolean("TODAY_IS_SHOW_DAILY_MESSAGE_DIALOG", false);
                            dailyMessageDialog.show();
                        }
                    }
                }
            }
        });
    }

    /**
     * 加载每日消息数据，暂不显示
     */
    public static void loadDailyMessage() {
        // Fills the same static fields as showDailyMessage without showing anything.
        // showStoredDailyMessage later reads them as they stand.
        ApiClient.request(ApiUrls.getPushInfo(), new ResponseCallback<JSONObject>() {
            @Override
            public JSONObject parse(String json) {
                JSONObject result = null;
                try {
                    result = new JSONObject(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            public void onSuccess(JSONObject jsResult) {
                super.onSuccess(jsResult);
                if (jsResult != null && jsResult.optInt("st") == 1) {
                    JSONObject data = jsResult.optJSONObject("dt");
                    if (data != null) {
                        title = data.optString("ti");
                        imageUrl = data.optString("iu");
                        description = data.optString("des");
                        buttonText = data.optString("bc");
                        int bookType = data.optInt("ct");
                        String bookId = data.optString("bid");
                        String serialId = data.optString("oid");
                        String coverUrl = data.optString("cwvu");
                        String subBookId = data.optString("sbid");
                        // The BookItem is rebuilt only on this path, so a failed or empty response
                        // leaves the earlier stored message in place.
                        dailyBook = new BookItem();
                        dailyBook.setBookId(TextUtil.isEmptyOrNull(bookId) ? 0 : Long.parseLong(bookId));
                        dailyBook.setOrderId(TextUtil.isEmptyOrNull(serialId) ? 0 : Integer.valueOf(serialId));
                        dailyBook.setBookType(bookType);
                        dailyBook.setIconUrl(coverUrl);
                        dailyBook.setSubBookId(subBookId);
                    }
                }
            }
        });
    }

    /**
     * 签到领取金币后展示已加载的每日消息
     */
    public static void showStoredDailyMessage(Context context) {
        // Uses the same split rule as showDailyMessage, but on the stored buttonText. Nothing is
        // shown unless a load has set buttonText to non-empty text.
        if (!TextUtil.isEmptyOrNull(buttonText) && buttonText.contains(";")) {
            String[] btns = buttonText.split(";", -1);
            DailyMessageDialog dailyMessageDialog = new DailyMessageDialog(context, imageUrl, description, btns[0], btns[1], dailyBook);
            PrefsHelper.getInstance().putBoolean("TODAY_IS_SHOW_DAILY_MESSAGE_DIALOG", false);
            dailyMessageDialog.show();
        } else if (!TextUtil.isEmptyOrNull(buttonText)) {
            DailyMessageDialog dailyMessageDialog = new DailyMessageDialog(context, imageUrl, description, "", buttonText, dailyBook);
            PrefsHelper.getInstance().putBoolean("TODAY_IS_SHOW_DAILY_MESSAGE_DIALOG", false);
            dailyMessageDialog.show();
        }
    }

}
