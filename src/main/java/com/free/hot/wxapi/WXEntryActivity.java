/*
 * Started by the WeChat SDK. onCreate and onNewIntent pass each intent to IWXAPI.handleIntent,
 * which calls back onReq or onResp. A response becomes one broadcast and the activity finishes; a
 * request, or an intent the SDK won't handle, finishes it as well, so the screen never stays open.
 */
package com.free.hot.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The activity WeChat opens (through the SDK, at the app package's wxapi.WXEntryActivity) to give
 * back the result of a share; it passes the result on as the "wechat_share_action" broadcast that
 * WeChatShare listens for ("wechat_share_result": true when WeChat reports success) and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // api is created once in onCreate and reused by onNewIntent.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the latest intent.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not served; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Intent result = new Intent("wechat_share_action");
        // Only ERR_OK counts as success; a null response, a cancel or any error code sends false.
        result.putExtra("wechat_share_result", resp != null && resp.errCode == BaseResp.ErrCode.ERR_OK);
        sendBroadcast(result);
        finish();
    }
}
