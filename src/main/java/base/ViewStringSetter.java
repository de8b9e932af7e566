/*
 * Static helpers that put text into views.
 */
package base;

import android.content.Context;
import android.widget.TextView;

/* Utilidades para poner textos en las vistas */
public final class ViewStringSetter {

    //Pone en la vista el texto del recurso indicado
    public static void setText(Context context, int stringId, TextView view) {
        view.setText(context.getResources().getString(stringId));
    }

    //Añade el valor y el sufijo al texto, p. ej. "dBm (" + 80 + "%)"
    public static String concat(StringBuilder builder, int value, String suffix) {
        // Appends to the builder itself, so reusing one builder across calls accumulates text.
        return builder.append(value).append(suffix).toString();
    }
}
