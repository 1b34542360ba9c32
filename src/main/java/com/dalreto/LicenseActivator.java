/*
 * Activates a decoder license against a remote server and reports the result through a callback.
 * It collects device and license fields in a sorted map, signs them, adds agent and sign, and
 * turns the map into JSON. The native library then turns that JSON into the single data form field
 * that is posted. The reply must be JSON with code 1 and a data string holding msg, and msg must
 * pass the native cloud signature check before the license is reported valid. Everything,
 * including the HTTP request, runs on the calling thread.
 */
package com.dalreto;

import android.os.Build;
import android.text.TextUtils;

import com.SuperLead;
import com.syrevio.Logger;
import com.syrevio.SuperGarreTra;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseActivator {
    public static final String TAG = LicenseActivator.class.getSimpleName();
    
    public static void activateLicense(final String macid, final String imei,
            final SuperGarreTra.SuperDecoderLicenseCallback callback) {
        try {
            // Not sent with the request. It is used only later, when the server's reply is
            // verified.
            String deviceId = DeviceUtils.buildPaddedId(macid, imei);
            HttpPoster httpUtes = new HttpPoster();
            final byte[] licenseBytes = DeviceUtils.keyBytes;
            // A TreeMap keeps keys sorted, so any iteration over it goes in key order whatever
            // order the puts below use.
            Map<String, String> map = new TreeMap<String, String>();
            String build = "/" + Build.VERSION.RELEASE;
            String model = "/" + Build.MODEL;
            map.put("aeversion", build + model); // 操作系统版本
            // Always sent as an empty string.
            map.put("androidID", "");
            map.put("decodeversion", "AITI"); // 译 码库版本
            map.put("imei", imei);
            map.put("ip", DeviceUtils.getLocalIpAddress());
            // Converts the license bytes with the platform default charset. Verification later
            // repeats the same conversion, so both calls see the same text.
            map.put("license", new String(licenseBytes));
            map.put("mac", macid);
            // Computed before agent and sign are added, so those two fields are not part of the
            // signed content.
            String signStr = DeviceUtils.buildSignature(map);
            map.put("agent", DeviceUtils.getDeviceInfo());
            map.put("sign", signStr);
            // The whole JSON goes to native code, and only the string it returns is posted, under
            // the key data.
            String data = SuperLead.prepareEncryptedCloudRequestData(new JSONObject(
                    map).toString());
            Map<String, String> params = new HashMap<String, String>();
            params.put("data", data);
            // http传送信息并接收后台数据
            String response = httpUtes
                    .postForm(
                    "https://www.license-server.example/api/signature/activate",
                    params);
            Logger.logDebug(TAG, "receive json from server is:" + response);
            // A null or empty body reports ResponseIsEmpty, not a JSON error.
            if (response != null && !"".equals(response)) {
                JSONObject json = new JSONObject(response);
                // getInt throws JSONException if code is missing, which ends in the JSONException
                // handler.
                int code = json.getInt("code");
                if (code == 1) {
                    // The data field is itself a JSON string, so it is parsed a second time.
                    String data2 = json.getString("data");
                    if (!TextUtils.isEmpty(data2)) {
                        JSONObject json2 = new JSONObject(data2);
                        String response_msg = json2.getString("msg");
                        if (!TextUtils.isEmpty(response_msg)) {
                            boolean isSigniatureValid = verifySignature(new String(
                                    licenseBytes), response_msg, deviceId);
                            if (isSigniatureValid) {
                                if (null != callback) {
                                    // Only the valid case passes the server's msg to the callback.
                                    // The other result branches pass an empty string.
                                    callback.licenseStatusCallback(
                                            SuperGarreTra.LicenseStatusCode.LicenseStatus_LicenseValid,
                                            response_msg);
                                }
                            } else {
                                // Error: In Log: verify failed.
                                Logger.logDebug(TAG, "Verify failed");
                                if (null != callback) {
                                    callback.licenseStatusCallback(
                                            SuperGarreTra.LicenseStatusCode.LicenseStatus_VerifyFailed, "");
                                }
                            }
                        } else {
                            // Error: In Log: response_msg is empty
                            Logger.logDebug(TAG, "reponse msg is empty!");
                            if (null != callback) {
                                callback.licenseStatusCallback(
                                        SuperGarreTra.LicenseStatusCode.LicenseStatus_ResponseMsgIsEmpty, "");
                            }
                        }
                    } else {
                        // Error: In Log: response_data is empty
                        Logger.logDebug(TAG, "response data is empty!");
                        if (null != callback) {
                            callback.licenseStatusCallback(
                                    SuperGarreTra.LicenseStatusCode.LicenseStatus_ResponseDataIsEmpty, "");
                        }
                    }
                } else {
                    // If msg is missing, getString throws and the JSONException handler runs
                    // instead of reporting RequestJsonFailed.
                    String errorMessage = json.getString("msg");
                    Logger.logDebug(TAG, "request json result is failed: "
                            + errorMessage);
                    if (null != callback) {
                        callback.licenseStatusCallback(
                                SuperGarreTra.LicenseStatusCode.LicenseStatus_RequestJsonFailed, "");
                    }
                }
            } else {
                // Error: In Log: Response is empty
                Logger.logDebug(TAG, "response  is empty!");
                if (null != callback) {
                    callback.licenseStatusCallback(
                            SuperGarreTra.LicenseStatusCode.LicenseStatus_ResponseIsEmpty, "");
                }
            }
        } catch (UnsupportedEncodingException e) {
            Logger.logDebug(TAG, "UnsupportedEncodingException." + e);
            if (null != callback) {
                callback.licenseStatusCallback(
                        SuperGarreTra.LicenseStatusCode.LicenseStatus_EncodingException, e.getMessage());
            }
        } catch (IOException e) {
            Logger.logDebug(TAG, "IOException." + e);
            if (null != callback) {
                callback.licenseStatusCallback(SuperGarreTra.LicenseStatusCode.LicenseStatus_IOException,
                        e.getMessage());
            }
        } catch (JSONException e) {
            Logger.logDebug(TAG, "JSONException." + e);
            if (null != callback) {
                callback.licenseStatusCallback(SuperGarreTra.LicenseStatusCode.LicenseStatus_JSONException,
                        e.getMessage());
            }
        } catch (Exception e) {
            Logger.logDebug(TAG, "Other Exception." + e);
            if (null != callback) {
                callback.licenseStatusCallback(
                        SuperGarreTra.LicenseStatusCode.LicenseStatus_OtherException, e.getMessage());
            }
        }
    }

    private static boolean verifySignature(String licence, String msg,
            String deviceId) {
        // Constructing SuperLead runs its static initializer if it has not run yet, which loads
        // the library and sets its handle.
        new SuperLead();
        // Reorders the arguments for the native call: device id first, then license, then the
        // server message.
        return SuperLead.verifyCloudSignature(deviceId, licence, msg);
    }

}
