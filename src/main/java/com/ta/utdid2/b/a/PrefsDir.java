package com.ta.utdid2.b.a;

import java.io.File;

/**
 * A directory of settings files, one plain file per name.
 */
public class PrefsDir {
    private File mDir;

    /**
     * The path is neither checked nor created here; the first commit() of a file makes any missing
     * directories.
     */
    public PrefsDir(String dir) {
        mDir = new File(dir);
    }

    // The mode is that of Context.getSharedPreferences; every file here is private to the app.
    public PrefsFile getPrefsFile(String name, int mode) {
        return new PrefsFile(new File(mDir, name));
    }
}
