// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: the share platforms,
// each with the name the board shows and the app that takes the share.
package com.umeng.socialize.bean;

/**
 * Umeng's enum has many more platforms.
 */
public enum SHARE_MEDIA {
    QQ("QQ", "com.tencent.mobileqq"),
    QZONE("QQ空间", "com.tencent.mobileqq"),
    WEIXIN("微信", "com.tencent.mm"),
    WEIXIN_CIRCLE("朋友圈", "com.tencent.mm");

    public final String label;
    public final String appPackage;

    SHARE_MEDIA(String label, String appPackage) {
        this.label = label;
        this.appPackage = appPackage;
    }
}
