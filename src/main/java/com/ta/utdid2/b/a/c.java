/*
 * Keeps one key-value store in two copies, the app's private SharedPreferences and a PrefsFile in
 * a directory on external storage, and keeps them aligned. The constructor compares stored
 * timestamps to pick which copy wins and copies it over the other. After that, putString and
 * remove stage each change in both editors, commit writes them and stamps the time, and getString
 * reads the internal copy first. prepareEditors and getString call sync, which may commit staged
 * edits before the next edit or read. The external copy can appear later, because commit opens it
 * on the first call that finds storage mounted.
 */
package com.ta.utdid2.b.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Map;
import java.util.Set;

/**
 * 二级缓存管理器
 * 底层采用SharedPreferences
 * 实现了可往外部存储读取和写入SharePreferences
 */
public class c {
    private String mSpName = "";	//sharepreference的名称
    private String mDirName = "";	//sdcard下的目录名称

    private boolean mFlag = false;
    /**
     * Set only in the constructor from the storage state: MEDIA_MOUNTED sets both flags,
     * MEDIA_MOUNTED_READ_ONLY sets only this one, and any other state leaves both false.
     */
    private boolean mExternalMounted = false;
    /**
     * Gates creation of mExternalEditor in prepareEditors, though commit can still create that
     * editor when it opens the external copy later.
     */
    private boolean mExternalWritable = false;

    // internal sharepreferences
    private SharedPreferences mPrefs = null;

    // external sharedpreferences
    private PrefsFile mExternalPrefs = null;

    // internal editor
    private SharedPreferences.Editor mEditor = null;

    // external editor
    private PrefsFile.Editor mExternalEditor = null;

    /**
     * Kept so commit can fetch the internal preferences again by name.
     */
    private Context mContext = null;

    // 外置存储
    private PrefsDir mExternalStorage = null;
    //是否用第二个时间标记符
    private boolean mUseSecondTimestamp = false;

