/*
 * Declares the callback shapes for a numeric keypad: key and display events, a payment request
 * that exposes an amount and shows the result, and an attach check. The static entry points that
 * would take these perform no work. Calls have no effect, and NumKeyUpdateKeyboardSignal_Api
 * always returns false.
 */
package com.melmerio.trans.api;

import android.content.Context;
import android.os.Bundle;

public class NumKeyboardApi {
    private static String TAG="NumKeyboardApi";

    /**
     * Passed to NumKeyListener.onPayRequest; the amount is a double.
     */
    public interface NumKeyPayRequest
    {
        public double getAmount();
        public void displayTransResult(boolean result);
    }

    public interface NumKeyListener
    {
        public void onAvailable();
        public void onRelease();
        public void onException(String displayStr);
        public void onDisplayUpdate(String displayStr);
        public void onKeyDown(int keycode,String keyname);
        public void onKeyUp(int keycode,String keyname);
        public void onPayRequest(NumKeyPayRequest payRequest);
    }

    public interface NumKeyCheckListener{
        public abstract void onAttach();
    }

    public NumKeyboardApi(Context context){

    }

    public static void NumKeyOpen_Api(Bundle initHost){

    }

    public static void NumKeyDisplayText_Api(String displayStr){

    }

    public static void NumKeySetKeyboardListener_Api(NumKeyListener keyboardListener){


    }

    /**
     * Returns false for every mask and signal.
     */
    public static boolean NumKeyUpdateKeyboardSignal_Api(int inKeyMask, int keySignal){
        return false;
    }

    public static void NumKeySetCheckListener_Api(NumKeyCheckListener checkListener){


    }
    public static void NumKeyReset_Api(){


    }
    public static void NumKeyClose_Api(){


    }



}
