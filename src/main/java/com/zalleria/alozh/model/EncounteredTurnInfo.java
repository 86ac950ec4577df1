/*
 * Holds one TURN server's URLs, id and credential, all fixed at construction; toString prints all
 * three for logging, and EncounteredInfo reads the first such entry.
 */
package com.zalleria.alozh.model;

/**
 * turn 정보
 */
public class EncounteredTurnInfo {
    String urls;
    String id;
    String credential;

    public EncounteredTurnInfo(String urls_, String id_, String cred) {
        this.urls = urls_;
        this.id = id_;
        this.credential = cred;
    }

    public String getId() {
        return id;
    }

    public String getCredential() {
        return credential;
    }

    public String getUrls() {
        return urls;
    }

    @Override
    public String toString(){
        return String.format("turn:  urls: %s, id: %s, credential: %s", this.urls, this.id, this.credential);
    }
}
