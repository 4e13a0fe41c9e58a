/*
 * Produces complete request URL strings for the server API, with one static factory per endpoint.
 * Each factory starts an empty Uri.Builder and sets its encoded path to the server base plus the
 * endpoint path through buildUrl. It then appends any endpoint-specific query parameters and
 * passes the builder to CommonParams.appendCommonParams, which adds the shared device parameters
 * and the token and returns the final string. Shared parameters are added only for keys that are
 * still missing, so a key a factory sets first, such as ak or tk, keeps its value. The two account
 * methods instead start from AccountUrls bases and attach no shared parameters.
 */
package com.free.hot.novel.newversion.api;

import android.net.Uri;

import com.free.hot.accountsystem.account.AccountUrls;
import com.free.hot.accountsystem.manager.UserManager;
import com.zh.base.thread.DebugUtils;
import com.zh.base.thread.DeviceUtils;
import com.zh.base.thread.Logger;

public class ApiUrls {

    /**
     * Joins UrlConstants.serverUrl and the path with one slash, checking only the path side:
     * "GetTabs" and "/GetTabs" both become serverUrl + "/GetTabs". A null path throws
     * NullPointerException.
     */
    public static String buildUrl(String path) {
        return path.startsWith("/") ? UrlConstants.serverUrl + path : UrlConstants.serverUrl + "/" + path;
    }

