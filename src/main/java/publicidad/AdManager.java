/*
 * Drives ads and the purchase that removes them, split over two instances built by different
 * constructors. The ads instance runs iniciar, which loads the banner either directly or through
 * the consent helper. The billing instance owns a ClienteFacturacion and is the
 * PurchasesUpdatedListener, so updates arrive in onPurchasesUpdated and pass one by one to
 * procesarCompra. A paid "remove_ads" purchase is acknowledged if needed, stored as the "anuncios"
 * preference, hides the GDPR option and shows a toast. Call destruir when the screen goes away.
 */
package publicidad;

import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.google.android.ump.UserMessagingPlatform;

import alerts.AlertDialogs;

import banner.AdBannerView;

import consentimiento.AyudantePeticionesConsentimiento;

import dev.egl.com.intensidadbluetooth.R;

import facturacion.ClienteFacturacion;

import java.util.List;

/* Anuncios y compra para removerlos. El constructor de 4 argumentos es el lado de los anuncios
   (banner y consentimiento); el de 3, el de la facturación ("remove_ads") */
public final class AdManager implements PurchasesUpdatedListener {
    public final AppCompatActivity actividad;
    public final SharedPreferences preferencias;
    //Anuncios: las preferencias; facturación: las alertas
    public final Object complemento;
    public final Preference opcionGDPR;
    public AdBannerView banner;
    public AyudantePeticionesConsentimiento consentimiento;
    public ClienteFacturacion clienteFacturacion;
    public List<Purchase> compras;

    /**
     * The ads-side constructor leaves clienteFacturacion null, so comprarRemoverAnuncios and
     * procesarCompra need an instance from the other constructor.
     */
    public AdManager(AppCompatActivity actividad, AdBannerView banner, Preference opcionGDPR,
                     AyudantePeticionesConsentimiento consentimiento) {
        this.actividad = actividad;
        this.banner = banner;
        this.opcionGDPR = opcionGDPR;
        this.consentimiento = consentimiento;
        preferencias = PreferenceManager.getDefaultSharedPreferences(actividad);
        complemento = preferencias;
    }

    /**
     * The billing-side constructor leaves banner and consentimiento null, so iniciar needs an
     * instance from the first constructor.
     */
    public AdManager(AppCompatActivity actividad, AdManager anuncios, Preference opcionGDPR) {
        this.actividad = actividad;
        this.opcionGDPR = opcionGDPR;
        preferencias = PreferenceManager.getDefaultSharedPreferences(actividad);
        complemento = new AlertDialogs(actividad);
        clienteFacturacion = new ClienteFacturacion(actividad, this);
    }

    //Pide el consentimiento (si hay ayudante) y después el banner
    public void iniciar() {
        if (consentimiento != null) {
            // The banner load is passed to solicitar as a callback instead of being called here,
            // so the consent helper decides when it runs.
            consentimiento.solicitar(banner::cargar);
        } else {
            banner.cargar();
        }
    }

    public void mostrarFormularioConsentimiento() {
        // The form's result callback is empty, so an error from the form reaches neither the user
        // nor the caller.
        UserMessagingPlatform.showPrivacyOptionsForm(actividad, error -> { });
    }

    public void comprarRemoverAnuncios() {
        clienteFacturacion.comprar("remove_ads");
    }

    @Override
    public void onPurchasesUpdated(BillingResult resultado, List<Purchase> nuevas) {
        // Canceled or failed results and a null list are ignored, and each purchase in an OK
        // result is checked on its own.
        if (resultado.getResponseCode() == BillingClient.BillingResponseCode.OK && nuevas != null) {
            for (Purchase compra : nuevas) procesarCompra(compra);
        }
    }

    //Una compra pagada de "remove_ads" se confirma y deja la app sin anuncios
    public void procesarCompra(Purchase compra) {
        // Pending purchases and other products return here, so nothing is acknowledged or unlocked
        // until "remove_ads" is actually paid.
        if (compra.getPurchaseState() != Purchase.PurchaseState.PURCHASED || !compra.getProducts().contains("remove_ads")) {
            return;
        }
        if (!compra.isAcknowledged()) {
            // The acknowledgement's reply is ignored, so the steps below run at once, whatever
            // that call later returns.
            clienteFacturacion.cliente.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(compra.getPurchaseToken()).build(), respuesta -> { });
        }
        // commit() writes synchronously, so the flag is already stored when the toast appears.
        preferencias.edit().putBoolean("anuncios", true).commit();
        if (opcionGDPR != null) opcionGDPR.setVisible(false);
        mostrarMensaje(actividad.getString(R.string.resumen_premium));
    }

    public void mostrarMensaje(String texto) {
        Toast.makeText(actividad, texto, Toast.LENGTH_LONG).show();
    }

    public void destruir() {
        // Only the billing instance has a client to disconnect; on the ads instance this does
        // nothing.
        if (clienteFacturacion != null) clienteFacturacion.cliente.endConnection();
    }
}
