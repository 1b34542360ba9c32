/*
 * Forwards card calls to AT88scApiBY when PosType.model matches the one model string it checks. On
 * any other model, int methods return -1 and array methods return null. Card detection goes to
 * IcApi instead. A session powers the card on, works through the 102 or 1608 methods, then powers
 * it down. The 1608 read and write select the user area themselves, so callers need not select it
 * first.
 */
package com.melmerio.trans.api;

import com.melmerio.trans.api.constants.PosType;

public class AT88scApi 
{

	/*
	 * Error Defination
	 */
	private static final int EPARAM                 =241;  //incorrect parameter
	public static  int powerOn_Api()
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.powerOn_Api();
		}else {
			return -1;
		}
		
	}
	/**
	 * Has no model check, so detection reaches IcApi even on models where every other method
	 * returns -1 or null.
	 */
	public static  int IccDetect_Api(int in_Mode)
	{
		return IcApi.IccDetect_Api(in_Mode);
	}
	
	public static  int powerDown_Api()
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.powerDown_Api();
		}else {
			return -1;
		}
	}
	
	/**
	 * Returns null, not -1, on a non-matching model, so callers must null-check the array before
	 * they use it.
	 */
	public static  byte[]  icc102ReadMfrsShortCode_Api()
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.icc102ReadMfrsShortCode_Api();
		}else {
			return null;
		}
	}

	public static  byte[]  icc102ReadMfrsLoneCode_Api()
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.icc102ReadMfrsLoneCode_Api();
		}else {
			return null;
		}
	}

	public static  int icc102ReadPwdErrorCount_Api()
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.icc102ReadPwdErrorCount_Api();
		}else {
			return -1;
		}
	}
	
	public static  int icc102ReadCodeProtectedBlock_Api(int codeType,int lenth,byte[] outData)
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.icc102ReadCodeProtectedBlock_Api(codeType,lenth,outData);
		}else {
			return -1;
		}
	}

	public static  byte[]  icc102ReadTestBlock_Api()
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.icc102ReadTestBlock_Api();
		}else {
			return null;
		}
	}

	/**
	 * Offsets from 0x40 upward, and ranges crossing 0x40, are read from the erase-key block; e.g.
	 * offset 0x3C with len 8 takes 4 bytes from each area.
	 */
	public static  int icc102ReadAppArea_Api(int block_index,int offset,int len,byte[] out_data)
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.icc102ReadAppArea_Api(block_index,offset,len,out_data);
		}else {
			return -1;
		}
	}

	public static  int icc102WriteCardMfrsData_Api(byte[] in_data)
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.icc102WriteCardMfrsData_Api(in_data);
		}else {
			return -1;
		}
	}

	public static  int icc102WriteTestBlock_Api(byte[] block_data)
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.icc102WriteTestBlock_Api(block_data);
		}else {
			return -1;
		}
	}

	public static  int icc102WriteCodeProtectedBlock_Api(int codeType, int len, byte[] in_data)
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.icc102WriteCodeProtectedBlock_Api(codeType, len, in_data);
		}else {
			return -1;
		}
	}

	/**
	 * Uses the same 0x40 split as reads, and the length of in_data sets how many bytes are
	 * written.
	 */
	public static  int icc102WriteAppArea_Api(byte block_index,byte offset,byte[] in_data)
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.icc102WriteAppArea_Api(block_index,offset,in_data);
		}else {
			return -1;
		}
	}

	public static  int icc102VerifyPwd_Api(byte[] in_data)
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.icc102VerifyPwd_Api(in_data);
		}else {
			return -1;
		}
	}

	public static  int icc102UpdatePwd_Api(byte[] in_data)
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.icc102UpdatePwd_Api(in_data);
		}else {
			return -1;
		}
	}

	public static  int icc102CheckCardType_Api(byte[] type_data)
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.icc102CheckCardType_Api(type_data);
		}else {
			return -1;
		}
	}

	/**
	 * Reads keyLen bytes from offset 0 of the erase-key block chosen by keyType; a driver result
	 * of 1 comes back as 0.
	 */
	public static  int GetEzKey(int keyType,int keyLen,byte[] key)
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.GetEzKey_Api(keyType,keyLen,key);
		}else {
			return -1;
		}
	}

	/**
	 * keyType 1 allows keyLen 1 to 6 and keyType 2 allows 1 to 4; any other type, or a null key,
	 * gives -241.
	 */
	public static  int Verify102EzKey_Api(int keyType,int keyLen,byte[] key)
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.Verify102EzKey_Api(keyType,keyLen,key);
		}else {
			return -1;
		}
	}

	/**
	 * Writes mDelLen bytes of 0xFF from mOffSet onward, with the same 0x40 split between the
	 * application area and the erase-key block.
	 */
	public static  int EarseEzData_Api(int mKeyType,int mOffSet,int mDelLen)
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.EarseEzData_Api(mKeyType,mOffSet,mDelLen);
		}else {
			return -1;
		}
	}

	public static  int icc102ReadErrorCountBlock_Api(byte[] out_data)
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.icc102ReadErrorCountBlock_Api(out_data);
		}else {
			return -1;
		}
	}

	/**
	 * encryptMode selects the user area before the read; a negative selection result is returned
	 * without reading.
	 */
	public static  int icc1608Read_Api(byte encryptMode,byte address,byte[] out_data)
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.icc1608Read_Api(encryptMode,address,out_data);
		}else {
			return -1;
		}
	}

	public static  int icc1608Write(byte encryptMode,byte address,byte[] in_data)
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.icc1608Write(encryptMode,address,in_data);
		}else {
			return -1;
		}
	}

	/**
	 * block_index only picks the authority byte to read; the key index actually used is derived
	 * from that byte.
	 */
	public static  int icc1608VerifyKey_Api(byte keyType,byte[] in_key,byte block_index)
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.icc1608VerifyKey_Api(keyType,in_key,block_index);
		}else {
			return -1;
		}
	}

	public static  int icc1608SelectUserArea_Api(byte byteArea)
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.icc1608SelectUserArea_Api(byteArea);
		}else {
			return -1;
		}
	}

	public static  int icc1608Certify_Api()
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.icc1608Certify_Api();
		}else {
			return -1;
		}
	}

	public static  int icc1608CheckCardType_Api(byte[] type_data)
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.icc1608CheckCardType_Api(type_data);
		}else {
			return -1;
		}
	}
	
	/**
	 * Returns how many bytes were copied into outCont, capped at its length, or a negative error.
	 */
	public static int Get1608ConfigZoneData(int offset,int inLen,byte[] outCont)
	{
		if(PosType.model.equals("A90Z")){
			return AT88scApiBY.Get1608ConfigZoneData(offset,inLen,outCont);
		}else {
			return -1;
		}
	}

}
