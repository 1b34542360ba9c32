package com.symefen.codelib.decoder;

import android.content.Context;
import android.os.Bundle;

import com.symefen.codelib.utils.Logger;

/**
 * Process-wide wrapper over the Decoder2 singleton. It adds only null checks around the result and
 * decode calls.
 */
public class DecoderManager {

    private static DecoderManager instance = null;
    Decoder2 decoder = null;

    /**
     * Creating the manager also creates Decoder2, which connects the native decoder and loads the
     * saved format.
     */
    DecoderManager(Context context) {
        decoder = Decoder2.getInstance(context);
        Logger.info("DecoderManager version " + decoder.getVersion());
    }

    /**
     * Not synchronized. The context from the first call is the one kept.
     */
    public static DecoderManager getInstance(Context context) {
        if (instance == null)
            instance = new DecoderManager(context);
        return instance;
    }

    /**
     * set code 45 decoder enable switch
     *
     * @param flag true or false
     */
    public void setCode45Enabled(boolean flag) {
        this.decoder.setCode45Enabled(flag);
    }

    /**
     * get decode result text
     *
     * @return result
     */
    public String getResultText() {
        // "NODECODER" appears only when the decoder field is null. The constructor always assigns
        // it.
        if (decoder != null)
            return decoder.getResultText();
        return "NODECODER";
    }

    /**
     * disable continuous decode result
     *
     * @param flag true or false
     */
    public void disableContinuous(boolean flag) {
        this.decoder.disableContinuous(flag);
    }

    /**
     * decode a image data packaged in bundle, the image data in bundle must
     * equal (width* height) in length
     *
     * @param bundle image bundle include data,width and height info
     * @return true or false
     */
    public boolean decodeBundle(Bundle bundle) {
        // Returns false when the license is not activated or when the data is shorter than
        // width*height.
        if (decoder != null)
            return decoder.decodeBundle(bundle);
        return false;
    }

    /**
     * decode a image data byte[], the data in bytes must
     * equal (width* height) in length
     *
     * @param bytes decode image data
     * @param w     width of the image data
     * @param h     height of the image data
     * @return true or false
     */
    public boolean decodeBytes(byte[] bytes, int w, int h) {

        if (decoder != null)
            return decoder.decodeBytes(bytes, w, h);
        return false;
    }

    /**
     * get final decode result type name
     *
     * @return type name
     */
    public String getCodeTypeName() {
        if (decoder != null)
            return decoder.getCodeTypeName();
        return "NODECODER";
    }

    /**
     * The flag is passed through unchanged, and Decoder2 saves the format on every call.
     */
    public void setCode46Enabled(boolean flag) {
        this.decoder.setCode46Enabled(flag);
    }

    public void setCode47Enabled(boolean flag) {
        this.decoder.setCode47Enabled(flag);
    }

    public byte[] getResultBytes() {
        // Returns null here only when the decoder field is null.
        if (decoder != null)
            return decoder.getResultBytes();
        return null;
    }

    public void setCode50Enabled(boolean flag) {
        this.decoder.setCode50Enabled(flag);
    }

    public void setCode49Enabled(boolean flag) {
        this.decoder.setCode49Enabled(flag);
    }

    public void setCode51Enabled(boolean flag) {
        this.decoder.setCode51Enabled(flag);
    }

    public void setCode48Enabled(boolean flag) {
        this.decoder.setCode48Enabled(flag);
    }
}
