/*
 * Keeps two lists of ShopInfo entries, store and ticket, plus one request timestamp for each list.
 * Each list is created lazily on first access and searched linearly by product id. The add methods
 * build ShopInfo objects from raw fields. clear resets both timestamps to 0 and empties both lists
 * without replacing them.
 */
package com.zalleria.alozh.model;

import java.util.ArrayList;
import java.util.List;

public class ShopListInfo {

    /**
     * These public fields start at 0, and clear is the only code here that writes them.
     */
    public long reuqestTimeShopStore = 0;
    public long reuqestTimeShopTicket = 0;
    private List<ShopInfo> store;

    /**
     * Creating the list lazily means callers never get null. After setStore(null), the next call
     * installs a new empty list.
     */
    public List<ShopInfo> getStore(){
        if (store == null){
            store = new ArrayList<ShopInfo>();
        }
        return store;
    }
    /**
     * The given list is kept by reference, so later adds and clears also change the caller's list.
     */
    public void setStore(List<ShopInfo> store) {
        this.store = store;
    }
    public void addStoreInfo(String type, String productId, String title, String price){
        getStore().add(new ShopInfo(type, productId, title, price));
    }
    public void addStoreInfo(String type, String productId, String title, String price, String subject, int star, int days){
        getStore().add(new ShopInfo(type, productId, title, price, subject, star, days));
    }
    /**
     * Clearing keeps the same list instance, so earlier references from getStore now see it empty.
     */
    public void clearStoreInfo(){
        if (store != null)
            store.clear();
    }

    /**
     * Returns the first entry whose productId equals the argument, or null if none matches. Null
     * entries are skipped. A null argument finds nothing, because equals(null) is false. An entry
     * with a null productId throws NullPointerException when it is reached.
     */
    public ShopInfo getStoreInfo(String productId){
        if (store == null || store.size() == 0)
            return null;
        for (ShopInfo shopInfo : store){
            if (shopInfo != null){
                if (shopInfo.getProductId().equals(productId))
                    return shopInfo;
            }
        }
        return null;
    }

    private List<ShopInfo> ticket;

    public List<ShopInfo> getTicket(){
        if (ticket == null){
            ticket = new ArrayList<ShopInfo>();
        }
        return ticket;
    }
    public void setTicket(List<ShopInfo> ticket) {
        this.ticket = ticket;
    }
    public void addTicketInfo(String type, String productId, String title, String price){
        getTicket().add(new ShopInfo(type, productId, title, price));
    }
    public void addTicketInfo(String type, String productId, String title, String price, String subject, int star, int days){
        getTicket().add(new ShopInfo(type, productId, title, price, subject, star, days));
    }
    public void clearTicketInfo(){
        if (ticket != null)
            ticket.clear();
    }

    /**
     * Same lookup as getStoreInfo, run over the ticket list.
     */
    public ShopInfo getTicketInfo(String productId){
        if (ticket == null || ticket.size() == 0)
            return null;
        for (ShopInfo shopInfo : ticket){
            if (shopInfo != null){
                if (shopInfo.getProductId().equals(productId))
                    return shopInfo;
            }
        }
        return null;
    }

    public void clear(){
        this.reuqestTimeShopStore = 0;
        this.reuqestTimeShopTicket = 0;
        if (store != null)
            store.clear();
        if (ticket != null)
            ticket.clear();
    }
}
