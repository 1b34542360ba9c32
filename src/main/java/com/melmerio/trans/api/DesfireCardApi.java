package com.melmerio.trans.api;

import android.os.Bundle;

import java.util.List;

/**
 * Every card call in this class returns a fixed value without reading or writing its arguments.
 * Output buffers passed in keep whatever the caller put there, so check the return code before
 * using them.
 */
public class DesfireCardApi {

    private static final String TAG = "DesfireCardApi";
    /**
     * These are character codes, not the bit positions listed for SearchMode below: 'A' is 65
     * (0x41), 'M' is 77, 'a' is 97. Upper and lower case are separate values, so 'a' never equals
     * 'A'.
     */
    private static final int SEARCH_CARD_MODE_TYPE_A = 'A';
    private static final int SEARCH_CARD_MODE_TYPE_B = 'B';
    private static final int SEARCH_CARD_MODE_TYPE_M = 'M';
    private static final int SEARCH_CARD_MODE_TYPE_S = 'S';
    private static final int SEARCH_CARD_MODE_TYPE_a = 'a';
    private static final int SEARCH_CARD_MODE_TYPE_b = 'b';
    private static final int SEARCH_CARD_MODE_TYPE_m = 'm';
    private static final int SEARCH_CARD_MODE_CONFIG = 0;
    private static int openFlag = 0;

    /**
     * One application entry, laid out as a fixed 24-byte record: AID at offset 0 (3 bytes), DFName
     * at 3 (16), FID at 19 (2), LenOfDFName at 21 (1) and RFU at 22 (2). That is 3 + 16 + 2 + 1 +
     * 2 = 24.
     */
    public static class DFNameInfo {
        public byte[] AID = new byte[3];
        public byte[] DFName = new byte[16];
        public byte[] FID = new byte[2];
        public byte LenOfDFName = 0;
        public byte[] RFU = new byte[2];
        /**
         * Stores the caller's arrays by reference and replaces the sized defaults. Later changes
         * to those arrays show up here, and no length is checked until getBytes copies them.
         */
        public DFNameInfo(byte[] kAID, byte[] kDFName, byte[] kFID, byte kLenOfDFName, byte[] kRFU) {
            super();
            this.AID = kAID;
            this.DFName = kDFName;
            this.FID = kFID;
            this.LenOfDFName = kLenOfDFName;
            this.RFU = kRFU;
        }
        /**
         * Copies from the first 24 bytes of data. A shorter array throws
         * ArrayIndexOutOfBoundsException and a null one throws NullPointerException. Bytes past
         * offset 23 are ignored. The fields hold their own copies, so data can be reused
         * afterwards.
         */
        public DFNameInfo(byte[] data) {
            super();
            System.arraycopy(data, 0, this.AID, 0, 3);
            System.arraycopy(data, 3, this.DFName, 0, 16);
            System.arraycopy(data, 19, this.FID, 0, 2);
            // This is a single signed byte, so a raw value above 127 reads back negative. DFName
            // is still copied as the full 16 bytes, whatever this length says.
            this.LenOfDFName = data[21];
            System.arraycopy(data, 22, this.RFU, 0, 2);
        }

        /**
         * Writes the same 24-byte layout that the byte[] constructor reads, so new
         * DFNameInfo(x.getBytes()) reproduces the bytes of x. Each array must be at least its slot
         * size (AID 3, DFName 16, FID 2, RFU 2) or System.arraycopy throws. Longer arrays are cut
         * to the slot.
         */
        public byte[] getBytes() {
            byte[] ret;
            ret = new byte[24];
            System.arraycopy(this.AID, 0, ret, 0, 3);
            System.arraycopy(this.DFName, 0, ret, 3, 16);
            System.arraycopy(this.FID, 0, ret, 19, 2);
            ret[21] = this.LenOfDFName;
            System.arraycopy(this.RFU, 0, ret, 22, 2);
            return ret;
        }
    }

    /*********************************************************
     Function:			DesfireCardOpen_Api
     Description:		DESFire通道打开
     Input pParam:		NULL
     Output pResult:	NULL
     Return:			    1成功失败（返回负值）
     *********************************************************/
    public static int DesfireCardOpen_Api()
    {
        // Returns a fixed 1, which the header defines as success; nothing is opened.
        return 1;
    }

