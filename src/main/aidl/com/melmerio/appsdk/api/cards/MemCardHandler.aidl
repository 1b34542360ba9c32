package com.melmerio.appsdk.api.cards;

/**
 * Handler that SdkApiEngine names but the service does not serve (its getter returns null);
 * no caller uses a method of it.
 */
interface MemCardHandler {
}
