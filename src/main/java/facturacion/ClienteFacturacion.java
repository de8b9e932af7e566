/*
 * Connects to Google Play Billing when constructed and, once setup succeeds, stores the user's
 * one-time purchases in controlador.compras. Purchase updates go to controlador, which is
 * registered as the billing listener. comprar looks up a product by id and opens its purchase
 * screen.
 */
package facturacion;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.Collections;

import publicidad.AdManager;

/* Cliente de Play Billing: se conecta al crearse, guarda las compras del usuario en el controlador
   y abre la compra de un producto */
public final class ClienteFacturacion implements BillingClientStateListener {
    public final Activity actividad;
    public final AdManager controlador;
    public final BillingClient cliente;

    public ClienteFacturacion(Activity actividad, AdManager controlador) {
        this.actividad = actividad;
        this.controlador = controlador;
        cliente = BillingClient.newBuilder(actividad).setListener(controlador).enablePendingPurchases().build();
        // startConnection is asynchronous, so estaListo stays false until setup finishes.
        cliente.startConnection(this);
    }

    public boolean estaListo() {
        return cliente.isReady();
    }

    @Override
    public void onBillingSetupFinished(BillingResult resultado) {
        // Purchases are queried only after a successful setup. The result replaces
        // controlador.compras whatever the query's own response code.
        if (resultado.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            cliente.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP).build(),
                    (respuesta, compras) -> controlador.compras = compras);
        }
    }

    /**
     * No reconnection is attempted here.
     */
    @Override
    public void onBillingServiceDisconnected() {
    }

    //Busca los detalles del producto y abre su flujo de compra
    public void comprar(String producto) {
        cliente.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder()
                .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(producto).setProductType(BillingClient.ProductType.INAPP).build()))
                .build(), (respuesta, detalles) -> {
            // An unknown product returns no details, and then no purchase screen opens. Only the
            // first detail is used.
            if (!detalles.isEmpty()) {
                cliente.launchBillingFlow(actividad, BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams
                                .newBuilder().setProductDetails(detalles.get(0)).build()))
                        .build());
            }
        });
    }
}
