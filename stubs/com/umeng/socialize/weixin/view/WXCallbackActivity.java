// Stand-in for the Umeng share SDK (com.umeng.socialize.weixin.view), which no registry serves: the screen
// WeChat answers to; its answer to a share goes to the share's listener.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.umeng.socialize.UMShareAPI;

public class WXCallbackActivity extends Activity {
    public void onResp(BaseResp resp) {
        UMShareAPI.get(this).answer(resp.errCode);
    }
}
