/*
 * Drives MainActivity's billing helper through setup, an inventory query and a purchase of
 * "star_100" under Robolectric, recording every result in one shared list and passing the query
 * and purchase results on to the activity's own listeners. Each step blocks in await until the
 * list reaches the expected size, so setup, query and purchase run strictly in that order. The
 * test requires setup and query to succeed and the purchase to fail. It also requires
 * CacheManager.requestCount to be unchanged since setup and no async operation to be left in
 * progress.
 */
package com.zalleria.alozh;

import android.os.Looper;

import com.zalleria.alozh.billingutil.IabHelper;
import com.zalleria.alozh.billingutil.IabResult;
import com.zalleria.alozh.billingutil.Inventory;
import com.zalleria.alozh.billingutil.Purchase;
import com.zalleria.alozh.manager.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start-up re-verification and the star purchase, with Play billing answering unpaid: MainActivity's
 * listeners hear it and nothing goes to the server for verification.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBillingTest {
    /**
     * Results in arrival order: index 0 is setup, 1 the query, 2 the purchase, which the later
     * assertions index by.
     */
    private final List<IabResult> results = new ArrayList<IabResult>();

    /**
     * Idles the main looper so posted callbacks run, sleeping 10 ms between up to 500 rounds; it
     * stops as soon as count results exist, and the exact-size check also fails if more arrived.
     */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 500 && results.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(count, results.size());
    }

    @Test
    public void unpaidAnswersReachTheListenersAndSendNothingToVerify() throws Exception {
        // Attached but not created: only billing is set up, as onCreate does it.
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).get();
        activity.mHelper = new IabHelper(activity, "");
        activity.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                results.add(result);
            }
        });
        await(1);
        assertTrue(results.get(0).isSuccess());
        // Taken after setup, so only requests made while handling the query and purchase can
        // change the final comparison.
        int requestsBefore = CacheManager.requestCount;

        activity.mHelper.queryInventoryAsync(false, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                results.add(result);
                // Forwarding into the activity's listener is what exercises MainActivity's own
                // handling; without it only the helper would run.
                activity.queryInventoryListener.onQueryInventoryFinished(result, inv);
            }
        });
        await(2);
        assertTrue(results.get(1).isSuccess());

        activity.mHelper.launchPurchaseFlow(activity, "star_100", 50, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(IabResult result, Purchase info) {
                results.add(result);
                activity.mPurchaseFinishedListener.onIabPurchaseFinished(result, info);
            }
        }, "payload-from-server");
        await(3);
        assertTrue(results.get(2).isFailure());

        // Equal counts mean neither forwarded listener sent anything through CacheManager.
        assertEquals(requestsBefore, CacheManager.requestCount);
        assertFalse(activity.mHelper.getAsyncInProgress());
    }
}
