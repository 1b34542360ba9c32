package com.melmerio.trans.api;

import cn.com.lornelix.Finger;

import com.melmerio.trans.api.constants.PosType;

/**
 * 指纹相关接口
 */
public class FingerApi {

    /**
     * The constant order must match Finger.Type, because FingerApiBY converts between them by
     * ordinal with FType.values()[type.ordinal()]. Reordering these constants reports the wrong
     * failed step. A Finger.Type with more than four constants would throw
     * ArrayIndexOutOfBoundsException.
     */
    public enum FType {
        GRAB_IMG,
        GENERATE_CHAR,
        MERGE_CHAR,
        STORE_CHAR,
    };
    
    /**
     * 打开指纹扫描仪模块
     */	
	public static int FingerOpen_Api() {
		// Every method here dispatches on PosType.model. Only "A90Z" reaches the device through
		// FingerApiBY. "A90S" and any other model get the fallback value (-1, null or false)
		// without touching the hardware. model must be non-null, or equals throws
		// NullPointerException.
		if(PosType.model.equals("A90Z"))
    		return FingerApiBY.FingerOpen_Api();
		if(PosType.model.equals("A90S"))
			return -1;
		return -1;
	}
    /**
     * 关闭指纹扫描仪模块
     */		
	public static int FingerClose_Api() {
		if(PosType.model.equals("A90Z"))
    		return FingerApiBY.FingerClose_Api();
		if(PosType.model.equals("A90S"))
			return -1;
		return -1;
	}
	
	/**
	 * 初始化
	 * @param nIndex 索引
	 */
	public static void FingerInit_Api(int nIndex){
		if(PosType.model.equals("A90Z"))
			FingerApiBY.FingerInit_Api(nIndex);
		if(PosType.model.equals("A90S"))
			;
	}
	
