// Stand-in for QQ connect (com.tencent.connect), which no registry serves. The user info lives on QQ's
// server, which can't be had here, so getUserInfo says so through onError.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-1, "no QQ server here"));
    }
}
