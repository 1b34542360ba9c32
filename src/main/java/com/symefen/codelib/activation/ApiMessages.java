package com.symefen.codelib.activation;

import android.content.Context;
import android.os.Build;

import com.symefen.codelib.bean.GetLicResult;
import com.symefen.codelib.bean.LoginResult;
import com.symefen.codelib.bean.RegResult;
import com.symefen.codelib.bean.ValidateResult;
import com.symefen.codelib.utils.DeviceInfo;
import com.symefen.codelib.utils.LicenseManager;
import com.symefen.codelib.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * JSON bodies of the licence server requests (device ids, plus the token or the licence file name)
 * and the parsing of its replies. A reply that is not JSON, or lacks "result", reads as result -1.
 */
class ApiMessages {
    private final DeviceInfo deviceInfo;

    ApiMessages(Context context) {
        deviceInfo = DeviceInfo.getInstance(context);
    }

    private Map<String, Object> device() {
        Map<String, Object> m = new HashMap<>();
        m.put("deviceId", deviceInfo.getDeviceId());
        m.put("mac", deviceInfo.getMacAddress());
        m.put("imei", deviceInfo.getImei());
        m.put("serial", LicenseManager.getSerialNumber());
        m.put("manufacturer", Build.MANUFACTURER);
        m.put("model", Build.MODEL);
        return m;
    }

    private String withToken(String token) {
        Map<String, Object> m = device();
        m.put("token", token);
        return new JSONObject(m).toString();
    }

    String encodeLogin() {
        return new JSONObject(device()).toString();
    }

    String encodeRegistration(String token) {
        return withToken(token);
    }

    String encodeValidation(String token) {
        return withToken(token);
    }

    String encodeLicenseRequest(Context context) {
        Map<String, Object> m = device();
        m.put("packageName", context.getPackageName());
        m.put("licenseName", Logger.getLicenseName());
        return new JSONObject(m).toString();
    }

    private static JSONObject parse(String msg) {
        try {
            return new JSONObject(msg);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    RegResult parseRegResult(String msg) {
        JSONObject o = parse(msg);
        return new RegResult(o.optInt("result", -1), o.optString("checkValue", null));
    }

    ValidateResult parseValidateResult(String msg) {
        JSONObject o = parse(msg);
        return new ValidateResult(o.optInt("result", -1), o.optString("signValue", null),
                o.optString("remainValue", null));
    }

    LoginResult parseLoginResult(String msg) {
        JSONObject o = parse(msg);
        return new LoginResult(o.optInt("result", -1), o.optString("token", ""));
    }

    GetLicResult parseGetLicResult(String msg) {
        JSONObject o = parse(msg);
        return new GetLicResult(o.optInt("result", -1), o.optString("checkValue", null));
    }
}
