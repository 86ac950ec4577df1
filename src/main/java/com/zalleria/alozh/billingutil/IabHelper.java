/*
 * Wraps the Play billing service for one-time products. startSetup binds the service and sets
 * mSetupDone once the service accepts "inapp". Each query, purchase and consume then passes
 * through startAsync, which refuses unless setup is done and no other operation holds the single
 * busy flag; endAsync clears that flag when the operation answers. Inventory queries and
 * consumption make their blocking service calls on a new thread, then post back to the main looper
 * to clear the flag and call the listener. The purchase flow keeps the flag set across the
 * purchase screen until handleActivityResult, so the activity must forward its results there.
 */
package com.zalleria.alozh.billingutil;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.zalleria.alozh.util.CustomLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * In-app billing (Play billing API 3) for one-time products: setup, the owned purchases, the
 * purchase flow and consumption. The listeners run on the main thread.
 *
 * No purchase is checked against a key here: the key the app gives is empty, and the app's
 * server verifies every purchase (verifyDeveloperPayload) before it is consumed. A helper that is
 * not set up, or is busy with another operation, answers the listener with a failure instead of
 * throwing, so a failed setup leaves the app running without billing.
 */
public class IabHelper {
    /**
     * Service response codes this helper checks: 0 is success, and 3 is also used here when the
     * service can't be bound.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * The helper's own failure codes are negative, so they can't be mistaken for the service's
     * codes such as 0 and 3.
     */
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    public static final String ITEM_TYPE_INAPP = "inapp";

    /**
     * Sent with every service call, for the isBillingSupported check and for each later request.
     */
    private static final int API_VERSION = 3;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    private Context mContext;
    /**
     * Background threads post their results here, so the busy flag and every async listener are
     * handled on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set when the service connects; cleared on disconnect or dispose.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;

    private boolean mDebugLog = false;
    private String mDebugTag = "IabHelper";

    /**
     * Becomes true only when isBillingSupported answers 0; startAsync refuses every operation
     * until then.
     */
    private boolean mSetupDone = false;
    /**
     * The single busy flag: one query, purchase or consume at a time, whichever started first.
     */
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";

    /**
     * Kept from launchPurchaseFlow until handleActivityResult matches the returning result; a null
     * listener means no purchase is waiting.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * base64PublicKey would be the licence key for local signature checks. The app gives "" and
     * leaves verifying to its server, so none is made here.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context keeps the binding independent of any one screen and holds no
        // activity.
        mContext = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable, String tag) {
        mDebugLog = enable;
        mDebugTag = tag;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public boolean getSetupDone() {
        return mSetupDone;
    }

    public boolean getAsyncInProgress() {
        return mAsyncInProgress;
    }

    /**
     * "queryInventory", "launchPurchaseFlow" or "consume" while one runs.
     */
    public String getAsyncOperation() {
        return mAsyncOperation;
    }

    /**
     * Binds to the billing service and checks that it sells one-time products. The listener
     * hears success, or the failure when the service can't be bound or refuses.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // The connection callbacks arrive later. When the bind succeeds, setup's listener is
        // answered from onServiceConnected and not from startSetup itself.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                IabResult result;
                try {
                    // Any answer but 0 leaves mSetupDone false, so every later operation is
                    // refused with IABHELPER_UNKNOWN_ERROR.
                    int response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                    if (response == BILLING_RESPONSE_RESULT_OK) {
                        mSetupDone = true;
                        result = new IabResult(response, "Setup successful.");
                    } else {
                        result = new IabResult(response, "Error checking for billing v3 support.");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
                }
                logDebug("Setup finished. " + result);
                listener.onIabSetupFinished(result);
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // The explicit package pins the bind to the Play Store app; Android rejects implicit
        // service intents from API 21 on.
        serviceIntent.setPackage("com.android.vending");
        boolean bound;
        try {
            // bindService returns false, or throws SecurityException, when the service can't be
            // reached. Both cases answer the listener at once with code 3.
            bound = mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            bound = false;
        }
        if (!bound) {
            // Forgetting the connection stops dispose from unbinding a service that was never
            // bound.
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    /**
     * Unbinds from the billing service, if setup bound it. The helper is not used after this.
     */
    public void dispose() {
        mSetupDone = false;
        // Unbinds only when setup bound the service.
        if (mServiceConn != null) mContext.unbindService(mServiceConn);
        mServiceConn = null;
        mService = null;
    }

