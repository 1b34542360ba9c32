package com.lornelix.esim;

/**
 * Service of the eSIM app (action com.lornelix.esim.eSIMService), bound by
 * cn.com.lornelix.eSIMServiceManager.
 */
interface IeSIMManager {
    String getEid();
}
