/*
 * Wraps the platform PosSecurityManager in static calls that load master, transport and working
 * keys, compute MACs, run DES and DUKPT operations, and read the pin-pad serial number, turning
 * manager results into small status codes. Callers pass zero-based key indexes, and each method
 * adds 1 before calling the manager, except the DUKPT call. Several static fields act as mode
 * switches that later calls read. PedSelectPlace_Api sets g_PublicKeyFlag, which sends
 * PEDWriteMKey_Api to the serial-number key loader. PEDSetKeyType_Api and the srcIndex/srcKeyType
 * setters shape the next master key write. setWkeyType affects only the next working key write.
 */
package com.melmerio.trans.api;

import android.app.Activity;

import com.tormerix.utils.KeyTools;
import com.pos.sdk.accessory.PosAccessoryManager;
import com.pos.sdk.security.PedKcvInfo;
import com.pos.sdk.security.PedKeyInfo;
import com.pos.sdk.security.PosSecurityManager;
import com.pos.sdk.utils.PosByteArray;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;
import com.melmerio.utils.Log;
import com.melmerio.utils.SnKeyTools;

class PedApiSB {

    /**
     * Fetched once when the class loads and shared by every method, so all operations go to the
     * same default security manager.
     */
    private static PosSecurityManager securityManager = PosSecurityManager.getDefault();

    /**
     * Index limits are checked with "greater than", so 32 itself passes and reaches the manager as
     * index 33.
     */
    private static final int PED_MINDEX_MAX = 32;
    private static final int PED_WINDEX_MAX = 32;
    private static final int PED_INDEX_ARRY = 32;

    public static final String    PEDPLACE_PRIVATE                =   "PRIVATE";
    public static final String    PEDPLACE_PUBLIC                 =   "PUBLIC";

    /**
     * Offset the key-block overload of PEDWriteIcBcKey_Api subtracts from the master index to find
     * the protecting key's index.
     */
    public static int KAPVALUE = 16;

    /**
     * Compared with KEYTYPE in PEDWriteMKey_Api to choose the destination key type and whether a
     * protecting source key is used.
     */
    public static int KEYTYPE_MASTERKEY = 1;
    public static int KEYTYPE_MASTERKEY_CIPHER = 2;
    public static int KEYTYPE_TRANSMISSIONKEY = 3;
    public static int KEYTYPE_DUKPT = 4;

    /**
     * Current write mode, set by PEDSetKeyType_Api and kept across calls until changed; the
     * default of 1 writes master keys with source type and index 0.
     */
    private static int KEYTYPE = 1;
    private static int g_hasSetPrePed = 0;

    /**
     * Zero-based index of the key protecting the next cipher-mode master key; -1 means unset, and
     * PEDWriteMKey_Api resets it to -1 after reading it.
     */
    public static int srcIndex = -1;
    /**
     * Source type for the next cipher-mode master key; the default 2 equals PED_TMK, and
     * PEDWriteMKey_Api restores it to PED_TMK after each cipher-mode write.
     */
    public static int srcKeyType = 2;

    public static void PEDSetKeyType_Api(int keyType){
        KEYTYPE = keyType;
    }

    public static void PEDSetContent_Api(Activity contentActivity)
    {
        content = contentActivity;
    }

    public static int getSrcIndex() {
        return srcIndex;
    }

    public static void setSrcIndex(int srcIndex) {
        PedApiSB.srcIndex = srcIndex;
    }

    public static int getSrcKeyType() {
        return srcKeyType;
    }

    public static void setSrcKeyType(int srcKeyType) {
        PedApiSB.srcKeyType = srcKeyType;
    }

    private static Activity content ;

