/*
 * Null-tolerant array checks: the isEmpty overloads treat null as empty, and getLength reads any
 * array type through reflection.
 */
package com.zalleria.alozh.util;

import java.lang.reflect.Array;

public class ArrayUtils {


    public static final String[] EMPTY_STRING_ARRAY = new String[0];

    public static boolean isEmpty(Object[] array)
    {
        return (array == null || array.length == 0);
    }

    public static boolean isEmpty(byte[] array)
    {
        return (array == null || array.length == 0);
    }

    /* returns 0 for null */
    public static int getLength(Object array)
    {
        if (array == null) {
            return 0;
        } else {
            // Array.getLength accepts primitive and object arrays alike but throws for a non-array
            // argument.
            return Array.getLength(array);
        }
    }

}
