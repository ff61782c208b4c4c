// Stand-in for the Umeng share SDK (com.umeng.socialize), which no registry serves: open() shows a board of
// the platforms; share() hands the media to the platform's app with an Android intent.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

/**
 * Every share goes out as a plain-text ACTION_SEND intent to the platform's app, so an image goes
 * as its address, not as a picture as Umeng sends it.
 */
public class ShareAction {
    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private SHARE_MEDIA[] mDisplayList = SHARE_MEDIA.values();
    private UMShareListener mListener;
    private String mText;
    private String mSubject;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction withMedia(UMImage image) {
        mText = image.imageUrl;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        mSubject = web.title;
        mText = web.description == null ? web.url : web.description + " " + web.url;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        mDisplayList = platforms;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void open() {
        String[] labels = new String[mDisplayList.length];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = mDisplayList[i].label;
        }
        new AlertDialog.Builder(mActivity).setItems(labels, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setPlatform(mDisplayList[which]).share();
            }
        }).show();
    }

    public void share() {
        if (mListener != null) {
            mListener.onStart(mPlatform);
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setPackage(mPlatform.appPackage).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, mText).putExtra(Intent.EXTRA_SUBJECT, mSubject);
        if (mActivity.getPackageManager().resolveActivity(intent, 0) == null) {
            if (mListener != null) {
                mListener.onError(mPlatform, new Throwable(mPlatform.label + " is not installed"));
            }
            return;
        }
        UMShareAPI.get(mActivity).start(mPlatform, mListener);
        // Only QQ and Qzone are started for result; a WeChat answer comes back through
        // WXCallbackActivity instead.
        if (mPlatform == SHARE_MEDIA.QQ || mPlatform == SHARE_MEDIA.QZONE) {
            mActivity.startActivityForResult(intent, UMShareAPI.REQUEST_SHARE);
        } else {
            mActivity.startActivity(intent);
        }
    }
}
