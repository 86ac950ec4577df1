/*
 * Pairs an interest key with a checked flag; the constructor sets both, and the setters can change
 * them later.
 */
package com.zalleria.alozh.model;

public class InterestInfo {
    String key;
    boolean check;
    
    public InterestInfo(String key, boolean check) {
        this.key = key;
        this.check = check;
    }
    
    public String getKey() {
        return key;
    }
    
    public void setKey(String key) {
        this.key = key;
    }
    
    public boolean isCheck() {
        return check;
    }
    
    public void setCheck(boolean check) {
        this.check = check;
    }
    
    

}