    public static String getBookStoreModules() {
        Uri.Builder builder = new Uri.Builder();
        // The whole base URL goes into the encoded path, so it is kept exactly as given.
        // build().toString() later emits it followed by ? and the query.
        builder.encodedPath(buildUrl("/b/bs/GetBookStoreModulesNew"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getBookStoreModulesWithVersion() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/GetBookStoreModulesNew"));
        // Same endpoint as getBookStoreModules, told apart only by sv=2; the shared parameters
        // appended afterwards are identical.
        builder.appendQueryParameter("sv", "2");
        return CommonParams.appendCommonParams(builder);
    }

    public static String getBookTypes() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/GetBookTypes"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getBookRankingTypes() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/GetBookRankingTypes"));
        return CommonParams.appendCommonParams(builder);
    }

    /**
     * All four arguments are always sent as decimal strings, including zero or negative values.
     * Nothing is omitted, so the caller decides every value the server receives.
     */
    public static String getBookList(int type, int id, long bookId, int num) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/GetBookList"));
        builder.appendQueryParameter("type", String.valueOf(type));
        builder.appendQueryParameter("id", String.valueOf(id));
        builder.appendQueryParameter("bookId", String.valueOf(bookId));
        builder.appendQueryParameter("num", String.valueOf(num));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getBookListWithCategory(int type, int id, long bookId, int num, int bktcid) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/GetBookList"));
        builder.appendQueryParameter("type", String.valueOf(type));
        builder.appendQueryParameter("id", String.valueOf(id));
        builder.appendQueryParameter("bookId", String.valueOf(bookId));
        builder.appendQueryParameter("num", String.valueOf(num));
        // The only difference from getBookList is the extra bktcid parameter; both build the same
        // GetBookList path.
        builder.appendQueryParameter("bktcid", String.valueOf(bktcid));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getBookThemes(int btgid) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/GetBookThemes"));
        builder.appendQueryParameter("btgid", String.valueOf(btgid));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getBookThemesByType(int btgid) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/GetBookThemes"));
        builder.appendQueryParameter("btgid", String.valueOf(btgid));
        // Same request as getBookThemes plus a fixed type=0.
        builder.appendQueryParameter("type", "0");
        return CommonParams.appendCommonParams(builder);
    }

    public static String getBookThemeById(int btid) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/GetBookThemeById"));
        builder.appendQueryParameter("btid", String.valueOf(btid));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getBookThemeList(int id, long sn, int num) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/GetBookThemeList"));
        builder.appendQueryParameter("id", String.valueOf(id));
        builder.appendQueryParameter("sn", String.valueOf(sn));
        builder.appendQueryParameter("num", String.valueOf(num));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getAddOnlineBookShelfList() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/u/us/AddUserOnlineBookShelfList"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getUserReadStatistics() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/u/us/GetUserReadStatistics"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getBookTypeClassification() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/GetBookTypeClassification"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getBookDetail(long bid) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/GetBookDetailNew"));
        builder.appendQueryParameter("bid", String.valueOf(bid));
        return CommonParams.appendCommonParams(builder);
    }

    public static String guessYouLike(int bookId) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/GuessYouLike"));
        // The int argument goes out under the query key bookTypeId; only that key, not the Java
        // parameter name, reaches the server.
        builder.appendQueryParameter("bookTypeId", String.valueOf(bookId));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getBookLastUpdateTime(long bid) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/getbooklastupdatetime"));
        builder.appendQueryParameter("bid", String.valueOf(bid));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getChapterPrice(long bid, int oid, int cnt) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/getchapterprice"));
        builder.appendQueryParameter("bid", String.valueOf(bid));
        builder.appendQueryParameter("oid", String.valueOf(oid));
        builder.appendQueryParameter("cnt", String.valueOf(cnt));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getSingleDownloadAddress(long bid, int oid) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/downloadsingleaddress"));
        builder.appendQueryParameter("bid", String.valueOf(bid));
        builder.appendQueryParameter("oid", String.valueOf(oid));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getDownloadAddress(long bid, int soid, int rgc) {
        // When rgc is 1 the request goes to downloadsingleaddress instead, with soid sent under
        // the key oid and no rgc key. For example, bid 5, soid 3, rgc 1 gives
        // downloadsingleaddress?bid=5&oid=3, while rgc 2 gives DownloadAddress?bid=5&soid=3&rgc=2,
        // each followed by the shared parameters.
        if (rgc == 1) {
            return getSingleDownloadAddress(bid, soid);
        }
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/DownloadAddress"));
        builder.appendQueryParameter("bid", String.valueOf(bid));
        builder.appendQueryParameter("soid", String.valueOf(soid));
        builder.appendQueryParameter("rgc", String.valueOf(rgc));
        return CommonParams.appendCommonParams(builder);
    }

    public static String buyBook() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/u/us/buybook"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getRemKeyword(int num) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/pf/pfs/GetRemKeyword"));
        // A num of zero or less leaves num out of the query entirely, rather than sending 0 or a
        // negative value.
        if (num > 0) {
            builder.appendQueryParameter("num", String.valueOf(num));
        }
        return CommonParams.appendCommonParams(builder);
    }

    public static String getSearchRelatedBookList(String bn, long bookId, int num, String type) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/GetSearchRelatedBookList"));
        // bn and type are caller strings that appendQueryParameter percent-encodes. isca is always
        // sent as 1, whatever the caller passes.
        builder.appendQueryParameter("bn", bn);
        builder.appendQueryParameter("bid", String.valueOf(bookId));
        builder.appendQueryParameter("num", String.valueOf(num));
        builder.appendQueryParameter("type", type);
        builder.appendQueryParameter("isca", String.valueOf(1));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getUpgradeApp() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/pf/pfs/GetVersionInfo"));
        // vid carries the installed app version code, the same value CommonParams sends as vsn.
        builder.appendQueryParameter("vid", String.valueOf(DeviceUtils.getAppVersionCode()));
        // appendCommonParams adds to this same builder, so the later build() used for logging
        // still holds the query. getPath() drops the query and returns the base URL plus endpoint,
        // because the base is stored in the path.
        String path = CommonParams.appendCommonParams(builder);
        // log only the path, the query carries the user token
        Logger.logRawInfo("upgrade", "getUpgradeApp===" + builder.build().getPath());
        return path;
    }

    public static String getRecommendBooks(int bookTypeId) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/RecommendBook"));
        builder.appendQueryParameter("bookTypeId", String.valueOf(bookTypeId));
        // tk and ak are set before the shared parameters, so appendCommonParams keeps them. ak
        // goes out as tkr_android instead of the shared android, and no second tk is added while
        // the token is non-empty.
        builder.appendQueryParameter("tk", UserManager.getInstance().getToken());
        builder.appendQueryParameter("ak", "tkr_android");
        return CommonParams.appendCommonParams(builder);
    }

    public static String getTabs() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/pf/pfs/GetTabs"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getTextList(int id, int sn, int num) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/GetTextList"));
        // The query keys differ from the argument names: id is sent as btid and num as cnt.
        builder.appendQueryParameter("btid", String.valueOf(id));
        builder.appendQueryParameter("sn", String.valueOf(sn));
        builder.appendQueryParameter("cnt", String.valueOf(num));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getPushInfoById(int id) {
        Uri.Builder builder = new Uri.Builder();
        // Adding the query before the path makes no difference, because Uri.Builder stores path
        // and query separately. The result is GetPushInfo?id=... like the other factories.
        builder.appendQueryParameter("id", String.valueOf(id));
        builder.encodedPath(buildUrl("/u/us/GetPushInfo"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getPushInfo() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/u/us/GetPushInfo"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getBookEndPageList(long bid, int bEndPageSN) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/getbookendpagelist"));
        // As in getRecommendBooks, tk and ak=tkr_android are placed first, so they are the values
        // kept. bEndPageSN is sent under the key num.
        builder.appendQueryParameter("tk", UserManager.getInstance().getToken());
        builder.appendQueryParameter("ak", "tkr_android");
        builder.appendQueryParameter("bookId", String.valueOf(bid));
        builder.appendQueryParameter("num", String.valueOf(bEndPageSN));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getFeedbackType() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/u/us/GetFeedbackType"));
        // The explicit tk and ak are kept by appendCommonParams. Because this ak equals the shared
        // default, the only effect is the position of these keys in the query.
        builder.appendQueryParameter("tk", UserManager.getInstance().getToken());
        builder.appendQueryParameter("ak", "android");
        return CommonParams.appendCommonParams(builder);
    }

    public static String summitUserSuggest() {
        Uri.Builder builder = new Uri.Builder();
        // The endpoints from here to getHeadImages put only the shared parameters and token into
        // the query.
        builder.encodedPath(buildUrl("/u/us/SummitUserSuggest"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String register() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/u/us/Register"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String signIn() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/u/us/SignIn"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getUserInfo() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/u/us/GetUserInfo"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String bindMobile() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/u/us/BindMobile"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String updateUserInfo() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/u/us/UpdateUserInfo"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String forgotPwd() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/u/us/ForgotPwd"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String modifyPwd() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/u/us/ModifyPwd"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getHeadImages() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/u/us/GetHeadImages"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String summitBookComment() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/SummitBookComment"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String givePraise(String id, int type) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/GivePraise"));
        // id is a caller string sent as-is; type is sent as a decimal.
        builder.appendQueryParameter("id", id);
        builder.appendQueryParameter("type", String.valueOf(type));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getCommentList(String bkid, int type, int cnt, int begin) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/GetCommentList"));
        // bkid is a string here, while other book factories take a long bid. begin and cnt are
        // passed through without checks.
        builder.appendQueryParameter("bkid", bkid);
        builder.appendQueryParameter("begin", String.valueOf(begin));
        builder.appendQueryParameter("cnt", String.valueOf(cnt));
        builder.appendQueryParameter("type", String.valueOf(type));
        return CommonParams.appendCommonParams(builder);
    }

    public static String addOnlineBookThemeShelf() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/u/us/AddUserOnlineBookThemeShelf"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String deleteOnlineBookThemeShelf() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/u/us/DeleteUserOnlineBookThemeShelf"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getBookChapterList(int pi, long bid, int ps) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/GetBookChapterlist"));
        // pi, bid and ps are passed through unchanged, with no bounds applied.
        builder.appendQueryParameter("pi", String.valueOf(pi));
        builder.appendQueryParameter("bid", String.valueOf(bid));
        builder.appendQueryParameter("ps", String.valueOf(ps));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getBookAfterChapterCount(long bookId, int offset) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/getbookafterchaptercount"));
        builder.appendQueryParameter("bid", String.valueOf(bookId));
        // offset is sent under the key oid.
        builder.appendQueryParameter("oid", String.valueOf(offset));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getUserRecordStatistics() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/u/us/UserRecordStatistics"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getBookRecordReadTimeStatistics() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/u/us/BookRecordReadTimeStatistics"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getBookRecordStatistics() {
        Uri.Builder builder = new Uri.Builder();
        // These bookshelf and statistics paths come from mutable static fields in UrlConstants.
        // Reassigning one of those fields changes every later URL built by the matching factory.
        builder.encodedPath(buildUrl(UrlConstants.bookRecordStatisticsPath));
        return CommonParams.appendCommonParams(builder);
    }

    public static String addOnlineBookShelf() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl(UrlConstants.addOnlineBookShelfPath));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getOnlineBookShelf() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl(UrlConstants.getOnlineBookShelfPath));
        return CommonParams.appendCommonParams(builder);
    }

    public static String deleteOnlineBookShelf() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl(UrlConstants.deleteOnlineBookShelfPath));
        return CommonParams.appendCommonParams(builder);
    }

    public static String updateOnlineBookShelf() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl(UrlConstants.updateOnlineBookShelfPath));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getBookShelfPreset(String token) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl(UrlConstants.bookShelfPresetPath));
        // Uses the token passed in rather than the one from UserManager. appendToken keeps it as
        // long as it is non-empty.
        builder.appendQueryParameter("tk",token);
        builder.appendQueryParameter("ak","android");
        return CommonParams.appendCommonParams(builder);
    }

    public static String getUserBookInfo() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/u/us/GetUserBookInfo"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getCurVersionInfo() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/pf/pfs/GetCurVersionInfo"));
        // it=0 is fixed here. The URL form of the shared parameters never adds it, so this request
        // always sends 0.
        builder.appendQueryParameter("it", "0");
        return CommonParams.appendCommonParams(builder);
    }

    /**
     * General form for any endpoint without its own factory: the same base join and shared
     * parameters, with no extra query.
     */
    public static String buildPath(String path) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl(path));
        return CommonParams.appendCommonParams(builder);
    }

    public static String createPayOrder() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/u/us/CreatePayOrder"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getSignStatus() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/u/us/GetSignStatus"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getSignRemarks() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/u/us/getsignremarks"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getCoinOrder(int bn, int cnt) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/u/us/getcoinorder"));
        // bn and cnt pass straight through as decimals; getBuyOrder below uses the same keys on a
        // different path.
        builder.appendQueryParameter("bn", String.valueOf(bn));
        builder.appendQueryParameter("cnt", String.valueOf(cnt));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getBuyOrder(int bn, int cnt) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/u/us/getbuyorder"));
        builder.appendQueryParameter("bn", String.valueOf(bn));
        builder.appendQueryParameter("cnt", String.valueOf(cnt));
        return CommonParams.appendCommonParams(builder);
    }

    public static String getAd(String bn, String en) {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/b/bs/GetAd"));
        // Both values are caller strings, appended with percent-encoding.
        builder.appendQueryParameter("bn", bn);
        builder.appendQueryParameter("en", en);
        return CommonParams.appendCommonParams(builder);
    }

    public static String buildAccountUrl(String endUrl,String channel) {
        Uri.Builder builder = new Uri.Builder();
        // Starts from AccountUrls.smsSendUrl, not serverUrl. appendEncodedPath then adds endUrl
        // unencoded, inserting a slash separator.
        builder.encodedPath(AccountUrls.smsSendUrl);
        builder.appendEncodedPath(endUrl);

        builder.appendQueryParameter("type", channel);
        // Debug builds also tag the request with channel=test; other builds send only type.
        if(DebugUtils.isDebug()){
            builder.appendQueryParameter("channel", "test");
        }
        // Returns without calling appendCommonParams, so no device parameters or token are
        // attached.
        return builder.build().toString();
    }

    public static String getAccountUrl() {
        Uri.Builder builder = new Uri.Builder();
        // The validate URL is returned as-is, with no query at all.
        builder.encodedPath(AccountUrls.smsValidateUrl);
        return builder.build().toString();
    }

    public static String getTaskInfo() {
        Uri.Builder builder = new Uri.Builder();
        // Task endpoints follow the plain pattern: path plus shared parameters and token only.
        builder.encodedPath(buildUrl("/pf/pfs/gettaskinfo"));
        return CommonParams.appendCommonParams(builder);
    }

    public static String finishTask() {
        Uri.Builder builder = new Uri.Builder();
        builder.encodedPath(buildUrl("/u/us/finishtask"));
        return CommonParams.appendCommonParams(builder);
    }
}
