/*
 * Routes key-store, certificate, random and encryption calls to a per-model implementation by
 * comparing PosType.model. For "A90Z", every operation goes to HsmApiBY. For "A90S", only the
 * tamper check, random bytes, key-pair generation, encrypt, decrypt, CSR, certificate query and
 * free-space calls reach HsmApiSB. Every other case returns false, null or 0, or does nothing.
 * setContext keeps the context here and also hands it to HsmApiBY.
 */
package com.melmerio.trans.api;

import android.content.Context;

import com.melmerio.trans.api.constants.PosType;

public class HsmApi {
    /**
     * Public static and overwritten by each setContext call; this class only stores it.
     */
    public static Context mContext;

    
    public static void setContext(Context context) {
    	mContext = context;
    	if(PosType.model.equals("A90Z"))
    		HsmApiBY.setContext(context);
		if(PosType.model.equals("A90S")){
			
		}
	}
    
	public static boolean injectPublicKeyCertificate_Api(String appName,String keyName, byte[] pcMpk,
			int mpkAlg) {
		// Starts false and stays false unless the model is "A90Z", since the "A90S" branch is
		// empty.
		boolean b=false;
		if(PosType.model.equals("A90Z")){
			b=HsmApiBY.injectPublicKeyCertificate_Api(appName, keyName, pcMpk, mpkAlg);
			
		}
		if(PosType.model.equals("A90S")){
			
		}
		return b;
	}
	public static boolean injectRootCertificate_Api(int appIndex,String keyName,
			byte[] rootCerMpk, int mpkAlg) {
		boolean b=false;
		if(PosType.model.equals("A90Z")){
			b=HsmApiBY.injectRootCertificate_Api(appIndex, keyName, rootCerMpk, mpkAlg);
			
		}
		if(PosType.model.equals("A90S")){
			
		}
		return b;
	}
	
	
	public static boolean deleteCertificate_Api(int appIndex, String keyName) {
		boolean b=false;
		if(PosType.model.equals("A90Z")){
			b=HsmApiBY.deleteCertificate_Api(appIndex, keyName);
			
		}
		if(PosType.model.equals("A90S")){
			
		}
		return b;
	}
	public static byte[] getCertificate_Api(int appIndex, String keyName,
			int mpkAlg) {
		// Null is returned for every model except "A90Z".
		byte[] b=null;
		if(PosType.model.equals("A90Z")){
			b=HsmApiBY.getCertificate_Api(appIndex, keyName, mpkAlg);
			
		}
		if(PosType.model.equals("A90S")){
			
		}
		return b;
	}

	public static boolean deleteKeyPair_Api(String alias) {
		boolean b=false;
		if(PosType.model.equals("A90Z")){
			b=HsmApiBY.deleteKeyPair_Api(alias);
			
		}
		if(PosType.model.equals("A90S")){
			
		}
		return b;
	}
	
	
	/**
	 * Does nothing at all unless the model is "A90Z".
	 */
	public static void resetKeyStore_Api() {
		if(PosType.model.equals("A90Z")){
			HsmApiBY.resetKeyStore_Api();
			
		}
		if(PosType.model.equals("A90S")){
			
		}

	}
	
	/**
	 * 注入密钥
	 * @param keyBytes	密钥
	 * @param keyAlg	算法
	 * @return	注入成功返回true，注入失败返回false
	 */
	public static boolean injectPrivateKey_Api(byte[] keyBytes, int keyAlg) {
		boolean b=false;
		if(PosType.model.equals("A90Z")){
			b=HsmApiBY.injectPrivateKey_Api(keyBytes, keyAlg);
			
		}
		if(PosType.model.equals("A90S")){
			
		}
		return b;
	}
	/**
	 * 检查是否被篡改
	 * @return	不支持的机型返回false
	 */
	public static boolean isTampered_Api() {
		boolean b=false;
		if(PosType.model.equals("A90Z")){
			b=HsmApiBY.isTampered_Api();
			
		}
		// Both checks run, but the model string can equal only one literal, so at most one
		// implementation is called.
		if(PosType.model.equals("A90S")){
			b=HsmApiSB.isTampered_Api();	
		}
		return b;
	}
	/**
	 * 获取随机数
	 * @param length	长度
	 * @return	不支持的机型返回null
	 */
	public static byte[] generateRandom_Api(int length) {
		byte[] b=null;
		if(PosType.model.equals("A90Z")){
			b=HsmApiBY.generateRandom_Api(length);
			
		}
		if(PosType.model.equals("A90S")){
			b=HsmApiSB.generateRandom_Api(length);
		}
		return b;
	}
	
