/*
 * Builds c against two stores, the app's SharedPreferences "ids" and a PrefsFile "ids" in the
 * "utdid" folder of external storage, and checks what each store holds afterwards. reconcile seeds
 * both stores with a stamp and an id, then reports both ids as "app-side/external-side".
 */
package com.zalmevia.shop;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.os.Environment;

import com.ta.utdid2.b.a.c;
import com.ta.utdid2.b.a.PrefsDir;

import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

public class CacheTest extends ShopTestBase {
    private final SharedPreferences prefs = app.getSharedPreferences("ids", 0);

    private String dir() {
        return new File(Environment.getExternalStorageDirectory(), "utdid").getPath();
    }

    /** Both copies with their stamps, then a new cache on them: which id is kept on each side. */
    private String reconcile(String stamp, long prefsTime, long externalTime, boolean second) {
        // The two stores get the same keys and differ only in the id and the stamp value.
        prefs.edit().clear().putLong(stamp, prefsTime).putString("id", "app").commit();
        new PrefsDir(dir()).getPrefsFile("ids", 0).edit().clear().putLong(stamp, externalTime).putString("id", "ext").commit();
        // The last flag is the only argument that differs between the "t" and "t2" cases.
        new c(app, "utdid", "ids", false, second);
        return prefs.getString("id", "") + "/" + new PrefsDir(dir()).getPrefsFile("ids", 0).getString("id", "");
    }

    @Test
    public void valuesAreMirroredOutsideAndReadBackFromThere() {
        c cache = new c(app, "utdid", "ids", false, false);
        cache.putString("id", "A1");
        cache.putString("t", "x");
        cache.putString("", "x");
        cache.commit();
        assertEquals("A1", new PrefsDir(dir()).getPrefsFile("ids", 0).getString("id", ""));
        // The string put under "t" is not what ends up there: the app store holds a positive long
        // under it, and nothing under the empty key.
        assertTrue(prefs.getLong("t", 0) > 0);
        assertFalse(prefs.contains(""));

        prefs.edit().clear().commit();
        c again = new c(app, "utdid", "ids", false, false);
        // With the app store emptied, the value still comes back from the external file.
        assertEquals("A1", again.getString("id"));
        prefs.edit().remove("id").commit();
        assertEquals("A1", again.getString("id"));
        // A key absent from both stores reads as "".
        assertEquals("", again.getString("none"));
        again.remove("id");
        again.commit();
        assertEquals("", new c(app, "utdid", "ids", false, false).getString("id"));
    }

    @Test
    public void newerCopyWinsWithTAndEarlierWithT2() {
        // Under "t" the larger stamp wins (9 over 5) and a tie goes to the app side; under "t2"
        // the smaller wins, and a stamp of 0 loses on either side.
        assertEquals("app/app", reconcile("t", 9, 5, false));
        assertEquals("ext/ext", reconcile("t", 5, 9, false));
        assertEquals("app/app", reconcile("t", 7, 7, false));
        assertEquals("app/app", reconcile("t2", 5, 9, true));
        assertEquals("ext/ext", reconcile("t2", 9, 5, true));
        assertEquals("ext/ext", reconcile("t2", 0, 5, true));
        assertEquals("app/app", reconcile("t2", 5, 0, true));
    }

    @Test
    public void withoutMountedStorageOnlyTheAppKeepsValues() {
        // With storage reported as removed, no file may appear in the external folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        c cache = new c(app, "utdid", "ids", false, false);
        cache.putString("id", "A1");
        cache.commit();
        assertEquals("A1", cache.getString("id"));
        assertFalse(new File(dir(), "ids").exists());
    }
}
