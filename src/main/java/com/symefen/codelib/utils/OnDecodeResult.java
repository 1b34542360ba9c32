package com.symefen.codelib.utils;

import com.symefen.codelib.bean.DecodeResultBean;

/**
 * Receives the results of DecodeUtils.decodeAsny on its worker thread (null when the frame was
 * rejected or nothing was decoded).
 */
public interface OnDecodeResult {
    void onDecodeFinished(DecodeResultBean result);
}