    /**
     * Opens both copies and reconciles them once. useSecondTimestamp picks the key that is
     * compared: false compares "t", which commit refreshes on every write, and true compares "t2",
     * which is written here only when neither copy has one.
     */
    public c(Context context, String dirName, String spName, boolean cacheFlag, boolean useSecondTimestamp) {
        mFlag = cacheFlag;
        mUseSecondTimestamp = useSecondTimestamp;

        mSpName = spName;
        mDirName = dirName;

        // internal
        mContext = context;
        // Stays 0 when context is null or the key is absent, and 0 counts as never written.
        long prefsTime = 0;
        if (context != null) {
            mPrefs = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
            prefsTime = mPrefs.getLong("t", 0);
        }

        long externalPrefsTime = 0;
        String sdcardState = null;
        try {
            // If this throws, the state stays null, and the code below treats that as no external
            // storage.
            sdcardState = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (TextUtils.isEmpty(sdcardState)) {
            mExternalWritable = false;
            mExternalMounted = false;
        } else {
            if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
                mExternalWritable = true;
                mExternalMounted = true;
            } else if (sdcardState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                mExternalWritable = false;
                mExternalMounted = true;
            } else {
                mExternalWritable = false;
                mExternalMounted = false;
            }
        }

        // Being mounted is enough, since writable is only ever set together with mounted. Because
        // context must be non-null here, mPrefs is non-null inside this block.
        if ((mExternalMounted || mExternalWritable) && context != null && !TextUtils.isEmpty(dirName)) {
            mExternalStorage = openExternalStorage(dirName);
            if (mExternalStorage != null) {
                try {
                    mExternalPrefs = mExternalStorage.getPrefsFile(spName, Context.MODE_PRIVATE);
                    externalPrefsTime = mExternalPrefs.getLong("t", 0);
                    // In "t" mode the newer copy overwrites the older one, and on a tie the
                    // internal copy wins. Example: internal t=200 and external t=150 copies
                    // internal out, and key t=200 travels with the copy, so both copies then
                    // agree.
                    if (!useSecondTimestamp) {
                        // 用最新时间的
                        // 内部时间大于外部时间，外部用内部的数据
                        if (prefsTime > externalPrefsTime) {
                            copyPrefsToExternal(mPrefs, mExternalPrefs);
                            // Fetched again after the copy so later reads go through a handle
                            // obtained after the commit.
                            mExternalPrefs = mExternalStorage.getPrefsFile(spName, Context.MODE_PRIVATE);
                        } else if (prefsTime < externalPrefsTime) {
                            // 内部时间小于外部时间，内部用外部的数据
                            copyExternalToPrefs(mExternalPrefs, mPrefs);
                            mPrefs = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
                        } else if (prefsTime == externalPrefsTime) {
                            // 内部时间和外部时间相同，外部用内部的数据
                            copyPrefsToExternal(mPrefs, mExternalPrefs);
                            mExternalPrefs = mExternalStorage.getPrefsFile(spName, Context.MODE_PRIVATE);
                        }
                    } else {
                        // 用第二个timestamp的那个
                        prefsTime = mPrefs.getLong("t2", 0);
                        externalPrefsTime = mExternalPrefs.getLong("t2", 0);
                        // The copy with the smaller nonzero "t2" overwrites the other, and a
                        // missing stamp (0) loses to any nonzero one. Example: internal 100 and
                        // external 300 copies internal out, while internal 0 and external 300
                        // copies external in. When both are 0, the last branch copies internal
                        // out.
                        if (prefsTime < externalPrefsTime && prefsTime > 0) {
                            // 内部较早，内部替换外部
                            copyPrefsToExternal(mPrefs, mExternalPrefs);
                            mExternalPrefs = mExternalStorage.getPrefsFile(spName, Context.MODE_PRIVATE);
                        }else if (prefsTime > externalPrefsTime && externalPrefsTime > 0) {
                            // 外部较早，外部替换内部
                            copyExternalToPrefs(mExternalPrefs, mPrefs);
                            mPrefs = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
                        }else if (prefsTime == 0 && externalPrefsTime > 0) {
                            // 内部无时间,外部替换内部
                            copyExternalToPrefs(mExternalPrefs, mPrefs);
                            mPrefs = context.getSharedPreferences(spName, Context.MODE_PRIVATE);
                        }else if (externalPrefsTime == 0 && prefsTime > 0) {
                            // 外部无时间,内部替换外部
                            copyPrefsToExternal(mPrefs, mExternalPrefs);
                            mExternalPrefs = mExternalStorage.getPrefsFile(spName, Context.MODE_PRIVATE);
                        }else if (prefsTime == externalPrefsTime) {
                            // 内部时间和外部时间相同，外部用内部的数据
                            copyPrefsToExternal(mPrefs, mExternalPrefs);
                            mExternalPrefs = mExternalStorage.getPrefsFile(spName, Context.MODE_PRIVATE);
                        }
                    }
                } catch (Exception e) {

                }
            }
        }
        
        // Uses the stamps read before any copy. In "t" mode, a mismatch or two zero stamps writes
        // the current time as "t2" to both copies. In "t2" mode only two zero stamps do, so "t2"
        // is set once and then kept. Example: "t" mode with internal 200 and external 150 stamps
        // "t2" on both.
        if (prefsTime != externalPrefsTime|| (prefsTime == 0 && externalPrefsTime == 0)) {
            long timestamp = System.currentTimeMillis();
            if (!mUseSecondTimestamp || (mUseSecondTimestamp && (prefsTime == 0 && externalPrefsTime == 0))) {               
                if (mPrefs != null) {
                    SharedPreferences.Editor editor = mPrefs.edit();
                    editor.putLong("t2", timestamp);
                    editor.commit();
                }
                if (mExternalPrefs != null) {
                    try {
                        PrefsFile.Editor editor = mExternalPrefs.edit();
                        editor.putLong("t2", timestamp);
                        editor.commit();
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Also stores the result in mExternalStorage, which commit relies on when it fetches the
     * external file again.
     */
    private PrefsDir openExternalStorage(String dirName) {
        File dir = getOrCreateDir(dirName);
        if (dir != null) {
            mExternalStorage = new PrefsDir(dir.getAbsolutePath());
            return mExternalStorage;
        }
        return null;
    }

    private File getOrCreateDir(String dirName) {
        File dir = null;

        // The path is the external storage root, a separator and dirName; for example, a root of
        // /storage/emulated/0 with dirName abc gives /storage/emulated/0/abc.
        File extStore = Environment.getExternalStorageDirectory();
        if (extStore != null) {
            StringBuilder verPath = new StringBuilder();
            verPath.append(extStore.getAbsolutePath());
            verPath.append(File.separator);
            verPath.append(dirName);

            // mkdirs() can fail silently. A dir that does not exist is still returned, and the
            // error then shows up when its files are written.
            dir = new File(verPath.toString());
            if (!dir.exists()) {
                dir.mkdirs();
            }
            return dir;
        }
        return null;
    }

    /**
     * Replaces dest's contents with src's, including the "t" and "t2" keys, so both copies carry
     * the same stamps afterwards. Only String, Integer, Long, Float and Boolean values are copied,
     * and other types are skipped. A null src, dest or editor returns with no change.
     */
    private void copyPrefsToExternal(SharedPreferences src, PrefsFile dest) {
        if (src == null || dest == null) {
            return;
        }
        PrefsFile.Editor editor = dest.edit();
        if (editor == null) {
            return;
        }

        // Clears dest before the copy, as copyExternalToPrefs does, so keys only in dest do not
        // survive.
        editor.clear();

        Map<String, ?> srcAll = src.getAll();
        Set<String> srcKeys = srcAll.keySet();
        for (String k : srcKeys) {
            Object obj = srcAll.get(k);
            if (obj instanceof String) {
                editor.putString(k, (String)obj);
            } else if (obj instanceof Integer) {
                editor.putInt(k, (Integer)obj);
            } else if (obj instanceof Long) {
                editor.putLong(k, (Long)obj);
            } else if (obj instanceof Float) {
                editor.putFloat(k, (Float)obj);
            } else if (obj instanceof Boolean) {
                editor.putBoolean(k, (Boolean)obj);
            }
        }

        editor.commit();
    }

    /**
     * Works like copyPrefsToExternal in the other direction: pref is cleared and refilled from src
     * with the same five value types.
     */
    private void copyExternalToPrefs(PrefsFile src, SharedPreferences pref) {
        if (src == null || pref == null) {
            return;
        }

        SharedPreferences.Editor editor = pref.edit();
        if (editor == null) {
            return;
        }
        // The clear and the refill go in the same commit, so pref ends up empty only when src is
        // empty.
        editor.clear();

        Map<String, ?> srcAll = src.getAll();
        Set<String> srcKeys = srcAll.keySet();

        for (String k : srcKeys) {
            Object obj = srcAll.get(k);
            if (obj instanceof String) {
                editor.putString(k, (String)obj);
            } else if (obj instanceof Integer) {
                editor.putInt(k, (Integer)obj);
            } else if (obj instanceof Long) {
                editor.putLong(k, (Long)obj);
            } else if (obj instanceof Float) {
                editor.putFloat(k, (Float)obj);
            } else if (obj instanceof Boolean) {
                editor.putBoolean(k, (Boolean)obj);
            }
        }
        editor.commit();
    }

    /**
     * When hasFileChanged() reports false, commit() runs. Any edit still pending on either side
     * is therefore flushed before a read or a new edit.
     */
    private boolean sync() {
        // Returns false when there is no external copy, and then nothing is committed; with an
        // external copy, the result is whatever hasFileChanged reports.
        boolean changed = false;
        if (mExternalPrefs != null) {
            changed = mExternalPrefs.hasFileChanged();
            if (!changed) {
                commit();
            }
        }
        return changed;
    }

    /**
     * Each editor is created once and kept for the life of the object; commit never clears them,
     * so all edits keep going through the same pair.
     */
    private void prepareEditors() {
        if (mEditor == null && mPrefs != null) {
            mEditor = mPrefs.edit();
        }

        if (mExternalWritable) {
            if (mExternalEditor == null && mExternalPrefs != null) {
                mExternalEditor = mExternalPrefs.edit();
            }
        }
        // Runs after the editors exist, so edits staged by earlier calls can be written out before
        // the new change is added.
        sync();
    }

    public void putString(String key, String v) {
        // Empty keys and "t" are ignored, because commit writes "t" itself as the change stamp in
        // "t" mode.
        if (TextUtils.isEmpty(key) || key.equals("t")) {
            return;
        }
        // The value is only staged in both editors and reaches storage on commit, which sync may
        // trigger on the next edit or read.
        prepareEditors();
        if (mEditor != null) {
            mEditor.putString(key, v);
        }

        if (mExternalEditor != null) {
            mExternalEditor.putString(key, v);
        }
    }

    // 根据key删除键值对数据
    public void remove(String key) {
        // Follows the same reserved-key rule as putString; the removal is staged and needs a
        // commit.
        if (TextUtils.isEmpty(key) || key.equals("t")) {
            return;
        }
        prepareEditors();
        if (mEditor != null) {
            mEditor.remove(key);
        }
        if (mExternalEditor != null) {
            mExternalEditor.remove(key);
        }
    }

    // 提交所有的修改
    public boolean commit() {
        // Stays true unless an editor commit reports failure; missing external storage does not
        // make it false.
        boolean ret = true;
        long timestamp = System.currentTimeMillis();
        if (mEditor != null) {
            // Only the "t" mode bumps the timestamp of both copies on every commit. In "t2" mode the
            // first stamp stays fixed.
            if (!mUseSecondTimestamp) {
                if (mPrefs != null) {
                    mEditor.putLong("t", timestamp);
                }
                if (mExternalEditor != null) {
                    mExternalEditor.putLong("t", timestamp);
                }
            }
            // An internal failure is recorded, but the external side is still tried.
            if (!mEditor.commit()) {
                ret = false;
            }
        }
        if (mPrefs != null && mContext != null) {
            mPrefs = mContext.getSharedPreferences(mSpName, Context.MODE_PRIVATE);
        }

        // The storage state is read again on each commit, since it can change after construction.
        String sdcardState = null;
        try {
            sdcardState = Environment.getExternalStorageState();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the state is unknown, only the internal result is returned.
        if (TextUtils.isEmpty(sdcardState)) {
            return ret;
        }

        if (sdcardState.equals(Environment.MEDIA_MOUNTED)) {
            // The external copy was not available before, so it is opened now. In "t" mode the
            // internal data is copied out, and in "t2" mode the external file's contents replace
            // the internal data; then a new external editor is made for later edits.
            if (mExternalPrefs == null) {
                PrefsDir externalStorage = openExternalStorage(mDirName);
                if (externalStorage != null) {
                    mExternalPrefs = externalStorage.getPrefsFile(mSpName, Context.MODE_PRIVATE);
                    // 判断用哪个的时间标记为准
                    if (!mUseSecondTimestamp) {
                    	copyPrefsToExternal(mPrefs, mExternalPrefs);
					}else {
						copyExternalToPrefs(mExternalPrefs,mPrefs);
					}

                    mExternalEditor = mExternalPrefs.edit();
                }
            } else {
                if (mExternalEditor != null) {
                    if (!mExternalEditor.commit()) {
                        ret = false;
                    }
                }
            }
        }

        // Fetches the external file again after writing; mExternalStorage is set whenever
        // mExternalPrefs was opened through openExternalStorage.
        if (sdcardState.equals(Environment.MEDIA_MOUNTED) || (sdcardState.equals(Environment.MEDIA_MOUNTED_READ_ONLY) && mExternalPrefs != null)) {
            try {
                if (mExternalStorage != null) {
                    mExternalPrefs = mExternalStorage.getPrefsFile(mSpName, Context.MODE_PRIVATE);
                }
            } catch (Exception e) {

            }
        }

        return ret;
    }

    // 根据相应的key去获取对应的value,没有则返回空字符串
    public String getString(String key) {
        // Flushes staged edits first when sync commits, so a value just put can be read back.
        sync();

        if (mPrefs != null) {
            String str = mPrefs.getString(key, "");
            // An empty internal value counts as missing and falls through to the external copy.
            // Example: internal "" and external "x" returns "x", and with neither present the
            // result is "".
            if (!TextUtils.isEmpty(str)) {
                return str;
            }
        }

        String str = "";
        if (mExternalPrefs != null) {
            str = mExternalPrefs.getString(key, "");
        }
        return str;
    }

}