    /**
     * Reads the owned one-time purchases on a background thread. Product details are not read:
     * querySkuDetails is always false in this app.
     */
    public void queryInventoryAsync(boolean querySkuDetails, final QueryInventoryFinishedListener listener) {
        // A refusal is answered at once on the caller's thread, with a null inventory.
        final IabResult refused = startAsync("queryInventory");
        if (refused != null) {
            listener.onQueryInventoryFinished(refused, null);
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                final Inventory inv = new Inventory();
                // queryPurchases blocks on remote calls, so it runs on this thread and not the
                // main one.
                final IabResult result = queryPurchases(inv);
                mHandler.post(new Runnable() {
                    public void run() {
                        // The flag is cleared before the listener runs, so the listener can start
                        // the next operation, such as a consume.
                        endAsync();
                        listener.onQueryInventoryFinished(result, inv);
                    }
                });
            }
        }).start();
    }

    private IabResult queryPurchases(Inventory inv) {
        String continueToken = null;
        try {
            // Purchases come in pages. Each reply may carry a continuation token that asks for the
            // next page, and a null or empty token ends the loop. For example, a first reply with
            // a token and a second without one gives two calls, with both pages added to inv.
            do {
                Bundle ownedItems = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
                int response = ownedItems.getInt("RESPONSE_CODE");
                if (response != BILLING_RESPONSE_RESULT_OK) {
                    return new IabResult(response, "Error refreshing inventory (querying owned items).");
                }
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                // The data and signature lists are parallel: entry i of one goes with entry i of
                // the other.
                for (int i = 0; i < purchaseDataList.size(); i++) {
                    inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseDataList.get(i), signatureList.get(i)));
                }
                continueToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
            } while (continueToken != null && continueToken.length() > 0);
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
        } catch (JSONException e) {
            return new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
    }

    /**
     * Starts buying sku. extraData is the developer payload the server issued; the result comes
     * back through handleActivityResult with requestCode, or at once when the service refuses.
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        IabResult refused = startAsync("launchPurchaseFlow");
        if (refused != null) {
            listener.onIabPurchaseFinished(refused, null);
            return;
        }
        try {
            logDebug("Constructing buy intent for " + sku);
            // extraData travels as the developer payload and comes back inside the purchase data.
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // Each failure path before the purchase screen opens clears the busy flag itself,
                // because handleActivityResult will never run for it.
                endAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the screen starts, so handleActivityResult can match the returning
            // result to this purchase.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The busy flag stays set while the purchase screen is up.
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (SendIntentException e) {
            endAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            endAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Hands the purchase screen's result to the purchase listener. Returns false when requestCode
     * is not the purchase flow's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, or arriving when no purchase is waiting, are left to
        // the caller, so a repeated result is not answered twice.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // The pending state is cleared before any answer, so the listener can go on to consume the
        // purchase.
        mPurchaseListener = null;
        endAsync();

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }
        // A missing RESPONSE_CODE counts as 0, so a RESULT_OK result goes on to the purchase
        // checks.
        int responseCode = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

        // Outcomes: RESULT_OK with code 0 gives the purchase; RESULT_OK with another code fails
        // with that code, for example 7 with "Problem purchasing item."; a cancelled screen gives
        // -1005; any other resultCode gives -1006.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null || dataSignature == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature"), null);
                return true;
            }
            Purchase purchase;
            try {
                purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, dataSignature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            // Paid as far as Play says; the server verifies it before any star is granted.
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
        }
        return true;
    }

    public void consumeAsync(Purchase purchase, final OnConsumeFinishedListener listener) {
        final ArrayList<Purchase> purchases = new ArrayList<Purchase>();
        purchases.add(purchase);
        consumeAsyncInternal(purchases, new OnConsumeMultiFinishedListener() {
            @Override
            public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
                // One purchase goes in, so exactly one result comes back, at index 0.
                listener.onConsumeFinished(purchases.get(0), results.get(0));
            }
        });
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) {
        consumeAsyncInternal(purchases, listener);
    }

    private void consumeAsyncInternal(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
        final IabResult refused = startAsync("consume");
        if (refused != null) {
            ArrayList<IabResult> results = new ArrayList<IabResult>();
            // Every purchase gets the same refusal, so the result list lines up with the purchase
            // list.
            for (int i = 0; i < purchases.size(); i++) {
                results.add(refused);
            }
            listener.onConsumeMultiFinished(purchases, results);
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                final ArrayList<IabResult> results = new ArrayList<IabResult>();
                // Purchases are consumed one by one, in list order. A failure is recorded for that
                // purchase alone, and the rest are still tried.
                for (Purchase purchase : purchases) {
                    results.add(consume(purchase));
                }
                mHandler.post(new Runnable() {
                    public void run() {
                        endAsync();
                        listener.onConsumeMultiFinished(purchases, results);
                    }
                });
            }
        }).start();
    }

    private IabResult consume(Purchase purchase) {
        // Only "inapp" items are consumed; purchases built by this helper are always of that type.
        if (!ITEM_TYPE_INAPP.equals(purchase.getItemType())) {
            return new IabResult(IABHELPER_INVALID_CONSUMPTION, "Items of type '" + purchase.getItemType() + "' can't be consumed.");
        }
        String token = purchase.getToken();
        // consumePurchase needs the purchase token; without one the service is not called.
        if (token == null || token.length() == 0) {
            return new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + purchase.getSku());
        }
        try {
            int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
            if (response == BILLING_RESPONSE_RESULT_OK) {
                return new IabResult(response, "Successful consume of sku " + purchase.getSku());
            }
            return new IabResult(response, "Error consuming sku " + purchase.getSku());
        } catch (RemoteException e) {
            return new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + purchase);
        }
    }

    /**
     * Marks operation as running. Returns null when it may start, or the failure to answer with
     * when billing is not set up or another operation runs.
     */
    private IabResult startAsync(String operation) {
        // Setup is checked before the busy flag, so a helper that isn't set up reports that first.
        if (!mSetupDone) {
            return new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up. Can't perform operation: " + operation);
        }
        if (mAsyncInProgress) {
            return new IabResult(IABHELPER_UNKNOWN_ERROR, "Can't start async operation (" + operation
                    + ") because another async operation(" + mAsyncOperation + ") is in progress.");
        }
        // The flag is read and set on the calling thread, and the async paths clear it on the main
        // thread through endAsync.
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
        return null;
    }

    private void endAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    private void logDebug(String msg) {
        if (mDebugLog) {
            CustomLog.d(mDebugTag, msg);
        }
    }
}
