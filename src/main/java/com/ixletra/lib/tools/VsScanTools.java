/*
 * Wraps one of four scanning engines behind one facade. The constructor picks an IDecodeOption
 * implementation from the engine type and casts the caller's view to the type that engine needs;
 * every public control method then forwards to it. Static helpers choose the engine from license
 * files on external storage and the device model, check cameras through CameraManager, and turn
 * raw barcode bytes into text by choosing between UTF-8 and GBK. getBarcodeData depends on
 * getAlogTypeFromLicense, and decodeData depends on isUTF8.
 */
package com.ixletra.lib.tools;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.LinearLayout;

import com.ixletra.lib.by.ScannerPreview;
import com.melmerio.trans.api.SystemApi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 扫码库工具类
 */
public class VsScanTools {
    private final static String TAG = "VsScanTools";

    /**
     * Engine type codes; the constructor and getAlogTypeFromLicense compare against these exact
     * values.
     */
    public final static int ALOGTYPE_YUYAN = 2;
    public final static int ALOGTYPE_SHENGYUAN = 1;
    public final static int ALOGTYPE_SUPER = 4;
    public final static int ALOGTYPE_F10 = 3;

    /**
     * License paths are resolved once, at class load, from the external storage root.
     * getAlogTypeFromLicense only tests whether each one is a regular file and never reads its
     * content. YuYanTools builds the same YUYAN path from its own fields.
     */
    public final static String LICENSE_PATHNAME_SHENGYUAN = Environment.getExternalStorageDirectory().getPath()+"/apklic/test";
    public final static String LICENSE_PATHNAME_YUYAN = Environment.getExternalStorageDirectory().getPath()+"/decodeEngine/signature.data";
    public final static String LICENSE_PATHNAME_SUPER = Environment.getExternalStorageDirectory().getPath()+"/SuperDecode/signature.data";

    private int mAlogType;

    /**
     * Holds the engine built by the constructor. It stays null when alogType matches none of the
     * four codes, and then every control method below does nothing.
     */
    private IDecodeOption mTools = null;

    /**
     * cameraView must be the type the chosen engine casts to: ScannerPreview for SHENGYUAN,
     * LinearLayout for YUYAN and SUPER, SurfaceView for F10. Any other type throws
     * ClassCastException here.
     */
    public VsScanTools(Context context, int alogType, Bundle mParams, Object  cameraView, onDecodeResult listener){
        mAlogType = alogType;
        if(mAlogType == ALOGTYPE_SHENGYUAN){
            ShengYuanTools shengYuanTools = new ShengYuanTools(context ,mParams,  (ScannerPreview) cameraView , listener);
            mTools = shengYuanTools;
        }else if(mAlogType == ALOGTYPE_YUYAN){
            // 表示玉衍算法配置
            YuYanTools yuYanTools = new YuYanTools(context ,mParams,  (LinearLayout) cameraView , listener);
            mTools = yuYanTools;
        }else if(mAlogType == ALOGTYPE_F10){
            F10ScanTools f10ScanTools = new F10ScanTools(context,mParams,(SurfaceView)cameraView,listener);
            mTools = f10ScanTools;
        }else if(mAlogType == ALOGTYPE_SUPER){
            SuperScanTools superScanTools = new SuperScanTools(context,mParams,(LinearLayout) cameraView,listener);
            mTools = superScanTools;
        }
    }

    /**
     * 切换闪光灯
     */
    public void switchFlashMode(){
        // Each forwarding method checks for null so that an unrecognised engine type is silently
        // ignored.
        if(mTools != null){
            mTools.switchFlashMode();
        }
    }

    /**
     * 切换摄像头
     */
    public void switchCamera(){
        if(mTools != null){
            mTools.switchCamera();
        }
    }

    /**
     * 设置震动
     */
    public void setVibrate(boolean isVibrate){
        if(mTools != null){
            mTools.setVibrate(isVibrate);
        }
    }

    /**
     * 开始扫码
     */
    public void startScanning() {
        if(mTools != null){
            mTools.startScanning();
        }
    }

    /**
     * 结束扫码
     */
    public void stopScanning() {
        if(mTools != null){
            mTools.stopScanning();
        }
    }

    /**
     * 暂停扫码
     */
    public void pauseScanning() {
        if(mTools != null){
            mTools.pauseScanning();
        }
    }

    /**
     * 恢复扫码
     */
    public void resumeScanning() {
        if(mTools != null){
            mTools.resumeScanning();
        }
    }

    /**
     * 资源释放
     */
    public void release() {
        if(mTools != null){
            mTools.release();
        }
    }

