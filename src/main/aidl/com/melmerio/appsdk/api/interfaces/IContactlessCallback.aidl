package com.melmerio.appsdk.api.interfaces;

/**
 * Contactless card events, handed to the service with PICCHandler.setPiccCallBack_api and called
 * from PiccApi's search thread. onCardContact's type: 0 contact, 1 triggered, 2 about to be
 * removed, 3 removed.
 */
interface IContactlessCallback {
    void onCardInsert(int cardType);
    void onSearchTimeOut();
    void onCollision();
    void onCardContact(int cardType);
    void onCeModeCardRead();
}
