/*
 * Runs license activation against a remote server on a background AsyncTask. The public start
 * methods launch ActivationTask with a step number, and each step chains HTTP JSON calls that
 * ApiMessages builds and parses. post sends every request and turns failures into sentinel
 * strings, which checkResponse maps to a nonzero code; LicenseManager gets progress messages and
 * numeric result codes for each outcome. Step 0 checks the native decoder license, downloads it if
 * missing, then falls through to login; step 1 validates and registers; step 2 logs in and
 * registers. The processing flag, the context and the remaining-days value are static and shared
 * by all instances.
 */
package com.symefen.codelib.activation;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.symefen.codelib.bean.GetLicResult;
import com.symefen.codelib.bean.LoginResult;
import com.symefen.codelib.bean.RegResult;
import com.symefen.codelib.bean.ValidateResult;
import com.symefen.codelib.utils.ByteCodec;
import com.symefen.codelib.utils.DeviceInfo;
import com.symefen.codelib.utils.LicenseManager;
import com.symefen.codelib.utils.Logger;
import com.symefen.codesetting.hsm.hw.DecoderNative;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class Activator {
    private ApiMessages messages;
    private LicenseManager licenseManager;
    /**
     * Shared by every instance. It is set in onPreExecute and cleared in onPostExecute, so a start
     * call made while a task runs only logs.
     */
    private static boolean processing = false;
    /**
     * Static, and each constructor replaces it, so every task uses the context of the most
     * recently built Activator.
     */
    private static Context appContext;
    private DeviceInfo deviceInfo;
    /**
     * Remaining validation days from the last successful saveValidation. It is empty until then
     * and "0" when the server sent none.
     */
    private static String remainValue = "";
    /**
     * The endpoint paths below are appended directly to this base with no separator added.
     */
    private final static String SERVER_URL = Logger.getServerUrl();
    private final static String REQUEST_PATH = "activator/request";
    private final static String REQUEST_DOWNLOAD_PATH = "aus/lic/getter";
    private final static String REQUEST_LOGIN = "auth/connect";
    private final static String REQUEST_Validate = "activator/validate";

    /**
     * Builds the helpers from the given context and stores that context in the static appContext,
     * which file writes, the license check and license requests use.
     */
    public Activator(Context context) {
        messages = new ApiMessages(context);
        licenseManager = new LicenseManager(context);
        deviceInfo = DeviceInfo.getInstance(context);
        setContext(context);
    }

    //posts the JSON message; returns the response body, "CODE:<status>", "timeout" or ""
    private String post(URL url, String message) {
        // Starts empty, so a failure before any response leaves "" as the result.
        String s = "";
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection(); // 打开连接
            conn.setRequestMethod("POST");
            // Both timeouts are 10 seconds; exceeding either raises SocketTimeoutException and
            // yields the "timeout" sentinel.
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("accept", "*/*"); //发送端可接收的文件类型
            conn.setRequestProperty("Content-Type",
                    "application/json;charset=UTF-8");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1;SV1)");
            OutputStream os = conn.getOutputStream();
            //write request body
            os.write(message.getBytes());
            os.flush();
            //receive response
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // Reads the whole body in 1 KB chunks until read returns -1, then decodes it with
                // the platform default charset.
                InputStream inputStream = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                inputStream.close();
                baos.close();
                s = new String(baos.toByteArray());
                return s;
            } else {
                // A non-200 status becomes, for example, "CODE:500"; checkResponse treats any
                // string containing "CODE:" as a failure.
                s = "CODE:" + conn.getResponseCode();
                Logger.debug("code:" + conn.getResponseCode());
            }
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            return "timeout";
        } catch (Exception e) {
            e.printStackTrace();
            // Other errors return whatever s held, normally the empty string.
            return s;
        }
        Logger.debug("get response " + s);
        return s;
    }

    private void setContext(Context ctx) {
        appContext = ctx;
    }

    /**
     * Posts the token to the validate endpoint and maps the reply to LicenseManager result codes.
     * It returns true only when result 0 carries a check value whose Base64-decoded bytes
     * saveLicenseData accepts. Result 0 with an empty check value sends nothing and returns false.
     * Result 2 without text sends result 1 but still returns false.
     */
    private boolean checkRegistration(String token) {
        boolean isSuccess = false;
        String json = messages.encodeRegistration(token);
        try {
            URL url = new URL(SERVER_URL + REQUEST_Validate);  //activator/validate
            String msg = post(url, json);
            int resault = checkResponse(msg);
            // Any transport failure that checkResponse reports is sent as result 2.
            if (resault != 0) {
                licenseManager.sendResult(2);
            } else {
                RegResult result = messages.parseRegResult(msg);
                Logger.info("result " + msg);
                if (result.getResult() == 0) {
                    if (result.getCheckValue() != null && !result.getCheckValue().isEmpty()) {
                        byte[] key = Base64.decode(result.getCheckValue(), Base64.DEFAULT);
                        // Message "112" with result 4 marks a key that was received but could not
                        // be saved.
                        if (licenseManager.saveLicenseData(key)) {
                            licenseManager.sendResult(1);
                            isSuccess = true;
                        } else {
                            licenseManager.sendMessage("112");
                            licenseManager.sendResult(4);
                        }
                    }
                } else if (result.getResult() == 1) {
                    licenseManager.sendResult(2);
                } else if (result.getResult() == 2) {
                    //error
                    Logger.debug("Error " + result.getCheckValue());
                    if (result.getCheckValue() != null && !result.getCheckValue().isEmpty()) {
                        licenseManager.sendMessage(result.getCheckValue());
                        licenseManager.sendResult(20);
                    } else {
                        licenseManager.sendResult(1);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Parsing or decoding errors are also reported as result 2.
            licenseManager.sendResult(2);
        }
        return isSuccess;
    }

    // 向文件中写入字符串
    private boolean saveValidation(String token) {
        // Returns true only when result 0 brings a non-empty sign value that is written to disk.
        // Other server outcomes send a text message and return false; exceptions return false with
        // no message.
        boolean isSuccess = false;
        try {
            String json = messages.encodeValidation(token);
            URL url = new URL(SERVER_URL + REQUEST_PATH);  //activator/request
            String msg = post(url, json);
            int resault = checkResponse(msg);
            if (resault != 0) {
                this.licenseManager.sendMessage("Fail to connect server");
            } else {
                ValidateResult result = messages.parseValidateResult(msg);
                Logger.debug("result " + msg);
                if (result.getResult() == 0) {
                    //save result
                    if (result.getSignValue() != null && !result.getSignValue().isEmpty()) {
                        //save it
                        Logger.debug("save white list");
                        // Example: device id "ABC" and MAC "00:11:22:33:44:55" give the file name
                        // "ABC_001122334455.lic".
                        String macAddress = deviceInfo.getMacAddress().replaceAll(":", "");
                        String str = deviceInfo.getDeviceId();
                        String fileName = str + "_" + macAddress + ".lic";
                        // MODE_PRIVATE replaces any earlier file of the same name.
                        FileOutputStream fout = appContext.openFileOutput(fileName, Context.MODE_PRIVATE);
                        byte[] bytes = result.getSignValue().getBytes();
                        fout.write(bytes);
                        fout.close();
                        Logger.debug("validate " + result.getRemainValue());
                        // Stored in the static field so registerWithValidity can show it in its
                        // success message.
                        remainValue = result.getRemainValue() != null ? result.getRemainValue() : "0";
                        licenseManager.saveRemainDays(appContext, remainValue);
                        isSuccess = true;
                    } else {
                        //fail
                        this.licenseManager.sendMessage("Empty response");
                    }
                } else if (result.getResult() == 1) {
                    if (result.getSignValue() != null) {
                        this.licenseManager.sendMessage(result.getSignValue());
                    } else {
                        this.licenseManager.sendMessage("Please retry");
                    }
                } else if (result.getResult() == 2) {
                    //error
                    Logger.debug("Error " + result.getSignValue());
                    if (result.getSignValue() != null && !result.getSignValue().isEmpty()) {
                        this.licenseManager.sendMessage(result.getSignValue());
                    } else {
                        this.licenseManager.sendMessage("Unknow error");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Returns 16 for the sentinels post produces ("", "timeout" or text containing "CODE:") and 0
     * for anything else. A response body that itself contains "CODE:" therefore also counts as a
     * failure.
     */
    private int checkResponse(String msg) {
        int retCode = 0;
        try {
            if (msg.contains("CODE:")) { //return fail
                retCode = 16;
            } else if (msg.equals("")) {
                retCode = 16;
            } else if (msg.equals("timeout")) {
                retCode = 16;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retCode;
    }

    //logs in and returns the token, "timeout" or ""
    private String requestToken() {
        // Any checkResponse failure, including a non-200 status or an empty reply, is reported as
        // "timeout". A parsed login result other than 0 falls through to the empty string.
        try {
            String json = messages.encodeLogin();
            URL url = new URL(SERVER_URL + REQUEST_LOGIN); //auth/connect
            String msg = post(url, json);
            int result = checkResponse(msg);
            if (result != 0) {
                return "timeout";
            } else {
                LoginResult loginResult = messages.parseLoginResult(msg);
                if (loginResult.getResult() == 0) {
                    return loginResult.getToken();
                }
            }
        } catch (MalformedURLException mue) {
            mue.printStackTrace();
        }
        return "";
    }

    //check for an existing license, download it if missing
    private boolean ensureLicense() {
        // When connect succeeds, no download is attempted and the method returns true at once.
        DecoderNative decoderNative = new DecoderNative();
        if (!decoderNative.connect(appContext)) {
            int c = 0;
            // Up to 5 download attempts. Each failure sends result 5 and waits 1 second before the
            // next attempt, and the first success returns true immediately.
            while (c < 5) {
                licenseManager.sendMessage("Downloading...");
                boolean licFlag = downloadLicense();
                if (licFlag) {
                    return true;
                } else {
                    licenseManager.sendResult(5);
                    c++;
                }
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return false;
        } else {
            licenseManager.sendMessage("License is granted");
            return true;
        }
    }

    //login and register with the token, up to 5 times with an interval
    private void loginWithRetry() {
        // Stops early only when checkRegistration succeeds. Any non-empty token, including the
        // "timeout" sentinel, goes to checkRegistration; an empty one sends result 2. Every failed
        // round waits 1 second before the next.
        for (int c = 0; c < 5; c++) {
            licenseManager.sendMessage("Login...");
            String token = requestToken();
            if (!token.isEmpty()) {
                if (checkRegistration(token)) {
                    break;
                }
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                licenseManager.sendResult(2);
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //register the validity up to 5 times with an interval
    private void registerWithValidity() {
        Logger.debug("RegisterWithValidity");
        // Each round has three outcomes: empty token (result 2), transport failure (result 24), or
        // token used for validation and registration. Only full success ends the loop before five
        // rounds.
        for (int c = 0; c < 5; c++) {
            licenseManager.sendMessage("Activating...");
            String com = requestToken();
            if (com.isEmpty()) {
                licenseManager.sendResult(2);
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else if ("timeout".equals(com)) {
                licenseManager.sendResult(24);
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                // Validation must succeed first, because it writes the signed file and sets the
                // remainValue shown in the success message.
                boolean isSuccess = saveValidation(com);
                if (isSuccess) {
                    // checkRegistration already sends result 1 on success, so result 1 is sent a
                    // second time after the message below.
                    if (checkRegistration(com)) {
                        //注册成功
                        if (!remainValue.isEmpty()) {
                            licenseManager.sendMessage("Barcode Activation Success. \n " +
                                    "Validation days left: " + remainValue);
                        } else {
                            licenseManager.sendMessage("Barcode Activation Success.");
                        }
                        licenseManager.sendResult(1);
                        break;
                    } else {
                        // Registration failures and validation failures both send result 4 and
                        // wait 1 second before retrying.
                        licenseManager.sendResult(4);
                        try {
                            Thread.sleep(1000L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    licenseManager.sendResult(4);
                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    //download lic from sever
    private boolean downloadLicense() {
        // Transport failures send result 24. Server rejections, write failures, empty values and
        // exceptions send result 4. Only a stored license returns true.
        boolean isSuccess = false;
        String json = messages.encodeLicenseRequest(appContext);
        Logger.debug("request json: " + json);
        try {
            URL url = new URL(SERVER_URL + REQUEST_DOWNLOAD_PATH);
            String msg = post(url, json);
            Logger.debug("result json: " + msg);
            int result = checkResponse(msg);
            if (result != 0) {
                this.licenseManager.sendMessage("connect fail");
                this.licenseManager.sendResult(24);
            } else {
                GetLicResult licResult = messages.parseGetLicResult(msg);
                Logger.debug("result = " + licResult.getResult());
                if (licResult.getResult() != 0) {
                    //fail
                    this.licenseManager.sendMessage("code:" + licResult.getResult() + " " + licResult.getCheckValue());
                    this.licenseManager.sendResult(4);
                } else {
                    //save
                    if (licResult.getCheckValue() != null && !licResult.getCheckValue().isEmpty()) {
                        // The server value is Base64 text; its decoded bytes pass through
                        // ByteCodec.decode before LicenseManager.writeLic stores them.
                        byte[] bytes = ByteCodec.decode(Base64.decode(licResult.getCheckValue(), Base64.DEFAULT));
                        if (LicenseManager.writeLic(bytes)) {
                            this.licenseManager.sendMessage("Save Success");
                            isSuccess = true;
                        } else {
                            this.licenseManager.sendMessage("112");
                            this.licenseManager.sendResult(4);
                        }
                    } else {
                        //fail
                        this.licenseManager.sendMessage("Value is empty");
                        this.licenseManager.sendResult(4);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The exception text is sent to the user as-is, followed by result 4.
            this.licenseManager.sendMessage(e.getMessage());
            this.licenseManager.sendResult(4);
        }
        return isSuccess;
    }

    /**
     * Step 0: ensure the license, then log in. Each start method returns at once; the work runs in
     * ActivationTask.
     */
    public void startLicenseDownload() {
        if (!processing) {
            new ActivationTask().execute(0);
        } else {
            Logger.info("In processing");
        }
    }

    /**
     * Step 1: validate, then register.
     */
    public void startRegistration() {
        if (!processing) {
            new ActivationTask().execute(1);
        } else {
            Logger.info("In processing");
        }
    }

    /**
     * Step 2: log in and register only, without checking the license.
     */
    public void startLogin() {
        if (!processing) {
            new ActivationTask().execute(2);
        } else {
            Logger.info("In processing");
        }
    }

    /**
     * Runs one step number off the main thread. doInBackground always returns null.
     */
    public class ActivationTask extends AsyncTask<Integer, Void, Integer> {
        @Override
        protected void onPreExecute() {
            // Set before the background work starts, so start calls made during the run are turned
            // away.
            processing = true;
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... step) {
            switch (step[0]) {
                case 0:
                    // Case 0 has no break on success, so it falls through into case 2 and logs in
                    // after the license is ensured. On failure it stops without logging in.
                    if (ensureLicense()) {
                        // License exists
                    } else {
                        Logger.info("lic download failed");
                        break;
                    }

                case 2:
                    loginWithRetry();
                    break;

                case 1:
                    registerWithValidity();
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            processing = false;
            // Result 25 is sent after every step, whether it succeeded or not, once the flag is
            // cleared.
            licenseManager.sendResult(25);
            super.onPostExecute(integer);
        }
    }
}
