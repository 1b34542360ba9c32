package com.melmerio.appsdk.api.authface;

/**
 * Handler that SdkApiEngine names but the service does not serve (its getter returns null);
 * no caller uses a method of it.
 */
interface AuthFaceHandler {
}
