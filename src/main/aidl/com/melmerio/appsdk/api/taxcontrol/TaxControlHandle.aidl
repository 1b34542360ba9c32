package com.melmerio.appsdk.api.taxcontrol;

/**
 * Tax control device: open, close, send and receive (trans.api.TaxControlApi).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface TaxControlHandle {
    int TaxControlSenddev_Api(in byte[] pszSend, out byte[] pucBuff);
    int TaxControlOpendev_Api();
    int TaxControlClosedev_Api();
    int TaxControlSenddevWithTimeOut_Api(in byte[] pszSend, out byte[] pucBuff, int TimesOut);
}
