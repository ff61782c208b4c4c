package com.ta.utdid2.b.a;

import java.io.File;

/**
 * A directory of settings files, one plain file per name.
 */
public class d {
    private File mDir;

    public d(String dir) {
        mDir = new File(dir);
    }

    // The mode is that of Context.getSharedPreferences; every file here is private to the app.
    public b a(String name, int mode) {
        return new b(new File(mDir, name));
    }
}
