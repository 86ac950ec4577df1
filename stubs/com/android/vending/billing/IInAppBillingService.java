// Stand-in for the Play Store's in-app billing service (billing API 3), which can't be had here.
// It answers unpaid: billing is supported, nothing is owned, every purchase ends unpaid and there
// is nothing to consume. Only a binder that a test hands to the bind call answers otherwise.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {
    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The service behind the bound binder: the binder's own when it carries one, otherwise
         * the unpaid Play Store.
         */
        public static IInAppBillingService asInterface(IBinder obj) {
            if (obj != null) {
                IInterface local = obj.queryLocalInterface(DESCRIPTOR);
                if (local instanceof IInAppBillingService) {
                    return (IInAppBillingService) local;
                }
            }
            return new Unpaid();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** The Play Store here: nobody has paid for anything. */
    class Unpaid extends Stub {
        static final int RESULT_OK = 0;
        static final int RESULT_USER_CANCELED = 1;
        static final int RESULT_ITEM_NOT_OWNED = 8;

        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return RESULT_OK;
        }

        /** No buy screen: the purchase ends as if the buyer backed out before paying. */
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
            return answer;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle answer = new Bundle();
            answer.putInt("RESPONSE_CODE", RESULT_OK);
            answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
            answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
            return answer;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            return RESULT_ITEM_NOT_OWNED;
        }
    }
}
