/*
 * Exercises CacheCleaner against a Robolectric activity. It checks that init applies the stored
 * dark-mode choice, that folder size and deletion are recursive, and it covers the toast helper
 * and theme colour lookup.
 */
package cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import dev.egl.com.intensidadbluetooth.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CacheCleanerTest {
    private AppCompatActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /**
     * commit, unlike apply, writes synchronously, so init reads the new value. The result is the
     * process-wide night mode that init set.
     */
    private int modeFor(String value) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("opcionModoOscuro", value).commit();
        CacheCleaner.init(activity);
        return AppCompatDelegate.getDefaultNightMode();
    }

    @Test
    public void initAppliesTheStoredDarkMode() {
        // Stored values 1, 2 and 3 map to night off, night on and follow-system.
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, modeFor("1"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, modeFor("2"));
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, modeFor("3"));
    }

    private static void write(File file, int bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[bytes]);
        }
    }

    @Test
    public void folderSizeCountsNestedFilesAndDeleteEmptiesIt() throws IOException {
        File dir = new File(activity.getCacheDir(), "prueba");
        File nested = new File(dir, "sub");
        nested.mkdirs();
        // 1000 bytes at the top plus 24 in the subfolder give 1024, so the size must include
        // nested files.
        write(new File(dir, "a"), 1000);
        write(new File(nested, "b"), 24);
        assertEquals(1024, CacheCleaner.getDirectorySize(dir));
        // exists turns false only if the folder itself is removed, not just its contents.
        CacheCleaner.deleteDirectory(dir);
        assertFalse(dir.exists());
    }

    @Test
    public void messagesAndThemeColours() {
        new CacheCleaner(27, activity).showMessage(R.drawable.ic_copiar, "Copiado");
        assertEquals("Copiado", ShadowToast.getTextOfLatestToast());
        // The theme attribute must resolve to exactly that parsed colour in the activity's theme.
        assertEquals(Color.parseColor("#2E7D32"), CacheCleaner.resolveColor(activity, R.attr.colorVerde));
    }
}