    /**
     * 根据ID删除指纹
     * @param ID	指纹id
     * @return  不支持的机型返回-1
     */ 	
	public static int FingerDelete_Api(int ID) {
		if(PosType.model.equals("A90Z"))
    		return FingerApiBY.FingerDelete_Api(ID);
		if(PosType.model.equals("A90S"))
			return -1;
		return -1;
	}
    /**
     * 删除所有指纹
     * @return  不支持的机型返回-1
     */ 		
	public static int FingerDeleteAll_Api() {
		if(PosType.model.equals("A90Z"))
    		return FingerApiBY.FingerDeleteAll_Api();
		if(PosType.model.equals("A90S"))
			return -1;
		return -1;
	}
	 /**
     * 获取已存储指纹个数
     * @return	返回指纹数量，不支持的机型返回-1
     */
	public static int FingerGetCount_Api() {
		if(PosType.model.equals("A90Z"))
    		return FingerApiBY.FingerGetCount_Api();
		if(PosType.model.equals("A90S"))
			return -1;
		return -1;
	} 
	 /**
     * 获取空的指纹ID
     * @return	返回空的指纹ID，不支持的机型返回-1
     */
	public static int FingerGetNextEmptyID_Api() {
		if(PosType.model.equals("A90Z"))
    		return FingerApiBY.FingerGetNextEmptyID_Api();
		if(PosType.model.equals("A90S"))
			return -1;
		return -1;
	}
    /**
     * 检查指纹ID
     * @param ID	指纹id
     * @return	不支持的机型返回-1
     */ 	
	public static int FingerCheckIDTemplate_Api(int ID) {
		if(PosType.model.equals("A90Z"))
    		return FingerApiBY.FingerCheckIDTemplate_Api(ID);
		if(PosType.model.equals("A90S"))
			return -1;
		return -1;
	}
	 /**
     * 验证指纹
     * @param ID	指纹id
     * @param templistener	监听器
     * @return	失败返回-1
     */
	public static int FingerVerify_Api(int ID, IFingerGrapImgProcess templistener) {
		if(PosType.model.equals("A90Z"))
    		return FingerApiBY.FingerVerify_Api(ID, templistener);
		if(PosType.model.equals("A90S"))
			return -1;
		return -1;
	}
	 /**
     * 验证所有指纹
     * @param templistener	监听器
     * @return	失败返回-1
     */
	public static int FingerVerifyAll_Api(IFingerGrapImgProcess templistener) {
		if(PosType.model.equals("A90Z"))
    		return FingerApiBY.FingerVerifyAll_Api(templistener);
		if(PosType.model.equals("A90S"))
			return -1;
		return -1;
	}
	 /**
     * 获取采集的指纹
     * @param imgData	获取图像数据
     * @return	缓冲区不足返回-255，不支持的机型返回-1
     */
	public static int FingerUpImage_Api(byte[] imgData) {
		if(PosType.model.equals("A90Z"))
    		return FingerApiBY.FingerUpImage_Api(imgData);
		if(PosType.model.equals("A90S"))
			return -1;
		return -1;
	}
	 /**
     * 获取设备信息
     * @param devInfo	获取设备信息
     * @return	失败返回-1
     */
	public static int FingerGetDevInfo_Api(byte[] devInfo) {
		if(PosType.model.equals("A90Z"))
    		return FingerApiBY.FingerGetDevInfo_Api(devInfo);
		if(PosType.model.equals("A90S"))
			return -1;
		return -1;
	}
	 /**
     * 获取设备SN
     * @param buff	获取sn
     * @return	失败返回-1
     */
	public static int FingerGetDevSN_Api(byte[] buff) {
		if(PosType.model.equals("A90Z"))
    		return FingerApiBY.FingerGetDevSN_Api(buff);
		if(PosType.model.equals("A90S"))
			return -1;
		return -1;
	}
	 /**
     * 采集指纹
     * @param timeout 超时时间
     * @param templistener	监听器
     * @return	失败返回-1
     */
	public static int FingerGrabImg_Api(int timeout, IFingerGrapImgProcess templistener) {
		if(PosType.model.equals("A90Z"))
    		return FingerApiBY.FingerGrabImg_Api(timeout, templistener);
		if(PosType.model.equals("A90S"))
			return -1;
		return -1;
	}
	 /**
     * 获取指纹
     * @param ftype  算法类型
     * @param timeout 超时时间
     * @param templistener	监听器
     * @return	失败返回-1
     */
	public static int FingerGetFp_Api(int ftype, int timeout, IFingerGetProcess templistener) {
		// ftype is used as an index into Finger.FeatureType.values(), so it must lie between 0 and
		// the constant count minus one. Any other value throws ArrayIndexOutOfBoundsException
		// instead of returning -1.
		if(PosType.model.equals("A90Z"))
    		return FingerApiBY.FingerGetFp_Api(Finger.FeatureType.values()[ftype], timeout, templistener);
		if(PosType.model.equals("A90S"))
			return -1;
		return -1;
	}
	 /**
     * 录入指纹
     * @param timeout 超时时间
     * @param flag  标记
     * @param retriesMax 重试最大次数
     * @param templistener	监听器
     * @return	失败返回-1
     */
	public static int FingerEnterFp_Api(int timeout, int flag, int retriesMax, IFingerEntryProcess templistener) {
		if(PosType.model.equals("A90Z"))
    		return FingerApiBY.FingerEnterFp_Api(timeout, flag, retriesMax, templistener);
		if(PosType.model.equals("A90S"))
			return -1;
		return -1;
	}
	 /**
     * 录入指纹
     * @param timeout 超时时间
     * @param flag  标记
     * @param ftype  算法类型
     * @param retriesMax 重试最大次数
     * @param templistener	监听器
     * @return	失败返回-1
     */	
	public static int FingerEnterFp_Api(int timeout, int flag, int ftype, int retriesMax, IFingerEntryProcess templistener) {
		// ftype is mapped to Finger.FeatureType by index, as in FingerGetFp_Api, so an
		// out-of-range value throws here as well.
		if(PosType.model.equals("A90Z"))
    		return FingerApiBY.FingerEnterFp_Api(timeout, flag, Finger.FeatureType.values()[ftype], retriesMax, templistener);
		if(PosType.model.equals("A90S"))
			return -1;
		return -1;
	}
	 /**
     * 导出数据
     * @param mode 模式
     * @param data	数据
     * @return	缓冲区不足返回-255，不支持的机型返回-1
     */
	public static int FingerExportChar_Api(int mode, byte[] data) {
		// mode is passed on as the template ID for exportChar. A data buffer shorter than 2048
		// bytes gives -255 before the device is asked.
		if(PosType.model.equals("A90Z"))
    		return FingerApiBY.FingerExportChar_Api(mode, data);
		if(PosType.model.equals("A90S"))
			return -1;
		return -1;
	}
	 /**
     * 导出数据
     * @param mode 模式
     * @param data	数据
     * @param ftype  算法类型
     * @return	缓冲区不足返回-255，不支持的机型返回-1
     */	
	public static int FingerExportChar_Api(int mode, byte[] data, int ftype) {
		// Same index mapping of ftype as the other overloads; the 2048-byte minimum for data also
		// applies.
		if(PosType.model.equals("A90Z"))
    		return FingerApiBY.FingerExportChar_Api(mode, data, Finger.FeatureType.values()[ftype]);
		if(PosType.model.equals("A90S"))
			return -1;
		return -1;
	}
	
