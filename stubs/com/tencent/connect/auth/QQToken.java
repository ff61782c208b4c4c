// Stand-in for QQ connect (com.tencent.connect.auth), which no registry serves: the session of a QQ sign-in.
package com.tencent.connect.auth;

public class QQToken {
    public final String appId;
    public String openId;
    public String accessToken;
    public String expiresIn;

    public QQToken(String appId) {
        this.appId = appId;
    }
}
