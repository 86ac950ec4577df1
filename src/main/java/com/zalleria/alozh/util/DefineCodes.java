/*
 * Integer request codes shared across the app for camera, album, crop, billing, Google sign-in and
 * authorization requests.
 */
package com.zalleria.alozh.util;

/**
 * Alo 정의 상수 Interface
 */
public interface DefineCodes {

    //the request codes
    int ACTION_IMAGE_FROM_CAMERA = 41;
    int ACTION_IMAGE_FROM_ALBUM = 42;
    int ACTION_CROP_FROM_CAMERA= 43;
    int ACTION_BILLING = 50;
    int ACTION_CODE_GOOGLE_SIGN_IN =9001;
    int ACTION_CODE_GET_GOOGLE_PLAY_SERVICES =9002;
    int ACTION_REQUEST_AUTHORIZATION =9003;
}
