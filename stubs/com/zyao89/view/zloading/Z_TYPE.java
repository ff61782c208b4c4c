// Stand-in for the ZLoading library (com.zyao89.view.zloading), which no registry serves: the loading styles the app names.
package com.zyao89.view.zloading;

public enum Z_TYPE {
    DOUBLE_CIRCLE
}
