/*
 * Keeps typed settings from one properties file in memory and writes changes back through the
 * inner Editor. The constructor reads the file once and records its modification time. Getters
 * look only at that in-memory map, so they don't see writes by other instances until a new one is
 * made. Editor collects puts, removals and a clear flag. commit re-reads the file (unless
 * clearing), applies removals then puts, stores every entry with a one-letter type prefix, and
 * replaces the shared map and read time. hasFileChanged compares the file's current modification
 * time with the one recorded at the last read or commit.
 */
package com.ta.utdid2.b.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * Settings kept in one plain file outside the app's storage, read like SharedPreferences.
 * Each value is written as its type's letter, a colon and its text, so that it is read back
 * with the same type.
 */
public class PrefsFile {
    private File mFile;
    private long mReadTime;
    private Map<String, Object> mMap;

    PrefsFile(File file) {
        mFile = file;
        // The time is taken before the read, so a write landing between the two makes
        // hasFileChanged report true afterwards.
        mReadTime = file.lastModified();
        mMap = read(file);
    }

    public long getLong(String key, long defValue) {
        Object v = mMap.get(key);
        // A value saved under another type, e.g. "i:5", which is read as an Integer, is not a
        // Long, so the default comes back.
        return v instanceof Long ? (Long) v : defValue;
    }

    public String getString(String key, String defValue) {
        Object v = mMap.get(key);
        return v instanceof String ? (String) v : defValue;
    }

    public Map<String, ?> getAll() {
        // Returns a copy, so changes made by the caller don't reach mMap.
        return new HashMap<>(mMap);
    }

    public Editor edit() {
        return new Editor();
    }

    // Whether the file was written by someone else since it was read.
    public boolean hasFileChanged() {
        return mFile.lastModified() != mReadTime;
    }

    private static Map<String, Object> read(File file) {
        Map<String, Object> map = new HashMap<>();
        // A missing file yields an empty map, as an unreadable one does below.
        if (!file.exists()) {
            return map;
        }
        Properties props = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            props.load(in);
        } catch (IOException e) {
            return map;
        }
        for (String key : props.stringPropertyNames()) {
            String text = props.getProperty(key);
            // Each stored text is "<letter>:<value>": for "l:42", charAt(0) is 'l' and the value
            // from index 2 is "42". Entries with any other letter are left out of the map.
            String value = text.substring(2);
            switch (text.charAt(0)) {
                case 's': map.put(key, value); break;
                case 'i': map.put(key, Integer.valueOf(value)); break;
                case 'l': map.put(key, Long.valueOf(value)); break;
                case 'f': map.put(key, Float.valueOf(value)); break;
                case 'b': map.put(key, Boolean.valueOf(value)); break;
            }
        }
        return map;
    }

    /**
     * Changes are kept until commit(), which applies them to the file as it is then.
     */
    public class Editor {
        private Map<String, Object> mPuts = new HashMap<>();
        private Set<String> mRemoves = new HashSet<>();
        private boolean mClear = false;

        public Editor putString(String key, String value) { return put(key, value); }
        public Editor putInt(String key, int value) { return put(key, value); }
        public Editor putLong(String key, long value) { return put(key, value); }
        public Editor putFloat(String key, float value) { return put(key, value); }
        public Editor putBoolean(String key, boolean value) { return put(key, value); }

        /**
         * A put cancels an earlier remove of the same key, and remove cancels an earlier put, so
         * the last call for a key wins.
         */
        private Editor put(String key, Object value) {
            mRemoves.remove(key);
            mPuts.put(key, value);
            return this;
        }

        public Editor remove(String key) {
            mPuts.remove(key);
            mRemoves.add(key);
            return this;
        }

        /**
         * Clearing drops changes made before it; puts and removes made after it still apply on
         * commit.
         */
        public Editor clear() {
            mClear = true;
            mPuts.clear();
            mRemoves.clear();
            return this;
        }

        public boolean commit() {
            // Re-reading the file instead of using mMap merges these changes with whatever another
            // writer saved since this object was loaded.
            Map<String, Object> map = mClear ? new HashMap<String, Object>() : read(mFile);
            map.keySet().removeAll(mRemoves);
            map.putAll(mPuts);
            Properties props = new Properties();
            for (Map.Entry<String, Object> e : map.entrySet()) {
                Object v = e.getValue();
                // Any value that is none of the first four types is tagged 'b'; Boolean is the
                // only other type the put methods pass in.
                char type = v instanceof String ? 's' : v instanceof Integer ? 'i'
                        : v instanceof Long ? 'l' : v instanceof Float ? 'f' : 'b';
                // For example, key "t" with long 9 is stored as "l:9", the form read() splits
                // again.
                props.setProperty(e.getKey(), type + ":" + v);
            }
            File dir = mFile.getParentFile();
            if (dir != null && !dir.exists()) {
                // If the directory can't be made, opening the stream below throws and commit
                // returns false.
                dir.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(mFile)) {
                props.store(out, null);
            } catch (IOException e) {
                // On failure the pending changes and mMap are left as they were, so the same
                // editor can commit again.
                return false;
            }
            mPuts.clear();
            mRemoves.clear();
            mClear = false;
            mMap = map;
            // Recording the new time keeps this object's own write from counting as a change by
            // someone else.
            mReadTime = mFile.lastModified();
            return true;
        }
    }
}
