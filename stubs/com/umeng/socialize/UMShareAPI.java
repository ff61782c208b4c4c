// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves, and for its share service:
// it keeps the share under way and hands the platform app's answer to its listener.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    static final int REQUEST_SHARE = 10103;
    private static UMShareAPI instance;
    private SHARE_MEDIA mPlatform;
    private UMShareListener mListener;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    void start(SHARE_MEDIA platform, UMShareListener listener) {
        mPlatform = platform;
        mListener = listener;
    }

    // The answer of the platform's app, in WeChat's codes: 0 done, -2 cancelled, any other failed.
    public void answer(int errCode) {
        UMShareListener listener = mListener;
        mListener = null;
        if (listener == null) {
            return;
        }
        if (errCode == 0) {
            listener.onResult(mPlatform);
        } else if (errCode == -2) {
            listener.onCancel(mPlatform);
        } else {
            listener.onError(mPlatform, new Throwable("share failed: " + errCode));
        }
    }

    // QQ's answer to a share started for result.
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_SHARE) {
            answer(resultCode == Activity.RESULT_OK ? 0 : resultCode == Activity.RESULT_CANCELED ? -2 : resultCode);
        }
    }

    public void release() {
        mListener = null;
    }
}