    /**
     * Builds a PedKeyInfo/PedKcvInfo pair from the key bytes and the static mode fields, then
     * writes it. It returns 0 on success, 238 for a null key, 2 when the index is over 32, 3 for
     * an unknown type, and 6 for any manager failure.
     */
    public static int PEDWriteMKey_Api(int keyindex, int type, byte[] key) {

        if( g_PublicKeyFlag == 1  )
        {
            // In public-place mode, the first 16 key bytes go as a hex string to the serial-number
            // loader, and its 0/1 result is returned directly. Type 2 picks slot 64 with
            // destination 32; other types pick slot 63.
            return PEDWriteSnKey_Api(CommonConvert.bytes2HexString(ByteUtils.subBytes(key, 0, 16)), type );
        }

        if( null == key )
        {
            return 238;
        }

        if(keyindex > PED_MINDEX_MAX){
            return 2;
        }
        PedKeyInfo keyInfo = new PedKeyInfo();
        int len = 16;
        // type 1 is a single-length key, types 2 and 3 are double-length keys
        switch (type){
            // Type 2 and type 3 both use 16 bytes, but only type 2 sets dstAlgorithm to 32; type 1
            // uses 8 bytes.
            case 2:
                keyInfo.dstAlgorithm = 32;
                break;
            case 1:
                len = 8;
                break;
            case 3:
                break;
            default:
                return 3;
        }
        // Example: after setSrcIndex(3) and setSrcKeyType(PED_TLK), the key is written under
        // source type PED_TLK at manager index 4. Both fields are then reset, so the next cipher
        // write needs them set again. If srcIndex was never set, srcKeyIdx becomes 0.
        if (KEYTYPE == KEYTYPE_MASTERKEY_CIPHER)
        {
            if (srcKeyType == PED_TLK)
            {
                keyInfo.srcKeyType = PED_TLK;
            }
            else
            {
                keyInfo.srcKeyType = PED_TMK;
            }
            srcKeyType = PED_TMK;
            keyInfo.srcKeyIdx = srcIndex+1;
            srcIndex = -1;
        }
        else
        {
            // Plain master and transport modes write with no protecting source key.
            keyInfo.srcKeyType = 0;
            keyInfo.srcKeyIdx = 0;
        }

        // key indexes of the security manager start at 1
        keyInfo.dstKeyIdx = keyindex+1;
        // Only the first len bytes of key become key data; any extra bytes are read below as a
        // check value.
        keyInfo.dstKeyData = new byte[len];
        ByteUtils.memcpy(keyInfo.dstKeyData,0,key,0, len);

        // Transport mode stores a PED_TLK and both master modes store a PED_TMK. The DUKPT mode
        // sets no destination type here, so the type stays as PedKeyInfo was constructed.
        if (KEYTYPE==KEYTYPE_TRANSMISSIONKEY)
        {
            keyInfo.dstKeyType = PED_TLK;
        }
        else if(KEYTYPE==KEYTYPE_MASTERKEY || KEYTYPE==KEYTYPE_MASTERKEY_CIPHER)
        {
            keyInfo.dstKeyType = PED_TMK;
        }
        keyInfo.dstKeyLen = len;

        // In cipher mode, when no bytes follow the key, kcvInfo is passed with its fields as
        // constructed.
        PedKcvInfo kcvInfo = new PedKcvInfo();

        if (KEYTYPE == KEYTYPE_MASTERKEY_CIPHER)
        {
            // bytes after the key hold the check value
            if (key.length > len)
            {
                // Example: a 16-byte key followed by 4 check bytes gives kcv_len 4, so checkBuf
                // becomes {4, c0, c1, c2, c3} with checkMode 1.
                int kcv_len = ByteUtils.strlen(ByteUtils.subBytes(key,len));
                if (kcv_len > 0)
                {
                    kcvInfo.checkMode = 0x01;
                    kcvInfo.checkBuf = new byte[kcv_len+1];
                    byte[] buf = new byte[kcv_len+1];
                    buf[0] = (byte)kcv_len;
                    ByteUtils.memcpy(buf,1,ByteUtils.subBytes(key,len,kcv_len),0,kcv_len);
                    // The buffer is built with its length prefix and then copied into checkBuf,
                    // which was allocated at the same size.
                    ByteUtils.memcpy(kcvInfo.checkBuf,buf);
                }
                else
                {
                    kcvInfo.checkMode = 0;
                    kcvInfo.checkBuf = new byte[5];
                }
            }
        }
        else
        {
            kcvInfo.checkMode = 0;
            kcvInfo.checkBuf = new byte[5];
        }

        // Every non-zero manager result collapses to 6, so callers cannot tell failure causes
        // apart.
        int ret = securityManager.PedWriteKey(keyInfo, kcvInfo);
        if(ret != PED_RET_OK){
            return 6;
        }
        return PED_RET_OK;
    }

    /**
     * Destination key type for the next PEDWriteWKey_Api call. The default 4 equals PED_TAK, and
     * each write resets it to 4, so a value set with setWkeyType lasts for one write.
     */
    public static int wkeyType = 4;

    public static int  getWkeyType() {
        return wkeyType;
    }

    public static void setWkeyType(int wkeyType) {
        PedApiSB.wkeyType = wkeyType;
    }

