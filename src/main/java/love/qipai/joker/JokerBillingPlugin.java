/*
 * Bridges Google Play Billing to JavaScript calls: product lookup, one purchase at a time,
 * acknowledge, consume and listing owned purchases. Every client operation goes through
 * withClient, which runs it at once when the client is ready or queues it and opens a single
 * connection whose setup callback drains the queue. A purchase stores its PluginCall and product
 * id under the instance lock and keeps the call alive. onPurchasesUpdated or a failed launch later
 * settles it through finishPurchase, which also clears that state. purchaseData turns purchase
 * JSON into one status/productId/purchaseToken/acknowledged shape, used both for owned results and
 * for purchase results.
 */
package love.qipai.joker;

import billing.AcknowledgeParams;
import billing.BillingClient;
import billing.BillingClientBuilder;
import billing.BillingClientImpl;
import billing.BillingClientStateListener;
import billing.BillingResult;
import billing.ConsumeParams;
import billing.PendingBillingClientImpl;
import billing.Product;
import billing.ProductBuilder;
import billing.ProductDetails;
import billing.ProductDetailsParams;
import billing.ProductDetailsRequest;
import billing.ProductPricing;
import billing.Purchase;
import billing.PurchaseParams;
import billing.PurchasesQuery;
import billing.PurchasesResponseListener;
import billing.QueryProductDetailsParamsBuilder;
import billing.QueryPurchasesTask;

import android.content.Context;
import android.text.TextUtils;

import com.getcapacitor.annotation.CapacitorPlugin;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.JSArray;
import com.getcapacitor.PluginCall;
import com.google.android.gms.internal.ads.aa1;
import com.google.android.gms.internal.ads.pa0;
import com.google.android.gms.internal.play_billing.p_2;
import com.google.android.gms.internal.play_billing.s_2;
import com.google.android.gms.internal.play_billing.w;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import playservices.ClientOption;

// Google Play 结算的 Capacitor 插件：查询商品、发起购买、确认、消耗与查询已购。
@CapacitorPlugin(name = "JokerBilling")
public class JokerBillingPlugin extends Plugin {
    /**
     * Actions queued by withClient while no connection is ready; guarded by the instance lock and
     * emptied by drain once setup finishes.
     */
    private final List<Runnable> waiting = new ArrayList<>();
    /**
     * True from startConnection until the setup or disconnect callback, so concurrent withClient
     * calls queue instead of starting a second connection.
     */
    private boolean connecting;
    /**
     * Created in load without connecting; readiness checks cast it to BillingClientImpl.
     */
    private BillingClient client;
    /**
     * The purchase call kept alive until finishPurchase resolves or rejects it; while non-null,
     * new purchase calls are rejected.
     */
    private PluginCall purchaseCall;
    /**
     * Product id of the in-flight purchase, used by onPurchasesUpdated to pick the matching
     * purchase and to label cancelled or owned results.
     */
    private String purchaseProduct;

    /**
     * Builds the billing client with this plugin as the purchases-updated listener, so purchase
     * flow results arrive in onPurchasesUpdated. Context, listener and pending-purchase option are
     * validated before construction, and useAlternateClient picks PendingBillingClientImpl or
     * BillingClientImpl.
     */
    @Override
    public void load() {
        Context context = getContext();
        BillingClientBuilder builder = new BillingClientBuilder(context);
        builder.listener = this;
        builder.pendingPurchases = new ClientOption(2);
        if (context == null) {
            throw new IllegalArgumentException("Please provide a valid Context.");
        }
        if (builder.listener == null) {
            throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
        }
        if (builder.pendingPurchases == null) {
            throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");
        }
        BillingClientImpl impl;
        if (builder.listener != null) {
            ClientOption pending = (ClientOption) builder.pendingPurchases;
            JokerBillingPlugin listener = (JokerBillingPlugin) builder.listener;
            impl = builder.useAlternateClient()
                ? new PendingBillingClientImpl(pending, context, listener, builder)
                : new BillingClientImpl(pending, context, listener, builder);
        } else {
            ClientOption pending = (ClientOption) builder.pendingPurchases;
            impl = builder.useAlternateClient()
                ? new PendingBillingClientImpl(pending, context, builder)
                : new BillingClientImpl(pending, context, builder);
        }
        client = impl;
    }

    /**
     * Ends the billing connection with the plugin; the null check covers a load that threw before
     * assigning the client.
     */
    @Override
    public void handleOnDestroy() {
        if (client != null) client.endConnection();
    }

