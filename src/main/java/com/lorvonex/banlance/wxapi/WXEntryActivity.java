/*
 * Activity the WeChat Open SDK launches with results. It passes each incoming intent to
 * IWXAPI.handleIntent, which calls back onReq or onResp. Every response is reposted as a
 * WxAuthResp on the default EventBus, and then the activity finishes.
 */
package com.lorvonex.banlance.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorvonex.banlance.base.AppConstants;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, AppConstants.WX_APP_ID, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so getIntent returns it, since the activity may be reused for
        // another result.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only a login (SendAuth) response carries a code; all other responses post null.
        String code = resp instanceof SendAuth.Resp ? ((SendAuth.Resp) resp).code : null;
        EventBus.getDefault().post(new WxAuthResp(resp.errCode, resp.getType(), code));
        finish();
    }
}