    /**
     * Writes a working key under the master key at srckeyindex, using wkeyType as its destination
     * type. Any bytes after the key are treated as a check value, in the same way as
     * PEDWriteMKey_Api.
     */
    public static int PEDWriteWKey_Api(int srckeyindex, int dstkeyindex, int dstkeytype, byte[] srckey) {
        PedKeyInfo keyInfo = new PedKeyInfo();
        PedKcvInfo kcvInfo = new PedKcvInfo();
        if( null == srckey )
        {
            return 238;
        }

        if((srckeyindex > PED_WINDEX_MAX) || (dstkeyindex > PED_WINDEX_MAX)){
            return 2;
        }
        int len = 8;
        // Types 19 and 129 give 8-byte keys. Type 130 gives a 16-byte key and sets dstAlgorithm to
        // 32. Type 131 gives a 16-byte key with the default algorithm.
        switch (dstkeytype){
            case 19:
            case 129:
                break;
            case 130:
                len = 16;
                keyInfo.dstAlgorithm = 32;
                break;
            case 131:
                len = 16;
                break;
            default:
                return 3;
        }
        keyInfo.srcKeyType = PED_TMK;
        keyInfo.srcKeyIdx = srckeyindex+1;
        keyInfo.dstKeyType = wkeyType;
        keyInfo.dstKeyIdx = dstkeyindex+1;
        keyInfo.dstKeyLen = len;
        keyInfo.dstKeyData = new byte[len];
        // Copies exactly len bytes from the start of srckey; the check value, if any, starts at
        // offset len.
        ByteUtils.memcpy(keyInfo.dstKeyData,srckey,len);

        if (srckey.length > len)
        {
            int kcv_len = ByteUtils.strlen(ByteUtils.subBytes(srckey,len));
            if (kcv_len > 0 )
            {
                kcvInfo.checkMode = 0x01;
                kcvInfo.checkBuf = new byte[kcv_len+1];
                byte[] buf = new byte[kcv_len+1];
                buf[0] = (byte)kcv_len;
                ByteUtils.memcpy(buf,1,ByteUtils.subBytes(srckey,len,kcv_len),0,kcv_len);
                ByteUtils.memcpy(kcvInfo.checkBuf,buf);
            }
            else
            {
                kcvInfo.checkMode = 0;
                kcvInfo.checkBuf = new byte[5];
            }
        }
        else
        {
            kcvInfo.checkMode = 0;
            kcvInfo.checkBuf = new byte[5];
        }
        // Reset happens before the write, so wkeyType returns to 4 even when the write fails.
        wkeyType = 4;

        int ret = securityManager.PedWriteKey(keyInfo, kcvInfo);
        // Manager results map to 0 (ok), 2 (index), 5 (length) and 6 (no key); every other code
        // becomes 7.
        if(ret == PED_RET_OK){
            return PED_RET_OK;
        }else if(ret == PED_RET_ERR_KEYIDX_ERR){
            return 2;
        }
        else if(ret == PED_RET_ERR_KEY_LEN_ERR){
            return 5;
        }
        else if(ret == PED_RET_ERR_NO_KEY){
            return 6;
        }else {
            return 7;
        }
    }

    /**
     * Pads the input with zeros to the block size and asks the manager for a MAC, copying 16 or 8
     * result bytes to pOutData. Algorithm 2 uses 16-byte blocks and a 16-byte result and forces
     * type 2. Any other algorithm uses 8-byte blocks and an 8-byte result.
     */
    public static int PEDMac_Api(int keyIndex, int algorithm, byte[] pInData, int inDataLen, byte[] pOutData, int type) {
        int macType = 2;
        if(keyIndex > PED_MINDEX_MAX){
            return 2;
        }
        int macLen = 16;
        // Example: inDataLen 20 gives a 32-byte buffer with algorithm 2 and a 24-byte buffer
        // otherwise. The buffer is sized before the length checks, so inDataLen 0 allocates an
        // empty array and is then rejected with 5.
        byte[] tMac = new byte[algorithm == 2 ? ((inDataLen + 15) / 16) * 16 : ((inDataLen + 7) / 8) * 8];

        if(algorithm == 2)
        {
            type = 2;
        }
        else
        {
            macLen = 8;
        }
        if(null == pInData ||  null == pOutData)
        {
            return 238;
        }
        if (inDataLen > 2048 || inDataLen == 0 )
        {
            return 5;
        }
        if (keyIndex > 99)
        {
            return 4;
        }
        // Clearing the whole buffer before copying makes the padding bytes after inDataLen zero.
        ByteUtils.memset(tMac,0,tMac.length);
        ByteUtils.memcpy(tMac,pInData,inDataLen);

        PosByteArray pMac = new PosByteArray();
        int ret;

        // Caller type maps to manager MAC type as 0→2, 1→1 and 2→0. Any other type returns 2,
        // which is the same code as an index error.
        switch(type)
        {
            case 0:
                macType = 2;
                break;
            case 1:
                macType = 1;
                break;
            case 2:
                macType = 0;
                break;
            default:
                return 2;
        }
        // The manager counts key indexes from 1.
        keyIndex++;
        ret = securityManager.PedGetMac(keyIndex,macType,tMac,pMac);
        // Only macLen bytes of the manager's output are copied, so pOutData must hold at least 16
        // bytes for algorithm 2 and 8 otherwise.
        if(ret == 0){
            ByteUtils.memcpy(pOutData,pMac.buffer,macLen);
            return PED_RET_OK;
        }
        else if(ret == PED_RET_ERR_PED_DATA_RW_FAIL){
            return 7;
        }
        return 8;
    }

