/*
 * Formats the label of the search-time slider. As a side effect of each call, it copies the whole
 * seconds into alertas.config and writes the seconds text into texto.
 */
package appcompat;

import android.widget.TextView;

import com.google.android.material.slider.LabelFormatter;
import com.google.android.material.slider.Slider;

import alerts.AlertDialogs;

import dev.egl.com.intensidadbluetooth.R;

/* Etiqueta del deslizador del tiempo de búsqueda: muestra "N segundos" y guarda N en las
   alertas (config) para que "Guardar" lo almacene */
public final class FormateadorEtiqueta implements LabelFormatter {
    public final AlertDialogs alertas;
    public final Slider slider;
    public final TextView texto;
    public final int kind;

    public FormateadorEtiqueta(AlertDialogs alertas, Slider slider, TextView texto, int kind) {
        this.alertas = alertas;
        this.slider = slider;
        this.texto = texto;
        this.kind = kind;
    }

    @Override
    public String getFormattedValue(float value) {
        // The cast truncates, so 7.9 becomes "7". config and the label always hold the same
        // string.
        String segundos = String.valueOf((int) value);
        alertas.config = segundos;
        texto.setText(segundos + " " + alertas.activity.getString(R.string.segundos));
        return segundos;
    }
}
