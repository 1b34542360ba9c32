/*
 * Snapshot of one decode: the caller supplies the success flag, and the constructor reads the
 * manager's result text, type name and bytes once. Build it right after the decode it describes,
 * because the manager's values are read at that moment.
 */
package com.symefen.codelib.bean;

import com.symefen.codelib.decoder.DecoderManager;

/**
 * Outcome of one decode: whether it succeeded and the decoder's result at that moment.
 */
public class DecodeResultBean {
    private final boolean bDecoded;
    private final String resultText;
    private final String codeTypeName;
    private final byte[] resultBytes;

    public DecodeResultBean(DecoderManager manager, boolean decoded) {
        bDecoded = decoded;
        resultText = manager.getResultText();
        codeTypeName = manager.getCodeTypeName();
        resultBytes = manager.getResultBytes();
    }

    public boolean isbDecoded() {
        return bDecoded;
    }

    public String getResultText() {
        return resultText;
    }

    public String getCodeTypeName() {
        return codeTypeName;
    }

    public byte[] getResultBytes() {
        return resultBytes;
    }
}
