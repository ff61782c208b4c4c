// Stand-in for QQ connect (com.tencent.tauth), which no registry serves: the listener of QQ's answers.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