    /**
     * Splits a 75-byte block into TAK (bytes 0–24), TPK (25–49) and TMK (50–74). It can write the
     * TMK first, then writes the TAK and the TPK under MasterKeyIndes through PedWritePaxKeyByCal.
     * Each step has its own return codes.
     */
    public static int PEDWriteIcBcKey_Api(byte[] KeyBlock,int AKEYINDEX,int MasterKeyIndes, int MacKeyIndex, int PinKeyIndex, int wFlag,byte[] checkKey)
    {
        int iRet;

        byte[] TAK = new byte[25];
        byte[] TPK = new byte[25];
        byte[] TMK = new byte[25];

        if(null == KeyBlock || ((null == checkKey) ))
        {
            return 238;
        }
        // the key block holds TAK, TPK and TMK, 25 bytes each
        ByteUtils.memcpy(TAK,0,KeyBlock,0,25);
        ByteUtils.memcpy(TPK,0,KeyBlock,1*25,25);
        ByteUtils.memcpy(TMK,0,KeyBlock,2*25,25);
        // When memcmpHex reports a match (0) over the first 8 bytes of checkKey, the method
        // returns 1 before any key is written.
        if(0 == ByteUtils.memcmpHex(checkKey,"FFFFFFFFFFFFFFFF",8) )
        {
            return 1;
        }
        // The TMK is written only when Itwell.map_test(checkKey, 28) is non-zero and bit 0 of
        // wFlag is set; otherwise it goes straight to the TAK step.
        if(0 != Itwell.map_test(checkKey,28) && ((wFlag&0x01) != 0))
        {
            // The number passed as the TMK's source type is 2 (PED_TMK) when KeyTools returns a
            // non-empty string, and 1 (PED_TLK) when it returns null or empty.
            String keystring = KeyTools.GetKeyString(1, 16);
            int type = 1;
            if( keystring!= null && !("".equals(keystring)))
            {
                type = 2;
            }
            iRet = PedWritePaxKeyByCal(AKEYINDEX,MasterKeyIndes, PED_TMK,TMK,type);
            Log.writeLog("write TMK:ret=" + iRet+" AKEYINDEX="+AKEYINDEX+" MasteKeyIndes="+MasterKeyIndes);
            // TMK step codes: 1 for a missing key or bad source index, 3 for a check value
            // failure, 4 for any other error.
            if(iRet == PED_RET_ERR_NO_KEY || iRet == PED_RET_ERR_SRCKEY_IDX_ERR )
            {
                return 1;
            }
            else if(iRet == PED_RET_ERR_KCV_CHECK_FAIL)
            {
                return 3;
            }
            else if(iRet != 0 )
            {
                return 4;
            }
        }

        // Range checks come after the optional TMK write, so a TMK can already be stored when
        // these checks return an error.
        if(MasterKeyIndes > PED_MINDEX_MAX )
        {
            return 2;
        }
        if(MacKeyIndex > PED_WINDEX_MAX)
        {
            return 6;
        }
        // TAK step codes: 2, 5 and 6, in the same order as the TMK step.
        iRet = PedWritePaxKeyByCal(MasterKeyIndes,MacKeyIndex, PED_TAK,TAK,PED_TMK);
        Log.writeLog("write TAK:ret=" + iRet+" MasteKeyIndes="+MasterKeyIndes+" MacKeyIndes="+MacKeyIndex);
        if(iRet == PED_RET_ERR_NO_KEY || iRet == PED_RET_ERR_SRCKEY_IDX_ERR )
        {
            return 2;
        }
        else if(iRet == PED_RET_ERR_KCV_CHECK_FAIL)
        {
            return 5;
        }
        else if(iRet != 0 )
        {
            return 6;
        }
        if(MasterKeyIndes > PED_WINDEX_MAX)
        {
            return 2;
        }
        if(PinKeyIndex > PED_WINDEX_MAX)
        {
            return 8;
        }
        // TPK step codes: 2, 7 and 8. A failure here leaves the TAK already written.
        iRet = PedWritePaxKeyByCal(MasterKeyIndes,PinKeyIndex, PED_TAK,TPK,PED_TMK);
        Log.writeLog("write TPK:ret=" + iRet+" MasteKeyIndes="+MasterKeyIndes+" PinKeyIndes="+PinKeyIndex);
        if(iRet == PED_RET_ERR_NO_KEY || iRet == PED_RET_ERR_SRCKEY_IDX_ERR )
        {
            return 2;
        }
        else if(iRet == PED_RET_ERR_KCV_CHECK_FAIL)
        {
            return 7;
        }
        else if(iRet != 0 )
        {
            return 8;
        }
        return PED_RET_OK;
    }

    /**
     * WriteKeyType 2 writes a master key and always returns from the first branch. Types 3, 4 and
     * 5 write KeyBlock under MasterKeyIndex into WriteKeyIndex. Any other type returns 0 without
     * writing.
     */
    public static int PEDWriteIcBcKey_Api(byte[] KeyBlock,int WriteKeyIndex,int MasterKeyIndex,int WriteKeyType,int Reserved)
    {
        int iRet;
        if( WriteKeyType == 2 )
        {
            // the master key is protected by the key KAPVALUE slots below it
            iRet = PedWritePaxKeyByCal(MasterKeyIndex-KAPVALUE,MasterKeyIndex,PED_TMK, KeyBlock,PED_TMK);
            if( iRet == 0 )
                return PED_RET_OK;
            else if(iRet == PED_RET_ERR_NO_KEY || iRet == PED_RET_ERR_SRCKEY_IDX_ERR )
            {
                return 1;
            }
            else if(iRet == PED_RET_ERR_KCV_CHECK_FAIL)
            {
                return 3;
            }
            else if(iRet !=0 )
            {
                return 4;
            }

        }

        // These limits apply only to the working-key path, since type 2 has already returned.
        if(MasterKeyIndex > PED_WINDEX_MAX )
        {
            return 2;
        }
        if(WriteKeyIndex > PED_WINDEX_MAX)
        {
            return 6;
        }
        if( WriteKeyType == 4 || WriteKeyType == 3 || WriteKeyType == 5 )
        {
            iRet = PedWritePaxKeyByCal(MasterKeyIndex,WriteKeyIndex,PED_TAK, KeyBlock,PED_TMK);
            if(iRet == PED_RET_ERR_NO_KEY || iRet == PED_RET_ERR_SRCKEY_IDX_ERR )
            {
                return 2;
            }
            else if(iRet == PED_RET_ERR_KCV_CHECK_FAIL)
            {
                return 5;
            }
            else if(iRet != 0 )
            {
                return 6;
            }
        }
        return PED_RET_OK;
    }

