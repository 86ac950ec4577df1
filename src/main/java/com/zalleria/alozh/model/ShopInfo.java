/*
 * Holds one shop entry: a type, product id, title and price as strings, with optional subject,
 * star and days values that only the longer constructor fills, plus a limit-date timestamp set
 * only through its setter. Instances are plain mutable holders that ShopListInfo builds from raw
 * fields and callers read back through the getters.
 */
package com.zalleria.alozh.model;

public class ShopInfo {

    String type;
    String productId;
    String title;
    String price;
    String subject;
    int star;
    int days;

    /**
     * Neither constructor sets this, so it stays 0 until setLimitdate is called.
     */
    long limitDate;

    /**
     * With this constructor, subject stays null and star and days stay 0.
     */
    public ShopInfo(String type, String productId, String title, String price){
        this.type = type;
        this.productId = productId;
        this.title = title;
        this.price = price;
    }

    public ShopInfo(String type, String productId, String title, String price, String subject, int star, int days){
        this.type = type;
        this.productId = productId;
        this.title = title;
        this.price = price;
        this.subject = subject;
        this.star = star;
        this.days = days;
    }

    public long getLimitdate() {
        return limitDate;
    }

    public void setLimitdate(long limitdate) {
        this.limitDate = limitdate;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getStar() {
        return star;
    }

    public void setStar(int star) {
        this.star = star;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Builds the copy from the argument's fields, not from the receiver's. limitDate is not passed
     * on, so the copy's limitDate is 0. A null argument throws NullPointerException.
     */
    public ShopInfo clone(ShopInfo shopInfo) {
        ShopInfo result = new ShopInfo(shopInfo.type,
                shopInfo.productId, shopInfo.title, shopInfo.price, shopInfo.subject, shopInfo.star, shopInfo.days);
        return result;
    }
}