    /**
     * 获取扫码引擎类型
     *
     * @return {@link #ALOGTYPE_SUPER} 或 {@link #ALOGTYPE_YUYAN} 或 {@link #ALOGTYPE_SHENGYUAN}
     */
    public static int getAlogTypeFromLicense(Context context) {
        // Priority order: SUPER license, then YUYAN license, then the SHENGYUAN license file, then
        // the device model. With no license files, an F10, A100 or A680 reads the persisted
        // product property: "yy" gives YUYAN, and "sy", any other value or a null context gives
        // SHENGYUAN. Every other model gives SUPER.
        if(new File(LICENSE_PATHNAME_SUPER).isFile()){
            // 有激活码并且是超扫引擎
            return ALOGTYPE_SUPER;
        }else {
            if(new File(LICENSE_PATHNAME_YUYAN).isFile()){
                // 有激活码并且是玉衍引擎
                return ALOGTYPE_YUYAN;
            }else {
                if(new File(LICENSE_PATHNAME_SHENGYUAN).isFile()){
                    // 配置了声远引擎
                    return ALOGTYPE_SHENGYUAN;
                }else {
                    String machineType = SystemApi.getMachineType_Api();
                    if(machineType.equals("F10") || machineType.equals("A100") || machineType.equals("A680")){
                        // F10/A100/A680扫码模块使用扫码引擎
                        if(context!=null){
                            String product = getSystemProperties(context, "persist.melmerio.scan.product");
                            switch (product){
                                case "yy":{
                                    return ALOGTYPE_YUYAN;
                                }
                                case "sy":{
                                    return ALOGTYPE_SHENGYUAN;
                                }
                            }
                        }
                        return ALOGTYPE_SHENGYUAN;
                    }else {
                        return ALOGTYPE_SUPER;
                    }
                }
            }
        }
    }