    /**
     * Writes 17 bytes of eu8Data as the destination key, using checkMode 4 and a check buffer made
     * of a length byte 8 plus bytes 17–24. eu8Data therefore needs at least 25 bytes. The raw
     * manager result is returned, and callers map it to their own codes.
     */
    public static int PedWritePaxKeyByCal(int MasterKeyIndex, int WriteKeyIndex, int dstKeyType, byte[] eu8Data, int srcKeyType)
    {
        PedKeyInfo keyinfo = new PedKeyInfo();
        PedKcvInfo kcvInfo = new PedKcvInfo();
        int iRet;

        // eu8Data holds 17 bytes of key data followed by an 8 byte check value
        if(dstKeyType == PED_TMK){
            // Only the PED_TMK branch uses the caller's srcKeyType; the other branch always uses
            // PED_TMK as the source.
            keyinfo.srcKeyType= srcKeyType;
            keyinfo.srcKeyIdx= MasterKeyIndex+1;
            keyinfo.dstKeyType= dstKeyType;
            keyinfo.dstKeyIdx= WriteKeyIndex+1;
            keyinfo.dstKeyLen=  ( 17  );
            keyinfo.dstKeyData= new byte[( 17  )];
            ByteUtils.memcpy(keyinfo.dstKeyData,eu8Data, 17);
            kcvInfo.checkBuf= new byte[9];
            kcvInfo.checkMode= 4;
            kcvInfo.checkBuf[0]=  8 ;
            ByteUtils.memcpy(kcvInfo.checkBuf,1,eu8Data, 17,8);
            iRet= securityManager.PedWriteKey(keyinfo,kcvInfo);
        }
        else{
            // Apart from the source type, this branch fills its own structures with the same
            // values as the master key branch.
            PedKeyInfo pstKeyInfo =new  PedKeyInfo();
            PedKcvInfo pstKcvInfo = new PedKcvInfo();
            pstKeyInfo.srcKeyType= PED_TMK;
            pstKeyInfo.srcKeyIdx= MasterKeyIndex+1;
            pstKeyInfo.dstKeyType= dstKeyType;
            pstKeyInfo.dstKeyIdx= WriteKeyIndex+1;
            pstKeyInfo.dstKeyLen=  ( 17  );
            pstKeyInfo.dstKeyData= new byte[( 17  )];
            ByteUtils.memcpy(pstKeyInfo.dstKeyData,eu8Data, 17);
            pstKcvInfo.checkBuf= new byte[9];
            pstKcvInfo.checkMode= 4;
            pstKcvInfo.checkBuf[0]=  8 ;
            ByteUtils.memcpy(pstKcvInfo.checkBuf,1,eu8Data, 17,8);
            iRet= securityManager.PedWriteKey(pstKeyInfo,pstKcvInfo);

        }
        return  iRet;
    }


