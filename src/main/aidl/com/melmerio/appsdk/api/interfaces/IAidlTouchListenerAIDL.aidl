package com.melmerio.appsdk.api.interfaces;

/**
 * Touch listener of SystemHandler.register/unregisterTouchListener_Api. The service accepts none
 * (both return false) and never calls it, so it declares no methods.
 */
interface IAidlTouchListenerAIDL {
}
