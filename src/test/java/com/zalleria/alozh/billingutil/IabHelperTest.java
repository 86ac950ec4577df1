/*
 * Drives IabHelper through setup, inventory query, purchase flow, activity result and consume.
 * Each listener appends its results to the answers list in arrival order, so every assertion reads
 * a fixed index. Callbacks arrive through the main looper, so awaitAnswers pumps it until the list
 * reaches the expected size. A second test blocks binding to the billing service and checks that
 * purchase and consume still answer with failures through their listeners. A third test checks how
 * Purchase reads its JSON.
 */
package com.zalleria.alozh.billingutil;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Billing as the app drives it, against the Play billing stand-in that answers unpaid. */
@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    /**
     * Shared by every listener in a test. The indexes in the assertions count all answers added so
     * far, including those from earlier steps.
     */
    private final List<Object> answers = new ArrayList<Object>();

    /** Runs the main looper until count answers have come, for up to 5 s. */
    private void awaitAnswers(int count) throws InterruptedException {
        // Stops as soon as count answers are in. The final check demands the exact size, so an
        // unexpected extra answer also fails.
        for (int i = 0; i < 500 && answers.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, answers.size());
    }

    private IabHelper setUpHelper(Application app) throws InterruptedException {
        IabHelper helper = new IabHelper(app, "");
        helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                answers.add(result);
            }
        });
        // Waiting here means every test starts with answers.get(0) holding the setup result.
        awaitAnswers(1);
        return helper;
    }

    @Test
    public void setupSucceedsButNothingIsOwnedBoughtOrConsumed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IabHelper helper = setUpHelper(app);
        assertTrue(((IabResult) answers.get(0)).isSuccess());
        assertTrue(helper.getSetupDone());

        helper.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                answers.add(result);
                answers.add(inv);
            }
        });
        // Right after the call, before the looper has run, the helper must already report a
        // queryInventory operation in progress. Once the listener has answered, that flag must be
        // cleared.
        assertTrue(helper.getAsyncInProgress());
        assertEquals("queryInventory", helper.getAsyncOperation());
        awaitAnswers(3);
        assertTrue(((IabResult) answers.get(1)).isSuccess());
        // The query answers with success but with an inventory that holds no purchases.
        assertTrue(((Inventory) answers.get(2)).getAllPurchases().isEmpty());
        assertFalse(helper.getAsyncInProgress());

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Request code 50 is the same code that is later given to handleActivityResult.
        helper.launchPurchaseFlow(activity, "star_100", 50, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                answers.add(result);
                answers.add(info);
            }
        }, "payload-from-server");
        awaitAnswers(5);
        // The purchase flow answers with a failure and a null Purchase, and the in-progress flag
        // is cleared again.
        assertTrue(((IabResult) answers.get(3)).isFailure());
        assertEquals(null, answers.get(4));
        assertFalse(helper.getAsyncInProgress());
        // The flow ended without a purchase screen, so no activity result belongs to it.
        assertFalse(helper.handleActivityResult(50, Activity.RESULT_OK, null));

        // Consume is tried on a Purchase built by hand with a purchaseToken, and it answers with a
        // failure result.
        helper.consumeAsync(new Purchase("inapp", "{\"productId\":\"star_100\",\"purchaseToken\":\"t1\"}", "sig"),
                new IabHelper.OnConsumeFinishedListener() {
                    @Override
                    public void onConsumeFinished(Purchase purchase, IabResult result) {
                        answers.add(result);
                    }
                });
        awaitAnswers(6);
        assertTrue(((IabResult) answers.get(5)).isFailure());
    }

    @Test
    public void failedSetupLeavesBillingOffWithoutThrowing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Makes the billing bind action unbindable, so setup must fail and getSetupDone must stay
        // false.
        shadowOf(app).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
        IabHelper helper = setUpHelper(app);
        assertTrue(((IabResult) answers.get(0)).isFailure());
        assertFalse(helper.getSetupDone());

        // The receiver of the server's answers calls these without catching anything.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper.launchPurchaseFlow(activity, "star_100", 50, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                answers.add(result);
            }
        }, "payload-from-server");
        ArrayList<Purchase> purchases = new ArrayList<Purchase>();
        purchases.add(new Purchase("inapp", "{\"productId\":\"star_100\",\"purchaseToken\":\"t1\"}", "sig"));
        // The multi-consume listener gets one result per purchase. After it answers, the list
        // holds the setup, purchase and consume results, three in all.
        helper.consumeAsync(purchases, new IabHelper.OnConsumeMultiFinishedListener() {
            @Override
            public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                answers.addAll(results);
            }
        });
        awaitAnswers(3);
        assertTrue(((IabResult) answers.get(1)).isFailure());
        assertTrue(((IabResult) answers.get(2)).isFailure());
    }

    @Test
    public void purchaseReadsItsJsonAndKeepsTheSignedText() throws Exception {
        String json = "{\"orderId\":\"GPA.1\",\"packageName\":\"com.zalleria.alozh\",\"productId\":\"star_100\","
                + "\"purchaseTime\":1450000000000,\"purchaseState\":0,\"developerPayload\":\"p\",\"purchaseToken\":\"tok\"}";
        // The signature string is kept exactly as given, not decoded.
        Purchase purchase = new Purchase("inapp", json, "c2ln");
        assertEquals("star_100", purchase.getSku());
        assertEquals(0, purchase.getPurchaseState());
        assertEquals("tok", purchase.getToken());
        // getOriginalJson returns the passed text unchanged, which is the text the signature
        // covers.
        assertEquals(json, purchase.getOriginalJson());
        assertEquals("c2ln", purchase.getSignature());

        // purchaseState is read when it is present. When purchaseToken is missing, the token key
        // supplies the token instead.
        assertEquals(2, new Purchase("inapp", "{\"productId\":\"s\",\"purchaseState\":2,\"token\":\"old\"}", "x").getPurchaseState());
        assertEquals("old", new Purchase("inapp", "{\"productId\":\"s\",\"token\":\"old\"}", "x").getToken());
        try {
            // Text that is not JSON makes the constructor throw JSONException instead of building
            // an empty purchase.
            new Purchase("inapp", "not json", "x");
            fail();
        } catch (JSONException expected) {
            // ResponseReceiver skips such an entry.
        }
    }
}