    /**
     * Mode 2 encrypts by calling PEDMac_Api once per block and writing each result back into
     * output at the block's offset. Mode 1 returns 255, and any other mode returns 3. Key index
     * limits are checked only for modes 1 and 2.
     */
    public static int PEDDes_Api(int KeyIndex, int Algo , int Mode, byte[] input,int InLen, byte[]  output ) {
        byte[] tbInput = new byte[16] ;
        int tInLen, macType;

        if(null == input || null == output)
        {
            return 238;
        }
        if( (KeyIndex > PED_MINDEX_MAX ) && ( Mode == 1) )
        {
            return 1;
        }
        if((KeyIndex > PED_MINDEX_MAX ) && ( Mode == 2) )
        {
            return 1;
        }

        if(InLen > 2048 || InLen <= 0)
        {
            return 5;
        }

        // Algo must be one of 1, 2, 3, 129, 130 or 131; anything else returns 2. Mode 2 then
        // rejects 129 and 131 with 255.
        if((Algo != 1) && (Algo != 3) && (Algo != 129) &&
                (Algo != 131) && (Algo != 2) && (Algo != 130))
        {
            return 2;
        }

        // Algo 2 and 130 use 16-byte blocks with MAC type 2. Algo 1 and 3 use 8-byte blocks with
        // MAC type 1.
        if((Algo == 2) ||(Algo == 130)){
            tInLen = 16;
            macType = 2;
        }else{
            tInLen = 8;
            macType = 1;
        }

        if(Mode == 1)
        {
            return 255;
        }
        else if(Mode == 2)
        {
            if((Algo == 129)|| (Algo == 131))
            {
                return 255;
            }
            // encrypt block by block; the last partial block is zero padded
            short i;
            for( i=0; i<InLen/tInLen; i++ )
            {
                int offset = i*tInLen;
                byte[] block = ByteUtils.subBytes(output,offset);
                // Algo 130 is passed to PEDMac_Api as 2 so it takes the 16-byte path. Each call is
                // given exactly tInLen bytes, so blocks are processed independently.
                if( PEDMac_Api(KeyIndex, (Algo == 130) ? 2 : Algo,ByteUtils.subBytes(input,offset),tInLen,block, macType) != 0 )
                {
                    return 255;
                }
                ByteUtils.memcpy( output, offset, block, 0, block.length );
            }
            // Example: InLen 20 with Algo 1 gives tInLen 8, full blocks at offsets 0 and 8, and
            // rest 4. Those 4 bytes are copied into tbInput, whose remaining bytes are still zero
            // from allocation, and processed as a block at offset 16.
            int rest = InLen%tInLen;
            if( rest != 0 )
            {
                int offset = i*tInLen;
                ByteUtils.memcpy( tbInput, 0, input, offset, rest );
                byte[] block = ByteUtils.subBytes(output,offset);
                if( PEDMac_Api(KeyIndex, (Algo == 130) ? 2 : Algo,tbInput,tInLen,block, macType) != 0 )
                {
                    return 255;
                }
                ByteUtils.memcpy( output, offset, block, 0, block.length );
            }
            return PED_RET_OK;
        }

        return 3;
    }
    /**
     * Runs a DUKPT operation, passing KeyIndex to the manager without adding 1. It copies any
     * returned data to pOutData and any returned KSN to pKsn. Mode must be 0–3, input longer than
     * 2048 bytes returns 255, and any manager failure returns 6.
     */
    public static int PEDDes_Api(int KeyIndex,int Algo,int Mode,byte[] KSN,byte[] pInData,byte[] pOutData,byte[] pKsn)
    {
        if(null == pInData || null == pKsn)
        {
            return 238;
        }
        if(KeyIndex > PED_MINDEX_MAX )
        {
            return 1;
        }
        if(KeyIndex > PED_MINDEX_MAX )
        {
            return 1;
        }

        if((Mode != 0) && (Mode != 1) && (Mode != 2) && (Mode != 3) )
        {
            return 2;
        }
        if (pInData.length > 2048)
        {
            return 255;
        }
        {
            PosByteArray  edata = new PosByteArray();
            PosByteArray posksn = new PosByteArray();

            int ret = securityManager.PedDukptDes(KeyIndex, Algo, KSN, Mode, pInData, edata, posksn);

            // Output and KSN are copied before ret is checked, so the buffers can change even when
            // 6 is returned.
            if(edata.len!=0){
                ByteUtils.memcpy(pOutData, 0, edata.buffer, 0, edata.len);
            }

            if(posksn.len!=0){
                ByteUtils.memcpy(pKsn, 0, posksn.buffer, 0, posksn.len);
            }

            if(ret != PED_RET_OK){
                return 6;
            }
            return PED_RET_OK;
        }
    }

    /**
     * Runs a DES operation with the key at KeyIndex+1. Unlike the other methods, a non-zero
     * manager result is returned unchanged rather than mapped to a small code.
     */
    public static int PEDDes_Api(int KeyIndex,int Mode,byte[] pInData,byte[] pOutData)
    {
        if(null == pInData || null == pOutData)
        {
            return 238;
        }
        if(KeyIndex > PED_MINDEX_MAX )
        {
            return 1;
        }
        if((Mode != 0) && (Mode != 1) && (Mode != 2) && (Mode != 3) )
        {
            return 2;
        }
        if (pInData.length > 2048)
        {
            return 255;
        }
        PosByteArray  edata = new PosByteArray();

        int ret = securityManager.PedCalDes(KeyIndex+1, Mode, pInData, edata);

        // pOutData must hold edata.len bytes; data is copied whenever the manager returns any,
        // even on failure.
        if(edata.len!=0){
            ByteUtils.memcpy(pOutData, 0, edata.buffer, 0, edata.len);
        }

        if(ret != PED_RET_OK){
            return ret;
        }
        return PED_RET_OK;
    }

    /**
     * 1 after PedSelectPlace_Api("PUBLIC"), 0 after any other place. PEDWriteMKey_Api reads it
     * first on every call.
     */
    public static int g_PublicKeyFlag = 0;

    /**
     * Key type codes placed in srcKeyType/dstKeyType of PedKeyInfo.
     */
    public static final int PED_TLK = 1;
    public static final int PED_TMK = 2;
    public static final int PED_TPK = 3;
    public static final int PED_TAK = 4;
    public static final int PED_TDK = 5;
    public static final int PED_TEK = 6;
    public static final int PED_TTK = 9;

    /**
     * The remaining codes are compared with PosSecurityManager results; methods here usually
     * translate them into small status codes.
     */
    private static final int PED_RET_OK                     =   0;
    public static final int PED_RET_ERROR                  =   65215;

