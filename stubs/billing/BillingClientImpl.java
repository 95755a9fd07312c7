// Stand-in for the store's billing service and its client: connects asynchronously, answers product
// queries from catalogue.json beside this file, and answers unpaid: a purchase flow ends as the user
// cancelling and nothing is owned unless a test records a purchase.
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import love.qipai.joker.JokerBillingPlugin;
import playservices.ClientOption;

public class BillingClientImpl implements BillingClient {
    private static final BillingResult OK = new BillingResult(0, "");
    private static final BillingResult NOT_OWNED = new BillingResult(8, "Item not owned");

    private final JokerBillingPlugin listener;
    private final Handler ui = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Purchases by token. */
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();
    private volatile boolean ready;

    /**
     * The pending option, context and builder are ignored here; the library's client binds to the
     * Play Store billing service through its context.
     */
    public BillingClientImpl(ClientOption pending, Context context, JokerBillingPlugin listener, BillingClientBuilder builder) {
        this.listener = listener;
    }

    public BillingClientImpl(ClientOption pending, Context context, BillingClientBuilder builder) {
        this(pending, context, null, builder);
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        // Setup here always finishes with OK and onBillingServiceDisconnected is never called,
        // while the library's connection can fail or drop.
        ui.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(OK);
        });
    }

    @Override
    public void endConnection() {
        ready = false;
        executor.shutdown();
    }

    /**
     * Products come from catalogue.json, not from Play, and the listener runs on the caller's
     * thread before this returns, while the library answers asynchronously.
     */
    @Override
    public void queryProductDetailsAsync(ProductDetailsRequest request, ProductDetailsResponseListener responseListener) {
        if (!ready) {
            responseListener.onProductDetailsResponse(unavailableResult(), null);
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        try (InputStream in = BillingClientImpl.class.getResourceAsStream("catalogue.json")) {
            JSONArray catalogue = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Product product : request.productList) {
                for (int i = 0; i < catalogue.length(); i++) {
                    if (catalogue.getJSONObject(i).getString("productId").equals(product.productId)) {
                        found.add(new ProductDetails(catalogue.getJSONObject(i)));
                    }
                }
            }
        } catch (IOException | JSONException e) {
            responseListener.onProductDetailsResponse(new BillingResult(6, e.toString()), null);
            return;
        }
        responseListener.onProductDetailsResponse(OK, new ProductDetailsResult(found));
    }

    /** The flow starts; the user then cancels it. */
    @Override
    public BillingResult launchBillingFlow(Activity activity, PurchaseParams params) {
        if (!ready) {
            return unavailableResult();
        }
        // The library opens the purchase screen; here the flow always ends as response 1, user
        // cancelled.
        ui.post(() -> listener.onPurchasesUpdated(new BillingResult(1, "User canceled"), null));
        return OK;
    }

    /**
     * Acknowledge and consume both call their listener on the caller's thread before returning,
     * while the library answers asynchronously.
     */
    @Override
    public void acknowledgePurchase(AcknowledgeParams params, AcknowledgeResponseListener responseListener) {
        Purchase purchase;
        synchronized (purchases) {
            purchase = purchases.get(params.purchaseToken);
        }
        if (purchase == null) {
            responseListener.onAcknowledgeResponse(NOT_OWNED);
            return;
        }
        try {
            purchase.json.put("acknowledged", true);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        responseListener.onAcknowledgeResponse(OK);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase;
        synchronized (purchases) {
            purchase = purchases.remove(params.purchaseToken);
        }
        responseListener.onConsumeResponse(purchase == null ? NOT_OWNED : OK, params.purchaseToken);
    }

    /** Runs task on executor; onTimeout runs on handler if it has not finished within timeout ms. Null when it cannot run. */
    public static Future<?> runAsync(Callable<?> task, long timeout, Runnable onTimeout, Handler handler, ExecutorService executor) {
        try {
            Future<?> future = executor.submit(task);
            handler.postDelayed(() -> {
                if (!future.isDone()) {
                    future.cancel(true);
                    onTimeout.run();
                }
            }, timeout);
            return future;
        } catch (RejectedExecutionException e) {
            return null;
        }
    }

    public Handler getUiHandler() {
        return ui;
    }

    public ExecutorService getExecutor() {
        return executor;
    }

    public BillingResult unavailableResult() {
        return new BillingResult(-1, "Service disconnected");
    }

    public void logError(int reason, int operation, BillingResult result) {
        Log.w("BillingClient", "operation " + operation + " failed, reason " + reason + ": billing "
                + result.responseCode + " " + result.debugMessage);
    }

    List<Purchase> owned() {
        synchronized (purchases) {
            return new ArrayList<>(purchases.values());
        }
    }

    /** The store's side of a purchase made elsewhere: only a test's own call records one. */
    public void recordPurchase(JSONObject json, boolean deliverUpdate) {
        Purchase purchase = new Purchase(json);
        synchronized (purchases) {
            purchases.put(json.optString("purchaseToken"), purchase);
        }
        if (deliverUpdate) {
            ui.post(() -> listener.onPurchasesUpdated(OK, List.of(purchase)));
        }
    }
}