    /**
     * 判断设备是否支持相机
     * @param context           上下文
     * @param cameraId          相机id，Android5.0之前只有2个前后例，即0,1；Android5.0之后就可能出现多个，如ID2,ID3
     * @return                  true-支持；false-不支持
     */
    public static boolean supportCamera(Context context, int cameraId){
        // CameraManager exists only from API 21, so older devices always get false. The id is
        // compared as a decimal string, so cameraId 1 matches only the listed id "1".
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CameraManager manager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
            String cId = cameraId+"";
            try {
                String[] camerIds = manager.getCameraIdList();
                Log.i("support Camera",camerIds.toString());
                for(String id : camerIds) {
                    if(cId.contentEquals(id)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return false;
    }

    /**
     * 判断设备是否支持摄像头切换
     * @param context           上下文
     * @return                  true-支持；false-不支持
     */
    public static boolean supportCameraSwitch(Context context){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CameraManager manager = (CameraManager)context.getSystemService(Context.CAMERA_SERVICE);
            try {
                String[] camerIds = manager.getCameraIdList();
                Log.i("support Camera",camerIds.toString());
                // True when more than one camera id is listed, whichever way the cameras face.
                if(camerIds != null && camerIds.length > 1) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
        return false;
    }

    /**
     * 将从条码库返回的二进制数据转换成字符串，仅玉衍引擎有返回值
     *
     * @param mData 原始二进制数据
     * @param offset 数据偏移量，一般设置为0
     * @param barcodeLen 原始数据长度
     * @return 条码库解析后的数据
     */
    public static String getBarcodeData(Context context, byte[] mData, int offset, int barcodeLen){
        // The engine is detected again from the license files on each call; every engine other
        // than YUYAN yields an empty string.
        int  alogType = getAlogTypeFromLicense(context);
        if(alogType == ALOGTYPE_YUYAN){
            // 玉衍引擎
            return YuYanTools.getBarcodeData(mData, offset, barcodeLen);
        }
        return "";
    }

    /**
     * UTF-8 is used only when isUTF8 says so, so pure ASCII input goes to GBK, which decodes ASCII
     * bytes the same way. If the charset is rejected, the initial empty string is returned.
     */
    public static String decodeData(byte[] barcodeBuf) {
        String barcode = "";
        try {
            if (VsScanTools.isUTF8(barcodeBuf)) {
                barcode = new String(barcodeBuf, "UTF-8");
            } else {
                barcode = new String(barcodeBuf, "GBK");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return barcode;
    }

    // 判断是否为UTF8格式
    public static boolean isUTF8(byte[] data) {
        // Walks the bytes greedily. An ASCII byte adds to asciinum. A lead byte followed by the
        // right number of continuation bytes (signed -128..-65) adds its whole sequence to utfnum.
        // Any other byte is skipped and not counted. The index+n<len checks stop a sequence that
        // is cut off at the end from reading past the array.
        int index = 0;
        int len = data.length;
        int utfnum = 0;
        int asciinum = 0;
        while (index < len) {
            // 当前一个字节进行&操作后，为0表示byte为正数
            if (((data[index] & 0x7F) == data[index])) {
                index++;
                asciinum++;
            }
            // 一般0xC0~0xDF的和为2个字节的UTF8，0xE0~0xEF为3个字节的UTF8，0xF0~0xF7为4个字节的UTF8
            else if ((-64 <= data[index]) && (data[index] <= -33) && index + 1 < len && (-128 <= data[index + 1]) && (data[index + 1] <= -65)) {
                index += 2;
                utfnum += 2;
            } else if ((-32 <= data[index]) && (data[index] <= -17) && index + 2 < len && (-128 <= data[index + 1]) && (data[index + 1] <= -65) && (-128 <= data[index + 2]) && (data[index + 2] <= -65)) {
                index += 3;
                utfnum += 3;
            } else if ((-16 <= data[index]) && (data[index] <= -9) && index + 3 < len && (-128 <= data[index + 1]) && (data[index + 1] <= -65) && (-128 <= data[index + 2]) && (data[index + 2] <= -65) && (-128 <= data[index + 3]) && (data[index + 3] <= -65)) {
                index += 4;
                utfnum += 4;
            } else {
                index++;
            }
        }
        // All-ASCII input returns false, and so does an empty array, where 0 equals 0. This also
        // keeps len - asciinum below from being zero.
        if (asciinum == len) {
            return false;
        }
        // Percentage of non-ASCII bytes that form valid 2-, 3- or 4-byte sequences. For example, 10
        // ASCII bytes and two 3-byte characters give 6*100/6 = 100, which is UTF-8. 33 valid bytes
        // and 1 stray byte give 3300/34 = 97, which passes only because utfnum > 30. 15 valid
        // bytes and 1 stray byte give 1500/16 = 93, which means GBK.
        int para = utfnum * 100 / (len - asciinum);
        if (para > 98) {
            return true;
        } else if (para > 95 && utfnum > 30) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 反射方式获取系统属性值
     */
    public static String getSystemProperties(Context context, String property) {
        // Loads the hidden android.os.SystemProperties class through the context's class loader
        // and calls its static get(String). The class object passed as receiver is ignored because
        // the method is static. Any reflection failure is logged and yields null.
        try {
            ClassLoader cl = context.getClassLoader();
            @SuppressWarnings("rawtypes")
            Class SystemProperties = cl.loadClass("android.os.SystemProperties");
            //参数类型
            @SuppressWarnings("rawtypes")
            Class[] paramTypes = { String.class };
            Method get = SystemProperties.getMethod("get", paramTypes);
            //参数
            Object[] params = { new String(property) };
            String value = (String)get.invoke(SystemProperties, params);
            return value;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e){
            e.printStackTrace();
        } catch (IllegalAccessException e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads the file line by line and joins the lines without their line terminators, so a
     * multi-line file comes back as one string. A directory, a missing file or an I/O error gives
     * null, and an empty file gives an empty string. Each line is also written to the debug log.
     */
    public static String readStringFromFile(String filePath) {
        //打开文件
        File file = new File(filePath);
        //如果path是传递过来的参数，可以做一个非目录的判断
        if (file.isDirectory()) {
            Log.e(TAG, "writeStringToFile: Error! filePath is directory:" + filePath);
            return null;
        }else if(!file.exists()){
            Log.e(TAG, "writeStringToFile: Error! file not exists:" + filePath);
            return null;
        }
        BufferedReader fileReader = null;
        FileReader fr = null;
        try {

            fr = new FileReader(file.getAbsoluteFile());
            fileReader = new BufferedReader(fr);

            StringBuffer sb = new StringBuffer();
            String readLine = "";
            while ((readLine = fileReader.readLine()) != null) {
                Log.d(TAG, "readStringFromFile: readLine="+readLine);
                sb.append(readLine);
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both readers are closed on every path, including after a read failure; a failed
            // close is only logged.
            try {
                if (fileReader != null) fileReader.close();
                if (fr != null) fr.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Operations each engine implements; the VsScanTools control methods forward to these
     * one-to-one.
     */
    public interface IDecodeOption{
        // 切换闪光灯
        void switchFlashMode();
        // 切换摄像头
        void switchCamera();
        // 设置震动
        void setVibrate(boolean isVibrate);
        // 开始扫码
        void startScanning();
        // 结束扫码
        void stopScanning();
        // 暂停扫码
        void pauseScanning();
        //恢复扫码
        void resumeScanning();
        //资源释放
        void release();
    }

    /**
     * Result callback handed to the engine: onSuccesResult receives the decoded text and the
     * engine's symbology name.
     */
    public interface onDecodeResult{
        void onSuccesResult(String result ,  String type);
        void onScanTimeOut();
    }
}
