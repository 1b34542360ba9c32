package com.melmerio.trans.api.constants;

/**
 * Tag that LcdApi gives the elements of one page; LcdApi.TextBoxSameRandom_Api draws a new one.
 */
public class LcdApiConstants {
    public static int SAMEPAGETEXTBOX;
}
