package com.symefen.scanview.view;

/**
 * Listener of a Preview: settings changes and the outcome of every decoded frame (reported twice,
 * with and without the raw bytes).
 */
public interface IDecodeListener {
    void onSettingUpdateNotify();

    void onDecodeResult(boolean success, String text, String typeName);

    void onDecodeResult(boolean success, String text, byte[] data, String typeName);
}