    /**
     * Resolves {available} with the ready state after withClient has tried to connect. Because
     * setup drains the queue on any result, a failed setup still resolves, and it reports false.
     */
    @PluginMethod
    public void isAvailable(PluginCall call) {
        withClient(() -> {
            JSObject result = new JSObject();
            result.put("available", ((BillingClientImpl) client).isReady());
            call.resolve(result);
        });
    }

    // 已连接则直接执行；否则排队，连接建立后统一执行。
    private synchronized void withClient(Runnable action) {
        if (((BillingClientImpl) client).isReady()) {
            action.run();
            return;
        }
        // If the service disconnects before setup finishes, queued actions stay here and run after
        // the next setup, which a later withClient call starts.
        waiting.add(action);
        // Only the first caller while disconnected starts a connection; later callers just add to
        // the queue.
        if (connecting) return;
        connecting = true;
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Drains on any setup result, so queued actions also run after a failed setup and
                // get their outcome from the client call they make.
                drain();
            }

            @Override
            public void onBillingServiceDisconnected() {
                synchronized (JokerBillingPlugin.this) {
                    // Clearing the flag lets the next withClient call start a new connection;
                    // actions already queued are kept.
                    connecting = false;
                }
            }
        });
    }

    /**
     * Copies and clears the queue under the lock, then runs the actions outside it, so callbacks
     * don't hold the plugin's monitor and actions queued meanwhile are neither lost nor run twice.
     */
    private void drain() {
        List<Runnable> list;
        synchronized (this) {
            connecting = false;
            list = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable runnable : list) runnable.run();
    }

    /**
     * Rejection text for a failed result, e.g. code 7 with message "x" gives "billing 7: x".
     */
    private static String error(BillingResult r) {
        return "billing " + r.responseCode + ": " + r.debugMessage;
    }

    /**
     * Resolves {products: [{id, displayPrice}]} for the given ids; details without one-time offer
     * pricing are skipped. An absent or empty ids array resolves an empty list without connecting.
     */
    @PluginMethod
    public void products(PluginCall call) {
        List<String> ids;
        try {
            JSArray raw = call.getArray("ids", new JSArray());
            ids = raw.toList();
        } catch (JSONException e) {
            // toList fails when an entry is not a string, so the call is rejected before any
            // billing work.
            call.reject("ids must be strings", null, null, null);
            return;
        }
        queryProducts(ids, (error, products) -> {
            if (error != null) {
                call.reject(error, null, null, null);
                return;
            }
            JSArray list = new JSArray();
            for (ProductDetails product : (List<ProductDetails>) products) {
                ProductPricing pricing = product.getOneTimePurchaseOfferDetails();
                if (pricing == null) continue;
                JSObject data = new JSObject();
                data.put("id", product.productId);
                data.put("displayPrice", pricing.formattedPrice);
                list.put(data);
            }
            JSObject result = new JSObject();
            result.put("products", list);
            call.resolve(result);
        });
    }

    /**
     * Starts the purchase flow for productId: the product is queried, its details and one-time
     * offer token build the flow params, and the flow is launched on the UI thread. A query error,
     * no match or a non-zero launch result rejects the stored call through finishPurchase.
     */
    @PluginMethod
    public void purchase(PluginCall call) {
        String id = call.getString("productId", null);
        if (id == null) {
            call.reject("productId is required", null, null, null);
            return;
        }
        synchronized (this) {
            if (purchaseCall != null) {
                call.reject("another purchase is in progress", null, null, null);
                return;
            }
            purchaseCall = call;
            purchaseProduct = id;
        }
        // Keep-alive stops the bridge from releasing the call when this method returns;
        // finishPurchase turns it off and releases the call.
        call.setKeepAlive(true);
        ArrayList<String> ids = new ArrayList<>();
        ids.add(id);
        queryProducts(ids, (error, products) -> {
            // Only the first details entry is used, since exactly one id was queried.
            if (error == null && !products.isEmpty()) {
                ArrayList<ProductDetailsParams> paramsList = new ArrayList<>();
                pa0 paramsBuilder = new pa0(1, false);
                ProductDetails details = (ProductDetails) products.get(0);
                paramsBuilder.i = details;
                if (details.getOneTimePurchaseOfferDetails() != null) {
                    // The offer token selects the one-time offer to buy and is set only when
                    // present.
                    String offerToken = details.getOneTimePurchaseOfferDetails().offerToken;
                    if (offerToken != null) {
                        paramsBuilder.j = offerToken;
                    }
                }
                if (paramsBuilder.i == null) {
                    throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                }
                paramsList.add(new ProductDetailsParams(paramsBuilder));
                ArrayList<ProductDetailsParams> copy = new ArrayList<>(paramsList);
                if (copy.isEmpty()) {
                    throw new IllegalArgumentException("Details of the products must be provided.");
                }
                for (ProductDetailsParams params : copy) {
                    if (params == null) {
                        throw new IllegalArgumentException("ProductDetailsParams cannot be null.");
                    }
                }
                PurchaseParams flowParams = new PurchaseParams();
                flowParams.hasPackageName = !copy.get(0).productDetails.json.optString("packageName").isEmpty();
                boolean hasOldPurchase = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null);
                boolean noExternalId = TextUtils.isEmpty(null);
                if (hasOldPurchase && !noExternalId) {
                    throw new IllegalArgumentException("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                }
                flowParams.updateParams = new ClientOption(1);
                flowParams.extras = new ArrayList<>();
                flowParams.productDetailsParamsList = s_2.i(copy);
                // launchBillingFlow needs the activity on the UI thread; a non-zero immediate
                // result means the flow did not start, so the stored call is rejected here instead
                // of waiting for onPurchasesUpdated.
                getActivity().runOnUiThread(() -> {
                    BillingResult result = client.launchBillingFlow(getActivity(), flowParams);
                    if (result.responseCode != 0) {
                        finishPurchase(null, error(result));
                    }
                });
                return;
            }
            // Reached on a query error or an empty list; an empty list without error rejects with
            // "product not found".
            finishPurchase(null, error == null ? "product not found" : error);
        });
    }

    /**
     * Lists current purchases in the purchaseData shape, leaving out pending ones, and rejects
     * when the query result code is non-zero.
     */
    @PluginMethod
    public void owned(PluginCall call) {
        PurchasesQuery query = new PurchasesQuery();
        withClient(() -> {
            // 只返回非 pending（purchaseState != 4）的购买。
            PurchasesResponseListener listener = (result, purchases) -> {
                if (result.responseCode != 0) {
                    call.reject(error(result), null, null, null);
                    return;
                }
                JSArray list = new JSArray();
                // A missing purchaseState reads as 1, so such a purchase counts as not pending and
                // is listed.
                for (Purchase purchase : (List<Purchase>) purchases) {
                    if (purchase.json.optInt("purchaseState", 1) != 4) list.put(purchaseData(purchase));
                }
                JSObject data = new JSObject();
                data.put("purchases", list);
                call.resolve(data);
            };
            BillingClientImpl impl = (BillingClientImpl) client;
            if (BillingClientImpl.runAsync(new QueryPurchasesTask(impl, listener), 30000L,
                    new aa1(1, impl, listener), impl.getUiHandler(), impl.getExecutor()) == null) {
                // When runAsync returns null the query never ran, so the failure is logged and the
                // listener is answered directly to still settle the call.
                BillingResult result = impl.unavailableResult();
                impl.logError(25, 9, result);
                p_2 ignored = s_2.i;
                listener.onQueryPurchasesResponse(result, w.l);
            }
        });
    }

    /**
     * Acknowledges a purchase token, resolving with no data on code 0 and rejecting with the
     * formatted billing error otherwise; a missing token is rejected before any connection
     * attempt.
     */
    @PluginMethod
    public void acknowledge(PluginCall call) {
        String token = call.getString("purchaseToken", null);
        if (token == null) {
            call.reject("purchaseToken is required", null, null, null);
            return;
        }
        AcknowledgeParams params = new AcknowledgeParams();
        params.purchaseToken = token;
        withClient(() -> client.acknowledgePurchase(params, result -> {
            if (result.responseCode == 0) {
                call.resolve();
                return;
            }
            call.reject(error(result), null, null, null);
        }));
    }

    /**
     * Same flow as acknowledge but consumes the token, which for a one-time product lets it be
     * bought again.
     */
    @PluginMethod
    public void consume(PluginCall call) {
        String token = call.getString("purchaseToken", null);
        if (token == null) {
            call.reject("purchaseToken is required", null, null, null);
            return;
        }
        ConsumeParams params = new ConsumeParams();
        params.purchaseToken = token;
        withClient(() -> client.consumeAsync(params, (result, purchaseToken) -> {
            if (result.responseCode == 0) {
                call.resolve();
                return;
            }
            call.reject(error(result), null, null, null);
        }));
    }

    /**
     * Purchases-updated callback registered in load. Cancelled and already-owned results resolve
     * the pending purchase with a status instead of rejecting it. Success routes purchases
     * containing the pending product to that call and pushes the others as events. Every other
     * outcome, including code 0 with a null list, rejects. With no pending purchase finishPurchase
     * returns at once, so only the events take effect.
     */
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int code = result.responseCode;
        String product;
        // Read under the lock because purchase and finishPurchase write it from other callbacks.
        synchronized (this) {
            product = purchaseProduct;
        }
        if (code == 1) {
            // 用户取消。
            JSObject data = new JSObject();
            data.put("status", "cancelled");
            data.put("productId", product);
            finishPurchase(data, null);
            return;
        }
        if (code == 7) {
            // 商品已拥有，按 owned 结果返回而非失败。
            JSObject data = new JSObject();
            data.put("status", "owned");
            data.put("productId", product);
            finishPurchase(data, null);
            return;
        }
        if (code == 0 && purchases != null) {
            for (Purchase purchase : purchases) {
                JSObject data = purchaseData(purchase);
                // The first match clears the pending call in finishPurchase, so a second matching
                // purchase in the same list settles nothing and is not pushed as an event either.
                if (product != null && purchase.getProducts().contains(product)) {
                    // 与本次购买商品相关的结果交给当前购买调用。
                    finishPurchase(data, null);
                    continue;
                }
                // 其他购买以 purchaseUpdated 事件推送（pending 的不推）。
                if (purchase.json.optInt("purchaseState", 1) != 4) notifyListeners("purchaseUpdated", data);
            }
            return;
        }
        finishPurchase(null, error(result));
    }

    /**
     * Builds the JS shape from the purchase JSON: status is pending only for purchaseState 4 and
     * purchased otherwise, including a missing state; productId is the first product or "" when
     * none.
     */
    private static JSObject purchaseData(Purchase purchase) {
        JSObject data = new JSObject();
        JSONObject signed = purchase.json;
        int purchaseState = signed.optInt("purchaseState", 1);
        data.put("status", purchaseState == 4 ? "pending" : "purchased");
        data.put("productId", purchase.getProducts().isEmpty() ? "" : (String) purchase.getProducts().get(0));
        // Reads "token" first and falls back to "purchaseToken".
        data.put("purchaseToken", signed.optString("token", signed.optString("purchaseToken")));
        // acknowledged 缺省为 true。
        data.put("acknowledged", signed.optBoolean("acknowledged", true));
        return data;
    }

    /**
     * Turns ids into inapp product entries and runs queryProductDetailsAsync through withClient,
     * giving the callback either a formatted error or the details list. A null id throws on the
     * caller's thread; an empty list calls back at once with no error and an empty list, without
     * connecting.
     */
    private void queryProducts(List<String> ids, QueryCallback callback) {
        ArrayList<Product> products = new ArrayList<>();
        for (String id : ids) {
            ProductBuilder productBuilder = new ProductBuilder(0);
            productBuilder.productId = id;
            if (id == null) {
                throw new IllegalArgumentException("Product id must be provided.");
            }
            products.add(new Product(productBuilder));
        }
        if (products.isEmpty()) {
            callback.onResult(null, new ArrayList<>());
            return;
        }
        QueryProductDetailsParamsBuilder paramsBuilder = new QueryProductDetailsParamsBuilder();
        if (products.isEmpty()) {
            throw new IllegalArgumentException("Product list cannot be empty.");
        }
        HashSet<String> types = new HashSet<>();
        for (Product product : products) {
            // Every product is requested as "inapp", so the set holds a single type.
            types.add("inapp");
        }
        if (types.size() > 1) {
            throw new IllegalArgumentException("All products should be of the same product type.");
        }
        if ((paramsBuilder.productList = s_2.i(products)) == null) {
            throw new IllegalArgumentException("Product list must be set to a non empty list.");
        }
        ProductDetailsRequest request = new ProductDetailsRequest(paramsBuilder);
        withClient(() -> client.queryProductDetailsAsync(request, (result, details) -> {
            if (result.responseCode != 0) {
                callback.onResult(error(result), null);
                return;
            }
            // The list is passed on as returned; callers skip entries without one-time offer
            // pricing.
            callback.onResult(null, details.productDetailsList);
        }));
    }

    /**
     * Takes and clears the pending call and product under the lock, so only the first completion
     * (launch failure or purchase update) settles the call and later ones find null. Resolves when
     * data is given, otherwise rejects with error, then drops keep-alive and releases the call
     * from the bridge.
     */
    private void finishPurchase(JSObject data, String error) {
        PluginCall call;
        synchronized (this) {
            call = purchaseCall;
            purchaseCall = null;
            purchaseProduct = null;
        }
        if (call == null) return;
        if (data != null) call.resolve(data);
        else call.reject(error, null, null, null);
        call.setKeepAlive(false);
        getBridge().releaseCall(call.getCallbackId());
    }
}