    /*********************************************************
     Function:			DesfireCardClose_Api
     Description:		DESFire通道关闭
     Input pParam:		NULL
     Output pResult:	NULL
     Return:			    1成功失败（返回负值）
     *********************************************************/
    public static int DesfireCardClose_Api() {
        // Returns a fixed 1, which is success under the header's convention; nothing is closed.
        return 1;
    }

    /*********************************************************
     Function:			DesfireCardCheck_Api
     Description:		DESFire卡查找
     Input pParam:		<SearchMode>	Bit0 Type A
     Bit1 Type B
     Bit2 Type M
     Bit3 Type S
     Bit4 Type a
     Bit5 Type b
     Bit6 Type m
     <Output pUID>		卡片 UID
     <Output pATR>      卡片 ATR
     Return:			    =0     有卡
     =1	  无卡
     =其它  返回错误码
     *********************************************************/
    public static int DesfireCardCheck_Api(int SearchMode, byte[] pUID, byte[] pATR) {
        // 0xff is 255, which is neither 0 (card present) nor 1 (no card). Under the header's
        // return codes this is always an error code. pUID and pATR are left unchanged.
        return 0xff;
    }

    /*********************************************************
     Function:			DesfireGetKeySetting_Api
     Description:		DESFire获取主密钥属性
     Input pParam:		NULL
     Output pResult:	<KeySetting>主密钥属性
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireGetKeySetting_Api(byte[] p_KeySetting) {
        // Returns a fixed -1, a non-zero error code; p_KeySetting is not written.
        return -1;
    }

    /*********************************************************
     Function:			DesfireChangeKeySetting_Api
     Description:		DESFire修改主密钥属性
     Input pParam:		<KeySetting>	主密钥属性
     Output pResult:	NULL
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireChangeKeySetting_Api(int uRequestKSettings) {
        // Returns -1; uRequestKSettings is not sent anywhere.
        return -1;
    }

    /*********************************************************
     Function:			DesfireGetKeyVersion_Api
     Description:		DESFire获取密钥版本号
     Input pParam:		<KeyNumber>	keyNumber of the key on PICC [IN]
     Output pResult:	<KeyVersionNumber>密钥版本号
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireGetKeyVersion_Api(int KeyNumber, byte[] KeyVersion) {
        // Returns -1; KeyVersion is not written, so it keeps its prior contents.
        return -1;
    }

    /*********************************************************
     Function:			DesfireChangePiccMkey_Api
     Description:		DESFire修改主密钥
     Input pParam:		<KeyNumber>	keyNumber of the key on PICC [IN]
     <OldKey>		[IN]
     <KeyVersion>	密钥版本号
     Output pResult:	NULL
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireChangePiccMkey_Api(int KeyNumber, byte[] OldKey, int KeyVersion) {
        // Returns -1; neither OldKey nor KeyVersion is read.
        return -1;
    }

    /*********************************************************
     Function:			DesfireChangeAppKey_Api
     Description:		DESFire修改密钥
     Input pParam:		<KeyNumber>  密钥号 [IN]
     <OldKeyNo>  旧密钥号 [IN]
          <NewKeyNo>  新密钥号 [IN]
<OldKey>  旧密钥 [IN]
<NewKey>  新密钥 [IN]
KeyVersion	修改后密钥版本号
Output pResult:	NULL
Return:			    =0     成功
        =其它  返回错误码
*********************************************************/
    public static int DesfireChangeAppKey_Api(int KeyNumber,int OldKeyNo,int NewKeyNo,byte[] OldKey,byte[] NewKey,int KeyVersion) {
        // Returns -1; none of the key numbers or key arrays are read.
        return -1;
    }

