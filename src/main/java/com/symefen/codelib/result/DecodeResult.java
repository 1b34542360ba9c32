package com.symefen.codelib.result;

/**
 * Last result of the decoder: text, code type (1-based, see Decoder2.typeNames) and raw bytes.
 */
public class DecodeResult {
    public String text;
    public int codeType;
    public byte[] data;

    public DecodeResult copy() {
        DecodeResult r = new DecodeResult();
        r.text = text;
        r.codeType = codeType;
        r.data = data == null ? null : data.clone();
        return r;
    }

    @Override
    public String toString() {
        return "DecodeResult{text=" + text + ", codeType=" + codeType
                + ", bytes=" + (data == null ? 0 : data.length) + "}";
    }
}