    public static final int PED_RET_ERR_NEWPWD         =    65183;
    public static final int PED_RET_ERR_PWD             =    65184;
    public static final int PED_RET_ERR_PWDOVERRUN     =    65182;
    public static final int PED_RET_ERR_REQ_SSA        =    65181;
    public static final int PED_RET_ERR_STATE          =    65185;
    public static final int PED_RET_ERR_ALG_ERR        =    65186;
    public static final int PED_RET_ERR_CRC_ERR        =    65187;
    public static final int PED_RET_ERR_MAC_ERR        =    65188;
    public static final int PED_RET_ERR_PIN_BYPASS_BYFUNKEY   =  65189;
    public static final int PED_RET_ERR_KCV_MODE_ERR             	=    65191;
    public static final int PED_RET_ERR_DUKPT_NO_KCV             	=    65190;
    public static final int PED_RET_ERR_DUKPT_NEED_INC_KSN          =    65192;
    public static final int PED_RET_ERR_NO_FREE_FLASH               =    65193;
    public static final int PED_RET_ERR_MSR_STATUS_INVALID          =      65194;
    public static final int PED_RET_ERR_TRK_VERIFY_FAIL             =    65195;
    public static final int PED_RET_ERR_LOAD_TRK_FAIL               =    65196;
    public static final int PED_RET_ERR_INPUT_CLEAR                 =     65197;
    public static final int PED_RET_ERR_KEY_INDEX_NOT_SELE          =    65198;
    public static final int PED_RET_ERR_KEY_VALUE_EXIST             =    65200;
    public static final int PED_RET_ERR_KEY_VALUE_INVALID           =      65201;
    public static final int PED_RET_ERR_UART_PARAM_INVALID          =    65199;

    public static final int PED_RET_ERR_ICC_CMD_ERR    =     65202;
    public static final int PED_RET_ERR_PED_DATA_RW_FAIL   =    65203;
    public static final int PED_RET_ERR_KCV_ODD_CHECK_FAIL =    65204;

    public static final int PED_RET_ERR_DOWNLOAD_INACTIVE          =  65205;
    public static final int PED_RET_ERR_NO_UAPUK               =          65207;
    public static final int PED_RET_ERR_COMM_ERR               =          65208;
    public static final int PED_RET_ERR_UNSPT_CMD              =          65209;
    public static final int PED_RET_ERR_SRCKEY_TYPE_ERR            =  65210;
    public static final int PED_RET_ERR_KCV_CHECK_FAIL             =  65211;
    public static final int PED_RET_ERR_DUKPT_OVERFLOW             =  65212;
    public static final int PED_RET_ERR_NEED_ADMIN                 =  65213;
    public static final int PED_RET_ERR_NOMORE_BUF                 =  65214;
    public static final int PED_RET_ERR_ADMIN_ERR                  =  65206;
    public static final int PED_RET_ERR_TAMPERED                   =  65216;
    public static final int PED_RET_ERR_PARAM_PTR_NULL             =  65217;
    public static final int PED_RET_ERR_GROUP_IDX_ERR              =  65218;
    public static final int PED_RET_ERR_ICC_NO_INIT                =  65219;
    public static final int PED_RET_ERR_NO_ICC                     =  65220;
    public static final int PED_RET_ERR_INPUT_TIMEOUT              =  65221;
    public static final int PED_RET_ERR_KEY_LEN_ERR                =  65222;
    public static final int PED_RET_ERR_SRCKEY_IDX_ERR             =  65223;
    public static final int PED_RET_ERR_DSTKEY_IDX_ERR             =  65224;
    public static final int PED_RET_ERR_EXPLEN_ERR                 =  65225;
    public static final int    PED_RET_ERR_NO_RIGHT_USE                 =  65227;
    public static final int PED_RET_ERR_CHECK_MODE_ERR             =  65228;
    public static final int PED_RET_ERR_WAIT_INTERVAL              =  65229;

    public static final int PED_RET_ERR_INPUT_CANCEL               =  65230;
    public static final int PED_RET_ERR_KEY_TYPE_ERR               =  65226;

    public static final int PED_RET_ERR_NO_PIN_INPUT               =  65231;
    public static final int PED_RET_ERR_CHECK_KEY_FAIL             =  65232;
    public static final int PED_RET_ERR_DERIVE_ERR                 =  65233;
    public static final int PED_RET_ERR_KEYIDX_ERR                 =  65234;
    public static final int PED_RET_ERR_NO_KEY                     =  65235;
    public static final int PED_RET_ERR_KEY_KCV_TAB_NULL          =  65136;
    public static final int PED_RET_ERR_PED_CFG_RW_FAIL           =  65135;


    /**
     * Returns 2 when KeyTools gives no key string and 1 when the serial cannot be read. On success
     * it writes "00001404" followed by the trimmed serial into TuSn and returns 0.
     */
    public static int GetTuSn_Api(byte[] TuSn)
    {
        byte[] Buf = new byte[64];
        byte[] SnBuf = new byte[20];

        String keystring = KeyTools.GetKeyString(1, 16);
        if( keystring==null || "".equals(keystring))
        {
            return 2 ;
        }

        int len;

        if( PEDReadPinPadSn_Api(Buf)==PED_RET_OK)
        {
            // the first two bytes hold the serial number length as ASCII digits
            len = (int) MathsApi.AscToLong_Api(Buf, 2);
            ByteUtils.memcpy(SnBuf, 0, Buf, 2, len);
            // trim removes the unused zero bytes left in SnBuf, since a Java string keeps NUL
            // characters and trim strips characters at or below space.
            String strTu = "00001404" + (new String(SnBuf).trim());
            ByteUtils.memcpy(TuSn,strTu);
            return 0;
        }
        return  1 ;
    }