    /*********************************************************
     Function:			DesfireFormatPicc_Api
     Description:		DESFire格式化卡
     Input pParam:		NULL
     Output pResult:	NULL
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireFormatPicc_Api()
    {
        // Returns -1; the card is left as it was.
        return -1;
    }

    /*********************************************************
     Function:			DesfireGetVersion_Api
     Description:		DESFire获取卡类型信息
     Input pParam:		NULL
     Output pResult:	NULL
     Return:			    卡类型信息Bundle，失败返回null
     *********************************************************/
    public static Bundle DesfireGetVersion_Api()
    {
        // null is the header's failure value, so callers must null-check it before reading the
        // Bundle.
        return null;
    }

    /*********************************************************
     Function:			DesfireGetUid_Api
     Description:		DESFire获取卡UID
     Input pParam:		NULL
     Output pResult:	<OUT>UID数据+UID长度（4/7个字节）
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireGetUid_Api(byte[] uTranBuf)
    {
        // Returns -1; uTranBuf is not written.
        return -1;
    }

    /*********************************************************
     Function:			DesfireGetDFNameInfoList_Api
     Description:		DESFire获取应用信息列表
     Input pParam:		NULL
     Output pResult:	NULL
     Return:			    DFNameinfolist，失败返回null
     *********************************************************/
    public static List<DFNameInfo> DesfireGetDFNameInfoList_Api() {
        // Returns null, the header's failure value, rather than an empty list, so iterate only
        // after a null check.
        return null;
    }

    /*********************************************************
     Function:			DesfireGetAppIds_Api
     Description:		DESFire获取应用列表
     Input pParam:		NULL
     Output pResult:	<OUT>应用列表
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireGetAppIds_Api(byte[] appIds) {
        // Returns -1; appIds is not written.
        return -1;
    }

    /*********************************************************
     Function:			DesfireGetIsoFIDs_Api
     Description:		DESFire获取卡ISO文件
     Input pParam:		NULL
     Output pResult:	<OUT>ISO文件列表
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireGetIsoFIDs_Api(byte[] pbtFileIDs) {
        // Returns -1; pbtFileIDs is not written.
        return -1;
    }

    /*********************************************************
     Function:			DesfireCreateApp_Api
     Description:		DESFire创建应用
     Input pParam:		<aid>					应用ID
     <kKeySettings1> 密钥属性
     <btNumOfkeys>	密钥数量
     <uiSettings2>   应用属性
     Output pResult:	NULL
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireCreateApp_Api(Bundle bundle) {
        // Returns -1. No key in the bundle is read, so missing or wrongly typed entries are not
        // detected here.
        return -1;
    }

    /*********************************************************
     Function:			DesfireDeleteApp_Api
     Description:		DESFire删除应用
     Input pParam:		<aid> 要删除的应用AID
     Output pResult:	NULL
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireDeleteApp_Api(byte[] aid) {
        // Returns -1; aid is not read.
        return -1;
    }

    /*********************************************************
     Function:			DesfireSelectApp_Api
     Description:		DESFire选择应用
     Input pParam:		<aid>	应用AID
     Output pResult:	NULL
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireSelectApp_Api(byte[] aid) {
        // Returns -1 and nothing is selected, so calls that depend on a selected application get
        // no state from here.
        return -1;
    }

    /*********************************************************
     Function:			DesfireGetFileIds_Api
     Description:		DESFire获取文件列表
     Input pParam:		NULL
     Output pResult:	<OUT>FileIds文件列表
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireGetFileIds_Api(byte[] pbtFileIDs)
    {
        // Returns -1; pbtFileIDs is not written.
        return -1;
    }

    /*********************************************************
     Function:			DesfireGetFileSetting_Api
     Description:		DESFire获取卡文件配置信息
     Input pParam:		<btfileID>		文件ID
     Output pResult:	NULL
     Return:			    文件属性Bundle，失败返回null
     *********************************************************/
    public static Bundle DesfireGetFileSetting_Api(int btfileID)
    {
        // null is the failure value from the header, so callers must null-check it before reading
        // the Bundle.
        return null;
    }

