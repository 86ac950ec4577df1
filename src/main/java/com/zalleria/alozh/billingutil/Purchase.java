package com.zalleria.alozh.billingutil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase as Play billing reports it: its purchase data JSON and that JSON's
 * signature, both kept as given so the server can verify them.
 */
public class Purchase {
    private String mItemType;
    private String mSku;
    private int mPurchaseState;
    private String mToken;
    private String mOriginalJson;
    private String mSignature;

    /**
     * Throws when the purchase data is not a JSON object.
     */
    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mSku = o.optString("productId");
        mPurchaseState = o.optInt("purchaseState");
        mToken = o.optString("token", o.optString("purchaseToken"));
        mSignature = signature;
    }

    public String getItemType() {
        return mItemType;
    }

    public String getSku() {
        return mSku;
    }

    /**
     * 0 purchased, 1 cancelled, 2 refunded.
     */
    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getToken() {
        return mToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