    /**
     * Writes a two-digit ASCII length followed by the serial characters into buf, which needs room
     * for len+2 bytes. Returns 0 on success, 1 for a null or empty value, and -2 if any exception
     * occurs.
     */
    public static int PEDReadPinPadSn_Api(byte[] buf)
    {
        try{
            String snInfo = PosAccessoryManager.getDefault().getVersion(8);
            if( snInfo!=null && !"".equals(snInfo))
            {
                // keep only the last 11 characters
                if( snInfo.length() > 11 )
                {
                    snInfo= snInfo.substring( snInfo.length()-11,snInfo.length());
                }
                int len = snInfo.length();
                // Example: a 9-character serial gives bytes '0' and '9'. Truncation to 11
                // characters keeps the value within two digits.
                buf[0] = (byte) ((len/10)+0x30);
                buf[1] = (byte) ((len%10)+0x30);
                ByteUtils.memcpy(buf,2,snInfo,0,len);
                return PED_RET_OK;
            }
            return  1;
        }
        catch ( Exception e ){
            return -2;
        }
    }
    /**
     * KeyType 2 writes a 16-byte working key of type 131 into destination 31 under master index
     * Index, so the check itself stores a key and resets wkeyType. KeyTypes 3–6 MAC one byte with
     * algorithm 3. For any other KeyType nothing runs and iRet stays 0, so true is returned.
     */
    public static boolean isKeyExist( int KeyType, int Index )
    {
        int iFlag = 1 ;
        int iRet = 0;
        byte[] PinInput = "1111111111111111".getBytes();

        // a key is taken as present when a test operation with it succeeds
        if( KeyType == 2 )
        {
            iRet = PEDWriteWKey_Api ( Index , 31, 131, PinInput);
        }
        else if( KeyType == 3 || KeyType == 4 || KeyType == 5 || KeyType == 6 )
        {
            byte[] Mac = new byte[16];
            iRet = PEDMac_Api(Index,3,PinInput,1,Mac,1);
        }


        if( iRet == PED_RET_OK )
            iFlag = 0 ;
        return iFlag == 0;

    }
    /**
     * Only an exact "PUBLIC" sets the public flag; "PRIVATE" and every other string clear it. A
     * null place returns 238 and leaves the flag unchanged.
     */
    public static int PedSelectPlace_Api(String PlaceID)
    {
        if(PlaceID==null)
        {
            return 238;
        }
        if( PlaceID.equals(PEDPLACE_PUBLIC) )
        {
            g_PublicKeyFlag = 1;
        }
        else
        {
            g_PublicKeyFlag = 0;
        }

        return PED_RET_OK;
    }
    /**
     * Returns the manager's erase result without mapping it.
     */
    public static int PedErase() {
        return securityManager.PedErase();
    }


    /**
     * Face 2 loads into slot 64 with destination index 32; any other face uses slot 63 with
     * destination index 0. Returns 0 when loadSnKey succeeds and 1 when it fails.
     */
    static private int PEDWriteSnKey_Api(String sn, int face)
    {
        int iRet;
        int index;
        SnKeyTools keytools = new SnKeyTools();

        int dstkeyindex = 0;
        if( face == 2 )
        {
            index = 64;
            dstkeyindex = 32;
        }
        else
        {
            index = 63;
        }

        boolean ret = keytools.loadSnKey( sn, index, dstkeyindex);
        if( ret == true )
        {
            iRet = PED_RET_OK;
        }
        else
        {
            iRet = 1;
        }

        return iRet;
    }
    /**
     * Example: "KEY123456" gives key id "KEY" and data "123456". Face 2 selects slot 64 and other
     * faces slot 63. A string shorter than 6 characters makes substring throw, which is caught
     * here.
     */
    static private String PEDSnMacOnly_Api(String sn, int face)
    {
        String lpMC8 = null;
        int index = 63;
        try {
            if (face == 2) {
                index = 64;
            }
            SnKeyTools keytools = new SnKeyTools();

            // the last six characters are the data, the rest is the key id
            int len = sn.length();
            String keyid = sn.substring(0, len - 6);
            String indata = sn.substring(len - 6, len);
            lpMC8 = keytools.getEncryptedUniqueCode(keyid, indata, index);
        } catch (Exception e) {
            // failure is reported as null
        }
        return lpMC8;
    }

    /**
     * Returns 2 when KeyTools gives no key string. Otherwise it builds a string from the first
     * datalen bytes of DeviceSn, copies the resulting code into MesgData and returns 0, or returns
     * 1 when no code is produced.
     */
    public static int PEDSnMacOnly_Api(byte[] DeviceSn,int datalen, byte[] MesgData, int face){
        String ms = KeyTools.GetKeyString(1, 16);
        if( ms == null || "".equals(ms))
        {
            return 2 ;
        }
        String ssn = PEDSnMacOnly_Api(new String(ByteUtils.subBytes(DeviceSn,0,datalen)),face);

        if( ssn != null  )
        {
            ByteUtils.memcpy(MesgData,ssn);
            return PED_RET_OK;
        }
        else{
            return 1;
        }

    }

    public static int PEDSavePinPadSn_Api(byte[] pinSn)
    {
        return PED_RET_OK;
    }

}
