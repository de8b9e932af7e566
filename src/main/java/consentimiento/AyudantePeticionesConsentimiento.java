/*
 * Wraps the UMP consent flow. solicitar refreshes the consent info, shows the form only when it is
 * required, and runs the next step once ads may be requested.
 */
package consentimiento;

import android.app.Activity;

import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

/* Pide el consentimiento del usuario para los anuncios (formulario de UMP si hace falta) */
public final class AyudantePeticionesConsentimiento {
    public Activity actividad;
    public final ConsentInformation informacion;

    public AyudantePeticionesConsentimiento(Activity actividad) {
        this.actividad = actividad;
        informacion = UserMessagingPlatform.getConsentInformation(actividad);
    }

    //Actualiza el consentimiento, muestra el formulario si se requiere y sigue si ya se pueden pedir anuncios
    public void solicitar(Runnable siguiente) {
        // Both the success path and the update-error path call siguiente when canRequestAds is
        // true, so consent stored earlier still lets ads load after a failed update.
        informacion.requestConsentInfoUpdate(actividad, new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(actividad, error -> {
                    if (actividad != null && informacion.canRequestAds()) siguiente.run();
                }),
                error -> {
                    if (actividad != null && informacion.canRequestAds()) siguiente.run();
                });
    }

    //La actividad se va: ya no se sigue con los anuncios
    public void destruir() {
        // Callbacks that arrive after this find actividad null and skip siguiente.
        actividad = null;
    }
}
