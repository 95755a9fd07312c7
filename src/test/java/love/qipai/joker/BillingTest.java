/*
 * Robolectric tests of the JokerBilling plugin against a billing client the tests can drive
 * directly. They check answers and argument errors, that only one purchase is open at a time, and
 * which recorded purchases reach owned and purchaseUpdated.
 */
package love.qipai.joker;

import static love.qipai.joker.App.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import billing.BillingClientImpl;
import billing.BillingResult;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
  @Test
  public void answersFromTheStoreUnpaid() throws Exception {
    App app = new App();
    assertTrue(app.call("JokerBilling", "isAvailable", "{}").getJSONObject("data").getBoolean("available"));
    JSONObject products = app.call("JokerBilling", "products", "{\"ids\":[\"coins_100\",\"vip_pass\",\"nope\"]}");
    // Only coins_100 comes back; the other two ids are left out of the list, not reported as
    // errors.
    assertEquals("[{\"id\":\"coins_100\",\"displayPrice\":\"$0.99\"}]", products.getJSONObject("data").getJSONArray("products").toString());
    assertEquals("ids must be strings", error(app.call("JokerBilling", "products", "{\"ids\":[1]}")));
    // With no purchase result fed in, the purchase settles as cancelled and nothing is owned
    // afterwards.
    assertEquals("cancelled", app.call("JokerBilling", "purchase", "{\"productId\":\"coins_100\"}").getJSONObject("data").getString("status"));
    assertEquals(0, app.call("JokerBilling", "owned", "{}").getJSONObject("data").getJSONArray("purchases").length());
    // Store errors reach the web app as "billing <code>: <message>", here for a token that was
    // never bought.
    assertEquals("billing 8: Item not owned", error(app.call("JokerBilling", "acknowledge", "{\"purchaseToken\":\"t\"}")));
    assertEquals("billing 8: Item not owned", error(app.call("JokerBilling", "consume", "{\"purchaseToken\":\"t\"}")));
    assertEquals("purchaseToken is required", error(app.call("JokerBilling", "consume", "{}")));
    assertEquals("productId is required", error(app.call("JokerBilling", "purchase", "{}")));
  }

  @Test
  public void settlesOnePurchaseAtATime() throws Exception {
    App app = new App();
    JokerBillingPlugin plugin = (JokerBillingPlugin) app.bridge.getPlugin("JokerBilling");
    app.call("JokerBilling", "isAvailable", "{}");
    String first = app.post("JokerBilling", "purchase", "{\"productId\":\"coins_100\"}");
    // The first purchase is still open, so the second is rejected at once and is not queued.
    assertEquals("another purchase is in progress", error(app.call("JokerBilling", "purchase", "{\"productId\":\"coins_500\"}")));
    // Response code 7 with a null purchase list settles the open call as owned.
    plugin.onPurchasesUpdated(new BillingResult(7, ""), null);
    assertEquals("owned", app.answer(first).getJSONObject("data").getString("status"));
    // The settled call is released from the bridge's saved calls, and a new purchase can then
    // start.
    assertFalse(app.bridge.savedCalls.containsKey(first));
    String second = app.post("JokerBilling", "purchase", "{\"productId\":\"coins_100\"}");
    // A failing code, here 6 with message "down", rejects the open call with that code and
    // message.
    plugin.onPurchasesUpdated(new BillingResult(6, "down"), null);
    assertEquals("billing 6: down", error(app.answer(second)));
  }

  @Test
  public void leavesPendingPurchasesOutOfOwnedAndEvents() throws Exception {
    App app = new App();
    app.call("JokerBilling", "isAvailable", "{}");
    Field field = JokerBillingPlugin.class.getDeclaredField("client");
    field.setAccessible(true);
    BillingClientImpl store = (BillingClientImpl) field.get(app.bridge.getPlugin("JokerBilling"));
    // The purchase recorded with purchaseState 4 is the one left out of both owned and the events.
    store.recordPurchase(new JSONObject("{\"productIds\":[\"coins_100\"],\"purchaseToken\":\"p\",\"purchaseState\":4}"), true);
    // Recorded with no purchaseState, this one is reported as purchased and not acknowledged.
    store.recordPurchase(new JSONObject("{\"productIds\":[\"coins_500\"],\"purchaseToken\":\"b\",\"acknowledged\":false}"), true);
    JSONObject owned = app.call("JokerBilling", "owned", "{}");
    assertEquals("[{\"status\":\"purchased\",\"productId\":\"coins_500\",\"purchaseToken\":\"b\",\"acknowledged\":false}]",
        owned.getJSONObject("data").getJSONArray("purchases").toString());
    assertEquals(1, app.events("purchaseUpdated").size());
    assertEquals("coins_500", app.events("purchaseUpdated").get(0).getJSONObject("data").getString("productId"));
    // Acknowledge and consume both succeed for a token the store recorded, unlike the unknown "t"
    // above.
    assertTrue(app.call("JokerBilling", "acknowledge", "{\"purchaseToken\":\"b\"}").getBoolean("success"));
    assertTrue(app.call("JokerBilling", "consume", "{\"purchaseToken\":\"b\"}").getBoolean("success"));
  }
}