    /**
     * 根据原始指纹数据获取指纹图像数据(PNG)
     * @param originalData 原始数据
     * @return	成功返回图像数据，失败返回null
     */
    public static byte[] FingerGetBmp_Api(byte[] originalData) {
    	if(PosType.model.equals("A90Z"))
    		return FingerApiBY.FingerGetBmp_Api(originalData);
		if(PosType.model.equals("A90S"))
			return null;
		return null;
	}
    
    /**
     * 是否包含指纹
     * @return 存在指纹返回true 不存在指纹返回false
     */		
    public static boolean FingerIsHas_Api(){
    	// false covers both an empty store and an unsupported model, so this cannot be used to
    	// detect fingerprint support.
    	if(PosType.model.equals("A90Z"))
    		return FingerApiBY.FingerIsHas_Api();
		if(PosType.model.equals("A90S"))
			return false;
		return false;
	}
    
    /**
     * 清除指纹缓存
     */		
    public static void FingerClearCache_Api(){
    	// On A90Z the cache is cleared by closing and reopening the device, and neither result is
    	// passed back to the caller.
    	if(PosType.model.equals("A90Z"))
    		FingerApiBY.FingerClearCache_Api();
		if(PosType.model.equals("A90S"))
			return ;
	}
    
    /**
     * 超时验证指纹
     * @param timeout 超时时间
     * @param templistener	监听器
     * @return	失败返回-1
     */	
    public static int FingerVerifySetTimeout_Api(int timeout,int nIndex, FingerApi.IFingerGrapImgProcess templistener) {
		if(PosType.model.equals("A90Z"))
    		return FingerApiBY.FingerVerifySetTimeout_Api(timeout, nIndex,templistener);
		if(PosType.model.equals("A90S"))
			return -1;
		return -1;
	}
	
	/**
	 * Callbacks for enrollment. failed() receives the failing step as an FType converted by
	 * ordinal. Every callback is skipped when the listener passed in is null.
	 */
	public interface IFingerEntryProcess extends IFingerGrapImgProcess {
        void success(int ID);
        void failed(int errCode, FType type, int Id);
        void entryFinger(int times);
        void removeFinger();
        void upImg();
    }
    /**
     * Callbacks for capturing a feature template. success() gets the bytes and length exactly as
     * the device reported them.
     */
    public interface IFingerGetProcess extends IFingerGrapImgProcess {
        void success(byte[] data, int len);
        void failed(int errCode);
        void upImg();
    }
    /**
     * Base callback. putFinger() is forwarded from the device's putFinger event of every capture,
     * verify and enrollment call.
     */
    public interface IFingerGrapImgProcess {
        void putFinger();
    }
}
