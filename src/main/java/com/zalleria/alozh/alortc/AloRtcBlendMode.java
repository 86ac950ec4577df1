package com.zalleria.alozh.alortc;

/**
 * Plain int codes, not an enum, because the mode travels as an int field.
 */
public final class AloRtcBlendMode {
    public static final int NORMAL = 0; //Normal(pixel color = upper pixel color) 그대로 위에 색을 덮어 씁니다
    public static final int MULTIPLY = 1;   // Multiply(pixel color = (upper pixel color x under pixel color)/ 255) (0,255)
    public static final int OVERLAY = 2;    //Overlay(pixel color = (avg < 128) ? 2 x upper x under /255 : 255-2x(255-upper)x(255-under)/255)
    public static final int HARDLIGHT = 3;  //Hard light(pixel color = (avg > 128) ? 2 x upper x under /255 : 255-2x(255-upper)x(255-under)/255)
}