	/**
	 * 生成密钥
	 * @param alias			别名
	 * @param keyAlg		算法
	 * @param ketLen		长度
	 * @return	成功返回true，失败返回false
	 */
	public static boolean generateKeyPair_Api(String alias, int keyAlg, int ketLen) {
		boolean b=false;
		if(PosType.model.equals("A90Z")){
			b=HsmApiBY.generateKeyPair_Api(alias, keyAlg, ketLen);
			
		}
		if(PosType.model.equals("A90S")){
			// The "A90S" implementation receives no algorithm; keyAlg is used only for "A90Z".
			b=HsmApiSB.generateKeyPair_Api(alias,ketLen);
		}
		return b;
	}
	/**
	 * 加密
	 * @param keyName 别名
	 * @param Srctext 加密数据
	 * @return 不支持的机型返回null
	 */
	public static byte[] encrypt_Api( int mode, String keyName, byte[] Srctext) {
		byte[] b=null;
		if(PosType.model.equals("A90Z")){
			b=HsmApiBY.encrypt_Api(mode, keyName, Srctext);
			
		}
		if(PosType.model.equals("A90S")){
			// The "A90S" path takes no mode argument, so mode affects only the "A90Z" result.
			b=HsmApiSB.encrypt_Api(keyName, Srctext);
		}
		return b;
	}
	/**
	 * 解密
	 * @param mode 模式
	 * @param keyName 别名
	 * @param Srctext 解密数据
	 * @return 不支持的机型返回null
	 */
	public static byte[] decrypt_Api(int mode, String keyName, byte[] Srctext) {
		byte[] b=null;
		if(PosType.model.equals("A90Z")){
			b=HsmApiBY.decrypt_Api(mode, keyName,  Srctext);
			
		}
		if(PosType.model.equals("A90S")){
			b=HsmApiSB.decrypt_Api(keyName,  Srctext);
		}
		return b;
	}
	/**
	 * 获取csr证书信息
	 * @param subject
	 * @return	不支持的机型返回null
	 */
	public static byte[] generateCSR_Api(String MerachntId,
			javax.security.auth.x500.X500Principal subject) {
		byte[] b=null;
		if(PosType.model.equals("A90Z")){
			b=HsmApiBY.generateCSR_Api(MerachntId, subject);
			
		}
		if(PosType.model.equals("A90S")){
			b=HsmApiSB.generateCSR_Api(MerachntId, subject);
		}
		return b;
	}
	/**
	 * 查询证书
	 * @return 不支持的机型返回null
	 */
	public static String[] queryCertificates_Api(int appIndex) {
		String[] s=null;
		if(PosType.model.equals("A90Z")){
			s=HsmApiBY.queryCertificates_Api(appIndex);
			
		}
		if(PosType.model.equals("A90S")){
			s=HsmApiSB.queryCertificates_Api(appIndex);
		}
		return s;
	}
	/**
	 * 查询可用空间
	 * @return 返回可用空间，不支持的机型返回0
	 */
	public static long getFreeSpace_Api() {
		// 0 is also what any model other than "A90Z" and "A90S" gets back.
		long l=0;
		if(PosType.model.equals("A90Z")){
			l=HsmApiBY.getFreeSpace_Api();
			
		}
		if(PosType.model.equals("A90S")){
			l=HsmApiSB.getFreeSpace_Api();
		}
		return l;
	}

}
