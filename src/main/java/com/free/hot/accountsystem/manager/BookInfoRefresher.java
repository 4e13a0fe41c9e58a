package com.free.hot.accountsystem.manager;

import com.free.hot.accountsystem.callback.TextCallback;
import com.free.hot.novel.newversion.api.ApiUrls;
import com.free.hot.novel.newversion.net.ApiClient;
import com.free.hot.novel.newversion.net.RequestParams;
import com.free.hot.novel.newversion.net.ResponseCallback;
import com.zh.base.thread.Analytics;

/**
 * 书籍更新的数据
 */
public class BookInfoRefresher {

    private static BookInfoRefresher instance;

    private BookInfoRefresher() {
    }

    public static BookInfoRefresher getInstance() {
        if (instance == null) {
            instance = new BookInfoRefresher();
        }
        return instance;
    }

    public void refreshBookInfo(String bidGroup, final TextCallback callback) {

        ApiClient.requestWithParams(ApiUrls.getUserBookInfo(), new RequestParams().put("bids", bidGroup), new ResponseCallback() {

            @Override
            public void onSuccess(Object message) {
                handleSuccess((String) message);
            }

            @Override
            public Object parse(String strRespnse) {
                return parseResponse(strRespnse);
            }

            public String parseResponse(String strRespnse) {
                return strRespnse;
            }

            public void handleSuccess(String result) {
                super.onSuccess(result);
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                Analytics.getInstance().trackRequestFailure("refreshBookInfo : " + strMsg);
                if (callback != null) {
                    callback.onFailure();
                }
            }

        });
    }

}