    /*********************************************************
     Function:			DesfireChangeFileSettings_Api
     Description:		DESFire修改卡文件属性
     Input pParam:		<btfileNo>			                                     文件号
                        <btCommunicationSettings>				          通信模式
                        <uiAccessRightsRead>                              读权限
                        <uiAccessRightsChange>  	                      更改权限
                        <uiAccessRightsReadAndWrite>                      读写权限
                        <uiAccessRightsWrite>                             写权限
     Output pResult:	NULL
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireChangeFileSettings_Api(int uiFileNum,int btCommunicationSettings,
                                                    int uiAccessRightsRead,int uiAccessRightsWrite,
                                                    int uiAccessRightsReadAndWrite,int uiAccessRightsChange,
                                                    int uiAccessKey)
    {
        // Arguments follow the signature order: read, write, read-and-write, change, then
        // uiAccessKey, not the listing order above. Returns -1.
        return -1;
    }

    /*********************************************************
     Function:			DesfireCreateStdFile_Api
     Description:		DESFire创建标准文件
     Input pParam:		<btfileNo>			                                     文件号
                        <uicommunicationsettings>				          通信模式
                        <uiAccessRightsRead>                              读权限
                        <uiAccessRightsChange>  	                      更改权限
                        <uiAccessRightsReadAndWrite>                      读写权限
                        <uiAccessRightsWrite>                             写权限
                        <uiFileSize>                                      文件大小
     Output pResult:	NULL
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireCreateStdFile_Api(int uiTargetFileNum, Bundle bundle) {
        // Returns -1; uiTargetFileNum and bundle are ignored.
        return -1;
    }

    /*********************************************************
     Function:			DesfireCreateBackupFile_Api
     Description:		DESFire创建备份文件
     Input pParam:		<btfileNo>			                                     文件号
                        <uicommunicationsettings>				          通信模式
                        <uiAccessRightsRead>                              读权限
                        <uiAccessRightsChange>  	                      更改权限
                        <uiAccessRightsReadAndWrite>                      读写权限
                        <uiAccessRightsWrite>                             写权限
                        <iFileSize>                                      文件大小
     Output pResult:	NULL
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireCreateBackupFile_Api(int uiTargetFileNum, Bundle bundle) {
        // Returns -1; uiTargetFileNum and bundle are ignored.
        return -1;
    }

    /*********************************************************
     Function:			DesfireCreateValueFile_Api
     Description:		DESFire创建数值类型的文件
     Input pParam:		<btfileNo>			                                     文件号
                        <uicommunicationsettings>                         通信模式
                        <uiAccessRightsRead>                              读权限
                        <uiAccessRightsChange>  	                      更改权限
                        <uiAccessRightsReadAndWrite>                      读写权限
                        <uiAccessRightsWrite>                             写权限
                        <iLowerLimit>			                          最小数值
                        <iUpperLimit> 				                      最大数值
                        <iValue>                                          初始值
                        <btLimitCreditEnabled>	                          有限信用是否可用（0/不可用；不为0/可用）
     Output pResult:	NULL
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireCreateValueFile_Api(int uiTargetFileNum, Bundle bundle) {
        // Returns -1. None of the limits, the initial value or the limited-credit flag in bundle
        // is read.
        return -1;
    }

    /*********************************************************
     Function:			DesfireDeleteFile_Api
     Description:		DESFire删除文件
     Input pParam:		<btfileNo>	文件ID
     Output pResult:	NULL
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireDeleteFile_Api(int btFileNum) {
        // Returns -1; btFileNum is not read.
        return -1;
    }

    /*********************************************************
     Function:			DesfireGetFreeMemory_Api
     Description:		DESFire获取卡的空闲内存
     Input pParam:		NULL
     Output pResult:	<OUT>Byte Number
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireGetFreeMemory_Api()
    {
        // This method takes no output buffer and returns a fixed -1.
        return -1;
    }

    /*********************************************************
     Function:			DesfireReadData_Api
     Description:		DESFire读取卡文件数据
     Input pParam:		'N':none secure communicate before read data; 'P':use plain text to communicate before read data; 
      						'M':use MAC to communicate before read data; 'E':encrypt secure communicate before read data; 
     						<IN nFileNo> file no of card[IN]
     						<IN nOffset> offset for read[IN]  
     						<IN nSize> size for reading in bytes[IN]  
     						
     Output pResult:	<OUT szData>Data to read from file.
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireReadData_Api(char ucMode, int nFileNo, int nOffset, int nSize, byte[] szData) {
        // ucMode is a char here ('N', 'P', 'M' or 'E' per the header) and comes first. szData is
        // not filled.
        return -1;
    }

    /*********************************************************
     Function:			DesfireWriteData_Api
     Description:		DESFire写入卡文件数据
     Input pParam:		commMode= 'N':none secure communicate before read data; 'P':use plain text to communicate before read data; 
						'M':use MAC to communicate before read data; 'E':encrypt secure communicate before read data; 
						<IN nFileNo> file no of card[IN]
						<IN nOffset> offset for write[IN]  
						<IN nSize> size for writing in bytes[IN]  
						<IN szData> Data to write[IN] and pointer to data from file 
     Output pResult:	Data to read from file.
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireWriteData_Api(int nFileNo, int nOffset, int nSize, int nMode, byte[] szData)
    {
        // The mode is an int and comes fourth, after file, offset and size. In DesfireReadData_Api
        // it is a char and comes first. A char literal such as 'M' widens to 77 when passed here.
        return -1;
    }

    /*********************************************************
     Function:			DesfireReadRecord_Api
     Description:		DESFire读取卡记录数据
     Input pParam:		nRecordSize
						'N':none secure communicate before read data; 'P':use plain text to communicate before read data; 
      					'M':use MAC to communicate before read data; 'E':encrypt secure communicate before read data; 
     					<IN nFileNo> file no of card[IN]
      					<IN nRecordNo> record no for reading[IN]  
     					<IN nOffset> offset for read[IN]  
     					<IN nSize> size for reading in bytes[IN]  
						
     Output pResult:	<OUT szData>Data to read from file.
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireReadRecord_Api(int nFileNo, int nRecordNo, int nOffset,int nSize, int ucMode, byte[] szData) {
        // The mode is fifth here, after nSize. szData stays unchanged.
        return -1;
    }

    /*********************************************************
     Function:			DesfireWriteCrecord_Api
     Description:		DESFire写入卡记录数据
     Input pParam:		btuMode  'N':none secure communicate before read data; 'P':use plain text to communicate before read data; 
						'M':use MAC to communicate before read data; 'E':encrypt secure communicate before read data; 
						<IN nFileNo> file no of card[IN]
						<IN nOffset> offset for write[IN]  
						<IN nSize> size for writing in bytes[IN]  
						<IN szData> Data to write[IN] and pointer to data from file 
     Output pResult:	Data to read from file.
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireWriteCrecord_Api(int btFID,int uiOffset,int uiLength,int btuMode,byte[] pbtRecords) {
        // Parameter order is file, offset, length, mode, data. Returns -1.
        return -1;
    }

    /*********************************************************
     Function:			DesfireCommitTransaction_Api
     Description:		DESFire提交事务
     Input pParam:		NULL
     Output pResult:	NULL
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireCommitTransaction_Api() {
        // Returns -1, so a commit always reports failure; no transaction state is kept.
        return -1;
    }

    /*********************************************************
     Function:			DesfireAbortTransaction_Api
     Description:		DESFire结束事务
     Input pParam:		NULL
     Output pResult:	NULL
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireAbortTransaction_Api() {
        // Returns -1, the same code a failed commit gives.
        return -1;
    }

    /*********************************************************
     Function:			DesfireCreateCyclicrecordFile_Api
     Description:		DESFire创建循环记录文件
     Input pParam:		<btfileNo>			                                     文件号
                        <uicommunicationsettings>                         通信模式
                        <uiAccessRightsRead>                              读权限
                        <uiAccessRightsChange>  	                      更改权限
                        <uiAccessRightsReadAndWrite>                      读写权限
                        <uiAccessRightsWrite>                             写权限
                        <size>                                            文件大小
                        <max>                                             最大记录数
     Output pResult:	NULL
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireCreateCyclicrecordFile_Api(int uiTargetFileNum, Bundle bundle) {
        // Returns -1; uiTargetFileNum and bundle are ignored.
        return -1;
    }

    /*********************************************************
     Function:			DesfireCreateRecordFile_Api
     Description:		DESFire创建记录文件
     Input pParam:		<btfileNo>			                                     文件号
                        <uicommunicationsettings>                         通信模式
                        <uiAccessRightsRead>                              读权限
                        <uiAccessRightsChange>  	                      更改权限
                        <uiAccessRightsReadAndWrite>                      读写权限
                        <uiAccessRightsWrite>                             写权限
                        <size>                                            文件大小
                        <max>                                             最大记录数
                        <cur>                                             Current number of records
     Output pResult:	NULL
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireCreateRecordFile_Api(int uiTargetFileNum, Bundle bundle) {
        // Returns -1; uiTargetFileNum and bundle are ignored.
        return -1;
    }

    /*********************************************************
     Function:			DesfireClearRecordFile_Api
     Description:		DESFire清除记录文件
     Input pParam:		<btfileNo>			                                     文件号
     Output pResult:	NULL
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireClearRecordFile_Api(int btfileNo) {
        // Returns -1; btfileNo is not read.
        return -1;
    }

    /*********************************************************
     Function:			DesfireAuth_Api
     Description:		DESFire DES认证
     Input pParam:		<KeyNo>	             密钥号
                        <Key>                密钥
     Output pResult:	NULL
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireAuth_Api(int KeyNo, byte[] Key) {
        // Returns -1. Key is not read and no authenticated state is kept.
        return -1;
    }

    /*********************************************************
     Function:			DesfireAuthAes_Api
     Description:		DESFire AES认证
     Input pParam:		<KeyNo>	             密钥号
                        <Key>                密钥
     Output pResult:	NULL
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireAuthAes_Api(int KeyNo, byte[] Key) {
        // Returns -1. Key is not read and no authenticated state is kept.
        return -1;
    }

    /*********************************************************
     Function:			DesfireAuthIso_Api
     Description:		DESFire Iso认证
     Input pParam:		<KeyNo>	             密钥号
                        <Key>                密钥
     Output pResult:	NULL
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireAuthIso_Api(int KeyNo, byte[] Key) {
        // Returns -1. Key is not read and no authenticated state is kept.
        return -1;
    }

    /*********************************************************
     Function:			DesfireGetValue_Api
     Description:		DESFire获取指定文件的值
     Input pParam:		<FileNo>	        文件编号
                        <CommMode>           通讯模式
     Output pResult:	<OUT Value>         返回的值
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireGetValue_Api(int FileNo, int CommMode, int[] ValueBuf) {
        // ValueBuf is the output array. It is not written here, so it keeps its prior contents.
        return -1;
    }

    /*********************************************************
     Function:			DesfireCreditValueFile_Api
     Description:		DESFire增加指定文件的值
     Input pParam:		    <lFileNo> 					        文件编号
                            < Amount > 			            增加值
                            <btCommMode> 				        通信模式
     Output pResult:	NULL
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireCreditValueFile_Api(int nFileNum, int nVal, int nCommMode) {
        // Returns -1; nVal is not applied.
        return -1;
    }

    /*********************************************************
     Function:			DesfireDebitValueFile_Api
     Description:		DESFire减少指定文件的值
     Input pParam:		    <lFileNo> 					        文件编号
                            <Amount>                         减少值
                            <btCommMode> 				        通信模式
     Output pResult:	NULL
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireDebitValueFile_Api(int nFileNum, int uiVal, int nCommMode) {
        // Returns -1; uiVal is not applied.
        return -1;
    }

    /*********************************************************
     Function:			DesfireLimitedCreditValue_Api
     Description:		DESFire增加指定限量文件的值
     Input pParam:		<lFileNo> 					        文件编号
                        <Amount>          			        增加的值
                        <btCommMode> 				        通信模式
     Output pResult:	NULL
     Return:			    =0     成功
     =其它  返回错误码
     *********************************************************/
    public static int DesfireLimitedCreditValue_Api(int lFileNo, int Amount, int btCommMode) {
        // Returns -1; Amount is not applied.
        return -1;
    }

}
