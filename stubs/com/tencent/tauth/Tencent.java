// Stand-in for QQ connect (com.tencent.tauth), which no registry serves, and for QQ's sign-in service:
// login asks QQ's app for a sign-in with request code 11101; onActivityResultData turns its answer into
// the listener's calls; the session is kept here until logout.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in goes only through QQ's installed app, started for result with request code 11101, and
 * the session lives in one QQToken per instance until logout clears it.
 */
public class Tencent {
    private static final int REQUEST_LOGIN = 11101;
    public static final String ACTION_LOGIN = "com.tencent.tauth.action.LOGIN";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final QQToken mToken;

    private Tencent(String appId) {
        mToken = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        Intent intent = new Intent(ACTION_LOGIN).setPackage(QQ_PACKAGE)
                .putExtra("client_id", mToken.appId).putExtra("scope", scope);
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            listener.onError(new UiError(-1, "QQ is not installed"));
            return -1;
        }
        activity.startActivityForResult(intent, REQUEST_LOGIN);
        return 0;
    }

    // QQ's app answers with the extras openid, access_token and expires_in.
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN || listener == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_CANCELED) {
            listener.onCancel();
        } else if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onError(new UiError(resultCode, "no answer from QQ"));
        } else {
            try {
                // The answer handed to onComplete carries only openid, access_token and
                // expires_in, read from the result's extras.
                JSONObject answer = new JSONObject();
                answer.put("openid", data.getStringExtra("openid"));
                answer.put("access_token", data.getStringExtra("access_token"));
                answer.put("expires_in", data.getStringExtra("expires_in"));
                listener.onComplete(answer);
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage()));
            }
        }
        return true;
    }

    public void setOpenId(String openId) {
        mToken.openId = openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        mToken.accessToken = accessToken;
        mToken.expiresIn = expiresIn;
    }

    public QQToken getQQToken() {
        return mToken;
    }

    public void logout(Context context) {
        mToken.openId = null;
        mToken.accessToken = null;
        mToken.expiresIn = null;
    }
}
