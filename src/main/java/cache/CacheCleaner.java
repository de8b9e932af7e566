/*
 * Static helpers apply the saved night mode, resolve theme colors, and measure or delete
 * directories recursively. An instance tied to an activity shows toasts and opens the app's store
 * page. init changes the process-wide default night mode, so screens call it before super.onCreate
 * for the mode to reach their own views.
 */
package cache;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import java.io.File;

/* Ayudante común de las pantallas: tema (modo oscuro), colores del tema, caché, mensajes y la
   página del app en la tienda */
public final class CacheCleaner {
    public final int kind;
    public final AppCompatActivity activity;

    public CacheCleaner(int kind, AppCompatActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    //Aplica el modo guardado en "opcionModoOscuro": "1" claro, "2" oscuro, otro el del sistema
    public static void init(Activity activity) {
        String modo = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString("opcionModoOscuro", "3");
        // Any stored value other than "1" or "2", including the default "3", follows the system
        // setting.
        AppCompatDelegate.setDefaultNightMode(modo.equals("1") ? AppCompatDelegate.MODE_NIGHT_NO
                : modo.equals("2") ? AppCompatDelegate.MODE_NIGHT_YES
                : AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    //Color del atributo indicado en el tema actual
    public static int resolveColor(Context context, int attr) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, references are followed so data holds the final color. An
        // attribute missing from the theme leaves data at 0.
        context.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    //Tamaño en bytes de todos los archivos de la carpeta
    public static long getDirectorySize(File dir) {
        long size = 0;
        // listFiles returns null for a non-directory or on a read error, and then adds nothing to
        // the size.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += file.isDirectory() ? getDirectorySize(file) : file.length();
            }
        }
        return size;
    }

    //Borra la carpeta con todo su contenido
    public static boolean deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Children are deleted first because File.delete fails on a non-empty directory.
                // Only the result for the top-level directory is returned.
                deleteDirectory(file);
            }
        }
        return dir.delete();
    }

    public void showMessage(int icon, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }

    //Abre la página del app en la tienda (o en el navegador si no hay tienda)
    public void openStorePage() {
        String id = activity.getPackageName();
        try {
            // The market: scheme is tried first; when no app handles it, the web page opens
            // instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
        }
    }
}
