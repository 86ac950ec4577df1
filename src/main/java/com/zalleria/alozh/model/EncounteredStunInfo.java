/*
 * Holds the URLs string of one STUN server and formats it for logging.
 */
package com.zalleria.alozh.model;

/**
 * stun 정보
 */
public class EncounteredStunInfo {
    String urls;

    public EncounteredStunInfo(String urls_) {
        this.urls = urls_;
    }

    public String getUrls() {
        return urls;
    }

    @Override
    public String toString(){
        return String.format("stun:  urls: %s", this.urls);
    }
}
