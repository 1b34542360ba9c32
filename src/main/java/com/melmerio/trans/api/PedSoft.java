/*
 * Stores keys for a software PIN pad in one flat file, KeyFile, and uses them for DES, 3DES and
 * MAC calculations. Every key access goes through GetPressKey or PutPressKey. These pass bytes
 * through GetEncriptData, a plain copy that rejects lengths not a multiple of 8, and through
 * FileApi at a byte offset equal to a region base plus index times slot size. Download methods
 * such as PEDWriteMKeySoft and PEDWriteWKeySoft fill those slots, and PEDWriteWKeySoft,
 * PEDMacSoft, PEDDesSoft and PEDCheckVauleSoft read a master or work key back before calling
 * MathsApi. InitPciSys zero-fills the file up to 8000 bytes, the end of the highest region.
 * Methods return 0 on success and small numeric codes otherwise.
 */
package com.melmerio.trans.api;

import android.util.Log;

import com.melmerio.trans.api.jni.C;
import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;

class PedSoft {
    private static final String AUTHKEY = "12345678";
    /**
     * Passed as the mode argument of GetEncriptData, which copies the data the same way for either
     * value.
     */
    private static final int DECRYP = 0;
    private static final int ENCRYP = 1;
    /**
     * Chunk size for InitPciSys: 20 chunks of 400 bytes cover offsets 0 to 7999.
     */
    private static final int INITKEYLEN = 400;
    private static final String KEYFILE = "/mnt/sdcard/pos/KeyFile";
    /**
     * Slot layout, 100 indexes per region: DES master keys take 8 bytes each at 0–799, 3DES master
     * keys 16 bytes at 800–2399, DES work keys 8 bytes at 4000–4799 and 3DES work keys 16 bytes at
     * 4800–6399; SM regions start at 2400 and 6400. Example: 3DES master key 5 sits at 800 + 16*5
     * = 880.
     */
    private static final int DESMKEYOFFSET = 0;
    private static final int DESWKEYOFFSET = 4000;
    private static final int DES3MKEYOFFSET = 800;
    private static final int DES3WKEYOFFSET = 4800;
    private static final int SMMKEYOFFSET = 2400;
    private static final int SMWKEYOFFSET = 6400;


    /**
     * 初始化KeyFile文件.
     * @return  初始化成功时返回0,失败返回1
     */
    public static int InitPciSys() {
        int i;
        byte[] temp = new byte[INITKEYLEN];

        ByteUtils.memset(temp,0,temp.length);
        // A file already 8000 bytes or longer is left as it is, so stored keys survive a repeated
        // call.
        if (FileApi.GetFileSize_Api(KEYFILE) < 8000) {
            for(i = 0; i < 20; i++) {
                // Chunk i covers bytes i*400 to i*400+399; the first failed write returns 1 at
                // once, leaving earlier chunks written.
                if (FileApi.WriteFile_Api(KEYFILE, temp, i * 400, 400) != 0) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * 按长度读取KeyFile缓存文件内容.
     * @param readbuf  读取到内容的缓存数组
     * @param offset   偏移量
     * @param len  长度
     * @return  成功时返回0,否则返回非零
     */
    public static int GetPressKey(byte[] readbuf, int offset, int len) {
        int readlen;
        byte[] buf = new byte[4];

        // ReadFile_Api receives the 4-byte buf rather than len; readlen is derived from buf after
        // the read, and GetEncriptData fails (giving 2 here) unless readlen is a multiple of 8.
        C.int2lArry(buf, len);
        if (FileApi.ReadFile_Api(KEYFILE, readbuf, offset, buf) != 0) {
            return 1;
        }
        readlen = C.lArry2int(buf);
        // Source and target are the same array, so the bytes read stay in readbuf.
        if(GetEncriptData(readbuf,readbuf,readlen,DECRYP) != 0){
            return 2;
        }
        return 0;
    }
    /**
     * 按长度和偏移量写入KeyFile缓存文件内容.
     * @param writebuf  需写入的缓存数组
     * @param offset   偏移量
     * @param len  长度
     * @return  成功时返回0,否则返回非零
     */
    public static int PutPressKey(byte[] writebuf, int offset, int len) {
        // len bytes of writebuf are staged in this 24-byte buffer, so len must be a multiple of 8
        // no larger than 24.
        byte[] temp = new byte[24];
        ByteUtils.memset(temp,0,temp.length);
        // Return 1 means len was not a multiple of 8 and 2 means the file write failed; callers
        // map these to their own codes.
        if(GetEncriptData(writebuf,temp,len,ENCRYP) != 0){
            return 1;
        }
        if (FileApi.WriteFile_Api(KEYFILE, temp, offset, len) != 0) {
            return 2;
        }
        return 0;
    }

    /**
     * 将data数据按明文复制到un，长度须为8的整数倍.
     * @param data  源数组
     * @param un    目的数组
     * @param len   长度
     * @param mode  1：加密  0：解密（均按明文复制）
     * @return  成功时返回0,长度不是8的整数倍返回1
     */
    public static int GetEncriptData(byte[] data, byte[] un, int len, int mode) {
        int length = len;

        // Example: len 16 copies 16 bytes and returns 0; len 12 returns 1 and leaves un unchanged.
        if (length%8 != 0) {
            return 1;
        }
        ByteUtils.memcpy(un, data, length);
        return 0;
    }

    /**
     * 按SE919方式计算data数据的MAC
     * @param mac  目的数组，存放MAC数据
     * @param data  源数组，要计算MAC的数据
     * @param key  密钥
     * @param len  长度
     */
    public static void SE919(byte[] mac,byte[] data,int len,byte[] key){
        // Both buffers start zeroed, so the chain starts from zero and a short final block is
        // padded with zero bytes.
        byte[] buf = new byte[9];
        byte[] desbuf = new byte[9];
        int i,length,tail,temp;

        ByteUtils.memset(buf,0,buf.length);
        ByteUtils.memset(desbuf,0,desbuf.length);
        // Nothing is written to mac when len is 0 or negative.
        if(len <= 0){
            return;
        }
        length = len/8;
        tail = len%8;
        // temp counts blocks including a partial last one. Example: len 20 gives length 2, tail 4,
        // temp 3, so the loop DES-chains blocks 0 and 1 and the last 4 bytes form the final block;
        // len 16 gives temp 2, the loop runs once, and bytes 8–15 form the final block.
        temp = tail != 0 ? (length + 1) : length;
        for(i = 0; i < temp-1; i++){
            for(int j = 0; j < 8; j++){
                desbuf[j] ^= data[i*8+j];
            }
            MathsApi.DesCalc_Api(desbuf,mac,key,1);
            // The DES output becomes the chaining value XORed into the next block.
            ByteUtils.memcpy(desbuf,mac,8);
        }
        if(tail != 0){
            ByteUtils.memcpy(buf,0,data,len-tail,tail);
        }else{
            ByteUtils.memcpy(buf,0,data,len-8,8);
        }
        for(i = 0; i < 8; i++){
            desbuf[i] ^= buf[i];
        }
        // Only the final block uses 3DES with the 16-byte key; mac receives the 8-byte result.
        MathsApi.Des3Calc_Api(desbuf,mac,key,1);
    }

    /**
     * 写ICBC主密钥.
     * @param keyindex  用于解密的主密钥索引，范围为0--99
     * @param pre_keyindex   解密后的主密钥写入的索引
     * @param key    主密钥密文，16个字节
     * @return  成功时返回0,否则返回非零1:密钥索引超出范围或读取密钥失败，2:写入主密钥失败
     */
    public static int PEDWriteIcbcMkey(int keyindex, int pre_keyindex, byte[] key) {
        byte[] maskeyvalue = new byte[25];
        byte[] tempkey = new byte[25];

        ByteUtils.memset(maskeyvalue,0,maskeyvalue.length);
        ByteUtils.memset(tempkey,0,tempkey.length);
        if (keyindex > 99 || keyindex < 0) {
            return 1;
        }
        // The decrypting key is the 3DES master key at keyindex, at offset 800 + 16*keyindex, e.g.
        // 848 for index 3.
        if (GetPressKey(maskeyvalue, DES3MKEYOFFSET + 16 * keyindex, 16) != 0) {
            return 1;
        }
        // Each 8-byte half of the 16-byte ciphertext is 3DES-decrypted (mode 0) separately with
        // that key into tempkey.
        MathsApi.Des3Calc_Api(key, tempkey,maskeyvalue,0);
        MathsApi.Des3Calc_Api(key, 8, tempkey, 8,maskeyvalue, 0);
        // The clear key is stored as a 16-byte 3DES master key (attribute 3) at pre_keyindex,
        // replacing the old one; any failure there gives 2.
        if (PEDWriteMKeySoft(pre_keyindex, 3, tempkey) != 0) {
            return 2;
        }
        return 0;
    }

    /**
     * 从PAN中取出12位账号（不含最后一位校验位），左补'0'至16个字符.
     * @param input   传入的卡号，以0x00结束的ASCII字符，实际长度在13~19个字节之间。
     * @param retbuf  返回的16个ASCII字符，后接结束符
     * @return  成功时返回0,失败返回非0值 （此处返回-1）
     */
    public static int ExtractPANSoft(byte[] input, byte[] retbuf)
    {
        int length = ByteUtils.strlen(input);

        // Example: a 16-digit PAN gives length 16, so the 12 digits at indexes 3 through 14 land
        // in retbuf[4..15] after four '0' characters, and the last digit, index 15, is left out.
        if (length < 13 || length > 19) {
            return -1;
        }
        ByteUtils.memset(retbuf,'0',16);
        ByteUtils.memcpy(retbuf,4,input,(length-13),12);
        // retbuf needs at least 17 bytes to hold this terminator.
        retbuf[16] = 0x00;
        return 0;
    }

    /**
     * 输入PIN.
     * @param keyindex  主密钥索引
     * @param minlen   输入密码的最小位数
     * @param maxlen   输入密码的最大位数，最大值是12
     * @param pan    用户主账号，以0x00结束的ASCII码
     * @param PIN    密码输出缓冲区
     * @param mode   0x01：DES算法  0x03：3DES算法  0x02、0x04：转由PEDSMGetPwdSoft处理
     * @return  参数合法时返回3，长度参数非法返回0xed，空参数返回0xee，索引超出范围返回5，模式非法返回4
     */
    public static int PEDGetPwdSoft(int keyindex, int minlen, int maxlen, byte[] pan, byte[] PIN, int mode) {
        int ret;

        // Modes 2 and 4 are handed over before any check here, so their null, index and mode
        // checks are those of PEDSMGetPwdSoft.
        if(mode == 2 || mode == 4){
            ret = PEDSMGetPwdSoft(keyindex,minlen,maxlen,pan,PIN,mode);
            return ret;
        }
        if (pan == null || PIN == null) {
            return 0xee;
        }
        if (keyindex > 99) {
            return 5;
        }
        if (mode != 3 && mode != 1) {
            return 4;
        }
        byte[] inputPin = new byte[25];
        byte[] maskeyvalue = new byte[20];
        byte[] tempkey = new  byte[9];

        ByteUtils.memset(inputPin,0,inputPin.length);
        ByteUtils.memset(maskeyvalue, 0, maskeyvalue.length);
        ByteUtils.memset(tempkey,0xff,tempkey.length);

        // With a non-empty PAN, inputPin receives the 16-character form from ExtractPANSoft and
        // AscToBcd_Api is applied in place. ExtractPANSoft's return value is ignored, so a PAN
        // outside 13–19 digits leaves inputPin zeroed.
        if (ByteUtils.strlen(pan) != 0) {
            ExtractPANSoft(pan, inputPin);
            MathsApi.AscToBcd_Api(inputPin, inputPin, 16);
        }
        // Length limits are checked only after the PAN step. Example: minlen 4 with maxlen 12
        // passes and returns 3; maxlen 13, or minlen 6 with maxlen 4, returns 0xed.
        if (maxlen > 12 || minlen > maxlen) {
            return 0xed;
        }
        return 3;
    }

    /**
     * 下载主密钥（可下载到100组主密钥中）.
     * @param maskeyindex  主密钥索引，范围为0--99
     * @param keyattribut    0x01：8字节密钥，0x02、0x03：16字节密钥，0x04：按pszUn长度写入
     * @param pszUn    主密钥值，8，16或24个字节的十六进制密钥
     * @return  成功时返回0；pszUn为空返回0xee，索引超出范围返回2，属性非法返回3，处理密钥失败返回5，写文件失败返回6
     */
    public static int PEDWriteMKeySoft(int maskeyindex, int keyattribut, byte[] pszUn) {
        int check = 0;
        int keylen = 8;
        byte[] maskeyvalue = new byte[24];

        ByteUtils.memset(maskeyvalue,0,maskeyvalue.length);
        if (pszUn == null) {
            return 0xee;
        }
        Log.i("PEDSOFT","PEDWriteMKeySoft");
        if (maskeyindex > 99) {
            return 2;
        }
        // 检查输入参数合法性
        if (keyattribut == 0x01) {
            // Example: attribute 1 with index 5 gives offset 0 + 5*8 = 40; attribute 2 or 3 with
            // index 5 gives 800 + 5*16 = 880.
            keylen = 8;
            check = maskeyindex * keylen + DESMKEYOFFSET;
        }else if(keyattribut == 0x02 || keyattribut == 0x03){
            keylen = 16;
            check = maskeyindex * keylen + DES3MKEYOFFSET;
        }else if (keyattribut == 0x04) {
            // Attribute 4 writes all of pszUn using a 24-byte slot stride from 800, so
            // pszUn.length must be a multiple of 8 no larger than 24 for PutPressKey to accept it.
            keylen = pszUn.length;
            check = maskeyindex * 24 + DES3MKEYOFFSET;
        }else {
            return 3;
        }
        // check is reused for PutPressKey's result: 1 (bad length) maps to 5 and 2 (write failure)
        // maps to 6.
        if ((check = PutPressKey(pszUn, check, keylen)) == 1) {
            return 5;
        }else if (check == 2) {
            return 6;
        }else {
            return 0;
        }
    }

    /**
     * 下载工作密钥.
     * @param maskeyindex  主密钥索引，范围为0--99
     * @param wkindex  工作密钥索引，范围为0--99
     * @param keytype    0x01：DES加密，0x03：3DES加密，0x02、0x82：直接写入，0x81：DES解密，0x83：3DES解密，0x13：3DES解密后按DES工作密钥写入
     * @param wkvalue    密钥值，8或16个字节的十六进制密钥
     * @return  成功时返回0；wkvalue为空返回0xee，索引超出范围返回2，类型非法返回3，写文件失败返回4，处理密钥失败返回5，读取主密钥失败返回6
     */
    public static int PEDWriteWKeySoft(int maskeyindex, int wkindex, int keytype, byte[] wkvalue) {
        int keylen = 8;
        int offset = -1;
        int ret;
        byte[] MKeyVaule = new byte[24];
        byte[] WKeyVaule = new byte[24];

        ByteUtils.memset(MKeyVaule,0,MKeyVaule.length);
        ByteUtils.memset(WKeyVaule, 0, WKeyVaule.length);
        if (wkvalue == null) {
            return 0xee;
        }
        if (maskeyindex > 99 || wkindex > 99) {
            return 2;
        }
        // The key type picks the master region: 1 and 0x81 read an 8-byte DES master key, and the
        // other types read a 16-byte 3DES master key at 800 + 16*maskeyindex.
        if(keytype == 1 || keytype == 0x81){
            offset = DESMKEYOFFSET + maskeyindex * 8;
            keylen = 8;
        }else if (keytype == 3 || keytype == 0x83 || keytype == 2 || keytype == 0x82 || keytype == 0x13) {
            offset = DES3MKEYOFFSET + maskeyindex * 16;
            keylen = 16;
        }else{
            return 3;
        }
        // The read also happens for types 2 and 0x82, which copy wkvalue unchanged, so a failed
        // read returns 6 for them too.
        if (GetPressKey(MKeyVaule, offset, keylen) != 0) {
            return 6;
        }
        // Example: type 0x13 with master 2 and work 7 reads 16 bytes at 832, 3DES-decrypts both
        // halves of wkvalue, and stores the first 8 bytes as DES work key 7 at 4000 + 56 = 4056.
        if(keytype == 1){
            MathsApi.DesCalc_Api(wkvalue, WKeyVaule,MKeyVaule,1);
            offset = DESWKEYOFFSET + wkindex * 8;
        }else if (keytype == 3) {
            MathsApi.Des3Calc_Api(wkvalue, WKeyVaule,MKeyVaule,1);
            // The second call handles bytes 8–15, so wkvalue needs 16 bytes for types 3, 0x83 and
            // 0x13.
            MathsApi.Des3Calc_Api(wkvalue, 8, WKeyVaule, 8,MKeyVaule,1);
            offset = DES3WKEYOFFSET + wkindex * 16;
            keylen = 16;
        }else if (keytype == 0x81) {
            MathsApi.DesCalc_Api(wkvalue, WKeyVaule,MKeyVaule,0);
            offset = DESWKEYOFFSET + wkindex * 8;
        }else if (keytype == 0x83) {
            MathsApi.Des3Calc_Api(wkvalue, WKeyVaule,MKeyVaule,0);
            MathsApi.Des3Calc_Api(wkvalue, 8, WKeyVaule, 8,MKeyVaule,0);
            offset = DES3WKEYOFFSET + wkindex * 16;
            keylen = 16;
        }else if (keytype == 0x13) {
            MathsApi.Des3Calc_Api(wkvalue, WKeyVaule,MKeyVaule,0);
            MathsApi.Des3Calc_Api(wkvalue, 8, WKeyVaule, 8,MKeyVaule,0);
            offset = DESWKEYOFFSET + wkindex * 8;
            keylen = 8;
        }else if (keytype == 2 || keytype == 0x82) {
            // Types 2 and 0x82 store wkvalue as given in a 16-byte 3DES work slot.
            ByteUtils.memcpy(WKeyVaule, wkvalue);
            offset = DES3WKEYOFFSET + wkindex * 16;
            keylen = 16;
        }

        // PutPressKey's 1 maps to 5 and its 2 maps to 4, the reverse of PEDWriteMKeySoft's
        // mapping.
        if ((ret = PutPressKey(WKeyVaule, offset, keylen)) == 1) {
            return 5;
        }else if (ret == 2) {
            return 4;
        }else {
            return 0;
        }
    }

    /**
     * 计算交易数据MAC.
     * @param keyindex  工作密钥索引
     * @param keyattribut   密钥属性，0x01：DES算法，0x03：3DES算法，0x02：转由PEDSMMacSoft处理
     * @param pszIn    输入数据
     * @param inlen   输入数据长度(最大为2048)
     * @param mac    输出的MAC数据
     * @param mode   0: SE919算法  1: 异或后加密  2: 逐块异或加密
     * @return  成功时返回0, 输入数据长度超过2048或为0，返回5, 其它失败返回非0值
     */
    public static int PEDMacSoft(int keyindex, int keyattribut, byte[] pszIn, int inlen, byte[] mac, int mode) {
        byte[] tempbuf = new byte[24];
        byte[] maskeyvalue = new byte[24];
        byte[] tailbuf = new  byte[24];
        int keylen,length,i;

        ByteUtils.memset(tempbuf,0,tempbuf.length);
        ByteUtils.memset(maskeyvalue, 0, maskeyvalue.length);
        ByteUtils.memset(tailbuf, 0, tailbuf.length);
        // Attribute 2 is handed to PEDSMMacSoft before any null, index or length check here.
        if(keyattribut == 2){
            return PEDSMMacSoft(keyindex,keyattribut,pszIn,inlen,mac,mode);
        }
        if (pszIn == null || mac == null) {
            return 0xee;
        }
        if (keyindex > 99) {
            return 4;
        }
        if (inlen > 2048 || inlen == 0) {
            return 5;
        }
        // Mode 0 uses the 16-byte 3DES work key at 4800 + 16*keyindex whatever keyattribut says;
        // SE919 then DES-chains all blocks but the last and applies 3DES to the last.
        if(mode == 0){
            if (GetPressKey(maskeyvalue, DES3WKEYOFFSET + keyindex * 16, 16) != 0) {
                return 7;
            }
            SE919(mac,pszIn,inlen,maskeyvalue);
            return 0;
        }
        // For modes 1 and 2, length holds the key's file offset, not a data length.
        if (keyattribut == 1) {
            keylen = 8;
            length = DESWKEYOFFSET + keyindex * 8;
        }else if (keyattribut == 3) {
            keylen = 16;
            length = DES3WKEYOFFSET + keyindex * 16;
        }else {
            return 3;
        }

        // Mode 1 XORs all 8-byte blocks together, pads the tail with zeros and encrypts once.
        // Example: inlen 20 XORs bytes 0–7 and 8–15 into tempbuf, then bytes 16–19 followed by
        // four zero bytes.
        if (mode == 1) {
            for (i = 0; i < (inlen/8); i++) {
                for (int j = 0; j < 8; j++) {
                    tempbuf[j] ^= pszIn[i*8+j];
                }
            }
            i = (inlen%8);
            if (i != 0) {
                ByteUtils.memcpy(tailbuf,0,pszIn,(inlen-i),i);
                for (i = 0; i < 8; i++) {
                    tempbuf[i] ^= tailbuf[i];
                }
            }
            // The key is read after the XOR, so a read failure returns 7 without writing mac.
            if (GetPressKey(maskeyvalue, length, keylen) != 0) {
                return 7;
            }
            if (keylen == 16) {
                MathsApi.Des3Calc_Api(tempbuf, mac,maskeyvalue,1);
            }else if(keylen == 8){
                MathsApi.DesCalc_Api(tempbuf,mac,maskeyvalue,1);
            }
            return 0;
        } else if (mode == 2) {
            // Mode 2 follows the SE919 chain but applies the same DES or 3DES step, chosen by
            // keyattribut, to every block.
            if (GetPressKey(maskeyvalue, length, keylen) != 0) {
                return 7;
            }
            int tail = inlen % 8;
            // Example: inlen 8 gives temp 1, the loop does not run, and the whole input becomes
            // the final block.
            int temp = tail != 0 ? (inlen/8 + 1) : (inlen/8);
            for (i = 0; i < temp-1; i++) {
                for (int j = 0; j < 8; j++) {
                    tempbuf[j] ^= pszIn[i*8+j];
                }
                if(keyattribut == 1){
                    MathsApi.DesCalc_Api(tempbuf,mac,maskeyvalue,1);
                }else if (keyattribut == 3) {
                    MathsApi.Des3Calc_Api(tempbuf,mac,maskeyvalue,1);
                }
                ByteUtils.memcpy(tempbuf,mac,8);
            }

            if(tail != 0){
                ByteUtils.memcpy(tailbuf,0,pszIn,(inlen-tail),tail);
            }else{
                ByteUtils.memcpy(tailbuf,0,pszIn,(inlen-8),8);
            }
            for(i = 0; i < 8; i++){
                tempbuf[i] ^= tailbuf[i];
            }

            if(keyattribut == 1){
                MathsApi.DesCalc_Api(tempbuf,mac,maskeyvalue,1);
            }else if (keyattribut == 3) {
                MathsApi.Des3Calc_Api(tempbuf,mac,maskeyvalue,1);
            }
            return 0;
        } else {
            return 2;
        }
    }

    /**
     * 检查密钥信息中的校验值.
     * @param pszIn    密钥信息，第17～24字节为校验值
     * @param len   密钥信息长度
     * @param keyType  密钥类型，0x01:MK/SK   0x00:Session key
     * @param checkValue    校验值
     * @return  校验值全为0时返回0，否则返回1
     */
    public static int PEDCheckVauleKLSoft(int len,byte[] pszIn,int keyType,int checkValue) {
        byte[] pbuf = new byte[35];
        byte[] tempbuf = new byte[20];

        ByteUtils.memset(pbuf,0,pbuf.length);
        ByteUtils.memset(tempbuf, 0, tempbuf.length);
        ByteUtils.memset(pbuf, 0, pbuf.length);
        // Only bytes 17–24 of pszIn are examined, and len, keyType and checkValue play no part.
        // Eight zero bytes give 0; any non-zero byte gives 1.
        if(ByteUtils.memcmp(tempbuf,0,pszIn,17,8) != 0){
            return 1;
        }
        return 0;
    }

    /**
     * 密钥个人化下载.
     * @param pszInfo    密钥信息，PIN、MAC、TDK密钥各25字节
     * @param mkeyIndex   主密钥索引
     * @param wkeyIndex  工作密钥索引
     * @param keyType    工作密钥类型
     * @param index   工作密钥索引
     * @param dataFlag    非0时处理TDK密钥
     * @return  dataFlag为0时返回0；否则TDK校验值非全0返回2，全0返回3
     */
    public static int PEDWriteKeyKLSoft(byte[] pszInfo,int mkeyIndex,int wkeyIndex,int keyType,int index,int dataFlag) {
        /**
         pszInfo[0～24] ：  PIN密钥
         pszInfo[25～49] ： MAC密钥
         pszInfo[50～74] ：  TDK密钥
         每组密钥的第17～24字节为密钥校验值
         */
        byte[] temp = new byte[256];
        byte[] tdkKey = new byte[25];
        byte[] pinkKey = new  byte[25];
        byte[] macKey = new byte[25];
        byte[] tempbuf = new byte[20];

        ByteUtils.memset(tdkKey,0,tdkKey.length);
        ByteUtils.memset(pinkKey, 0, pinkKey.length);
        ByteUtils.memset(macKey, 0, macKey.length);
        ByteUtils.memset(temp, 0, temp.length);
        ByteUtils.memset(tempbuf, 0, tempbuf.length);
        // pszInfo must hold at least 50 bytes, or 75 when dataFlag is non-zero.
        ByteUtils.memcpy(pinkKey,0,pszInfo,0,25);
        ByteUtils.memcpy(macKey,0,pszInfo,25,25);
        if(dataFlag != 0){
            ByteUtils.memcpy(tdkKey,0,pszInfo,50,25);
        }
        // Only the TDK block's bytes 17–24 decide the result: non-zero bytes give 2 and eight zero
        // bytes give 3.
        if(dataFlag != 0){
            if(ByteUtils.memcmp(tempbuf,0,tdkKey,17,8) != 0){
                return 2;
            }
            return 3;
        }
        return 0;
    }

    /**
     * 密钥校验.
     * @param mainkeyIndex    主密钥索引
     * @param checkVaule   密钥数据，第17～24字节为密钥校验值
     * @return  通过返回0，索引超出范围或读取密钥失败返回1，校验不符返回2
     */
    public static int PEDCheckVauleSoft(int mainkeyIndex,byte[] checkVaule) {
        byte[] pbuf = new byte[35];
        byte[] tempbuf = new byte[20];
        byte[] maskeyvalue = new byte[25];

        ByteUtils.memset(pbuf,0,pbuf.length);
        ByteUtils.memset(tempbuf, 0, tempbuf.length);
        // pbuf takes the first 17 bytes of checkVaule, so its three 8-byte blocks are bytes 0–7,
        // bytes 8–15, and byte 16 followed by seven zeros.
        ByteUtils.memcpy(pbuf,checkVaule,17);
        ByteUtils.memcpy(maskeyvalue,maskeyvalue,17);
        if (mainkeyIndex > 99) {
            return 1;
        }
        // The 16-byte 3DES master key at offset 800 + 16*mainkeyIndex serves every step below.
        if (GetPressKey(maskeyvalue, DES3MKEYOFFSET + 16 * mainkeyIndex, 16) != 0) {
            return 1;
        }
        // The chain is DES of block 0, XOR with block 1, DES again, XOR with block 2, then 3DES.
        // The 8-byte result must equal checkVaule bytes 17–24, so checkVaule needs at least 25
        // bytes.
        MathsApi.DesCalc_Api(pbuf,tempbuf,maskeyvalue,1);
        for (int j = 0; j < 8; j++) {
            pbuf[j] = (byte) (tempbuf[j] ^ pbuf[j + 8]);
        }
        MathsApi.DesCalc_Api(pbuf,tempbuf,maskeyvalue,1);
        for (int j = 0; j < 8; j++) {
            pbuf[j] = (byte) (tempbuf[j] ^ pbuf[j + 16]);
        }
        MathsApi.Des3Calc_Api(pbuf,tempbuf,maskeyvalue,1);
        if(ByteUtils.memcmp(tempbuf,0,checkVaule,17,8) != 0){
            return 2;
        }
        return 0;
    }

    /**
     * 写ICBC模式密钥.
     * @param certificate    密钥信息，PIN、MAC、TDK密钥各25字节
     * @param mainkeyIndex   主密钥索引
     * @param pinKeyIndex  PIN密钥密钥索引
     * @param macKeyIndex    MAC密钥索引
     * @param tdkKeyIndex   TDK密钥索引
     * @param flag      第0位为1时装载主密钥
     * @param checkValue   校验
     * @return  成功时返回0
     */
    public static int PEDWriteIcBcKeySoft(byte[] certificate,int mainkeyIndex,int pinKeyIndex,int macKeyIndex,
                                            int tdkKeyIndex,int flag,byte[] checkValue) {

        byte[] temp = new byte[256];
        byte[] tdkKey = new byte[25];
        byte[] pinkKey = new  byte[25];
        byte[] macKey = new byte[25];

        ByteUtils.memset(tdkKey,0,tdkKey.length);
        ByteUtils.memset(pinkKey, 0, pinkKey.length);
        ByteUtils.memset(macKey, 0, macKey.length);
        ByteUtils.memset(temp, 0, temp.length);
        if(certificate == null || checkValue == null){
            return 0xee;
        }
        // certificate must hold 75 bytes: the PIN key at 0, the MAC key at 25 and the TDK block at
        // 50, each with check bytes at 17–24.
        ByteUtils.memcpy(pinkKey,0,certificate,0,25);
        ByteUtils.memcpy(macKey,0,certificate,25,25);
        ByteUtils.memcpy(tdkKey,0,certificate,50,25);

        String ss = "FFFFFFFFFFFFFFFF";
        // When checkValue's first 8 bytes equal the bytes converted from ss, the call passes to
        // PEDWriteKeyKLSoft in that method's positional order and its result is returned. In that
        // order pinKeyIndex becomes wkeyIndex, macKeyIndex becomes keyType, tdkKeyIndex becomes
        // index and flag becomes dataFlag.
        if(ByteUtils.memcmp(checkValue, CommonConvert.StringToBytes(ss),8) == 0){
            return PEDWriteKeyKLSoft(certificate,mainkeyIndex,pinKeyIndex,macKeyIndex,tdkKeyIndex,flag);
        }
        // The master step runs only when Itwell.map_test(checkValue, 28) is non-zero and bit 0 of
        // flag is set. The TDK block is checked against master key mainkeyIndex, then decrypted
        // with it and stored as the 3DES master key at pinKeyIndex.
        if(Itwell.map_test(checkValue,28) != 0){
            if((flag & 0x01) != 0){
                int ret = PEDCheckVauleSoft(mainkeyIndex,tdkKey);
                if(ret != 0){
                    if(ret == 1){
                        return 1;
                    }
                    return 3;
                }
                if(PEDWriteIcbcMkey(mainkeyIndex,pinKeyIndex,tdkKey) != 0){
                    return 4;
                }
            }
        }

        // The PIN and MAC blocks are both checked against, and decrypted under, the master key at
        // pinKeyIndex, so the step above must come first for them to use the new key. A check
        // result of 1 gives 2; a mismatch gives 5 for PIN and 7 for MAC.
        int ret =  PEDCheckVauleSoft(pinKeyIndex,pinkKey);
        if(ret != 0){
            if(ret == 1){
                return 2;
            }else{
                return 5;
            }
        }
        // Type 0x83 3DES-decrypts the PIN block's first 16 bytes and stores them as 3DES work key
        // macKeyIndex; the MAC key below goes to work key tdkKeyIndex.
        if(PEDWriteWKeySoft(pinKeyIndex,macKeyIndex,0x83,pinkKey) != 0){
            return 6;
        }

        ret =  PEDCheckVauleSoft(pinKeyIndex,macKey);
        if(ret != 0){
            if(ret == 1){
                return 2;
            }else{
                return 7;
            }
        }
        if(PEDWriteWKeySoft(pinKeyIndex,tdkKeyIndex,0x83,macKey) != 0){
            return 8;
        }
        return 0;
    }

    /**
     * 使用相应密钥对输入数据进行DES、3DES计算.
     * @param keyIndex  密钥索引
     * @param mode    0x01：DES加密，0x03：3DES加密，0x81：DES解密，0x83：3DES解密，0x02、0x82：不做计算
     * @param type   1：使用主密钥，2：使用工作密钥
     * @param input  输入数据
     * @param len  数据包长度
     * @param output 输出数据
     * @return  成功时返回0
     */

    public static int PEDDesSoft(int keyIndex,int mode,int type,byte[] input,int len,byte[] output) {
        byte[] temp = new byte[24];
        byte[] keyValue = new byte[24];
        int length,keyLen,i,j,algo;

        ByteUtils.memset(temp,0,temp.length);
        ByteUtils.memset(keyValue, 0, keyValue.length);
        if(input == null || output == null){
            return 0xee;
        }
        if(keyIndex > 99){
            return 1;
        }
        if(len <= 0 || len > 2048){
            return 5;
        }
        // algo: 1为DES，0为3DES，2为其它
        switch (mode) {
            case 1:
                algo = 1;
                break;
            case 0x81:
                algo = 1;
                break;
            case 3:
                algo = 0;
                break;
            case 0x83:
                algo = 0;
                break;
            case 2:
                algo = 2;
                break;
            case 0x82:
                algo = 2;
                break;
            default:
                return 2;
        }

        if(type != 1 && type != 2){
            return 3;
        }

        // Type 1 reads from the master regions and type 2 from the work regions, and algo 2 still
        // reads a 16-byte key. algo is 0, 1 or 2 here, so the default branches only give keyLen
        // and length a value.
        if(type == 1){
            switch (algo){
                case 1:
                    keyLen = 8;
                    length = DESMKEYOFFSET + keyIndex*8;
                    break;
                case 0:
                case 2:
                    keyLen = 16;
                    length = DES3MKEYOFFSET + keyIndex*16;
                    break;
                default:
                    keyLen = 0;
                    length = 0;
                    break;
            }
        }else{
            switch (algo){
                case 1:
                    keyLen = 8;
                    length = DESWKEYOFFSET + keyIndex*8;
                    break;
                case 0:
                case 2:
                    keyLen = 16;
                    length = DES3WKEYOFFSET + keyIndex*16;
                    break;
                default:
                    keyLen = 0;
                    length = 0;
                    break;
            }
        }

        // A key read failure returns 0xff before output is touched.
        if(GetPressKey(keyValue,length,keyLen) != 0){
            return 0xff;
        }

        // Modes 1, 3 and 2 pass 1 (encrypt) to MathsApi, while 0x81, 0x83 and 0x82 pass 0
        // (decrypt).
        int keytype = 0;
        if (mode == 1 || mode == 3 || mode == 2) {
            keytype = 1;
        }
        if (algo == 1 || algo == 0) {

            // Example: len 20 processes full blocks at 0 and 8, leaving i at 2 and j at 4. Bytes
            // 16–19, padded with four zeros in temp, produce output 16–23, so output needs len
            // rounded up to a multiple of 8.
            for(i = 0; i < len/8; i++){
                if(algo == 1){
                    MathsApi.DesCalc_Api(input,i*8,output,i*8,keyValue,keytype);
                }else{
                    MathsApi.Des3Calc_Api(input,i*8,output,i*8,keyValue,keytype);
                }
            }
            j = len%8;
            if(j != 0){
                ByteUtils.memcpy(temp,0,input,i*8,j);
                if(algo == 1){
                    MathsApi.DesCalc_Api(temp,0,output,i*8,keyValue,keytype);
                }else{
                    MathsApi.Des3Calc_Api(temp,0,output,i*8,keyValue,keytype);
                }
            }
        } else {
            // 只统计16字节整块数，不做计算
            for(i = 0; i < len/16; i++){
            }
            // For modes 2 and 0x82 the trailing bytes are only copied into temp, and output keeps
            // whatever the caller passed in.
            j = len%16;
            if(j != 0){
                ByteUtils.memcpy(temp,0,input,i*16,j);
            }
        }
        return 0;
    }

    /**
     * 国密模式交易数据MAC.
     * @param keyIndex  工作密钥索引
     * @param keyType   密钥类型，须为2
     * @param pszIn    输入数据
     * @param inlen   输入数据长度(最大为2048)
     * @param mac    MAC输出缓冲区
     * @param mode   1: 按16字节异或输入数据  0、2: 不支持
     * @return  成功时返回0, 输入数据长度超过2048或为0，返回5, 其它失败返回非0值
     */
    public static int PEDSMMacSoft(int keyIndex, int keyType, byte[] pszIn, int inlen, byte[] mac, int mode) {
        byte[] tempbuf = new byte[24];
        byte[] keyValue = new byte[24];
        byte[] tailbuf = new  byte[24];
        int i;

        ByteUtils.memset(tempbuf,0,tempbuf.length);
        ByteUtils.memset(keyValue, 0, keyValue.length);
        ByteUtils.memset(tailbuf, 0, tailbuf.length);
        if(pszIn == null || mac == null){
            return 0xee;
        }
        if(keyIndex > 99){
            return 4;
        }
        if(keyType != 2){
            return 3;
        }
        if (inlen > 2048 || inlen == 0) {
            return 5;
        }
        // Mode 0 returns 6 before the key is read. Other modes reach their result only after a
        // successful read at 4800 + 16*keyIndex.
        if(mode == 0){
            return 6;
        }
        if (GetPressKey(keyValue, DES3WKEYOFFSET + keyIndex*16, 16) != 0) {
            return 7;
        }
        // Mode 1 XORs 16-byte blocks into tempbuf with a zero-padded tail. Example: inlen 40 XORs
        // bytes 0–15 and 16–31, then bytes 32–39 plus eight zero bytes.
        if (mode == 1) {
            for (i = 0; i < (inlen/16); i++) {
                for (int j = 0; j < 16; j++) {
                    tempbuf[j] ^= pszIn[i*16+j];
                }
            }
            i = (inlen%16);
            if (i != 0) {
                ByteUtils.memcpy(tailbuf,0,pszIn,(inlen - i),i);
                for (i = 0; i < 16; i++) {
                    tempbuf[i] ^= tailbuf[i];
                }
            }
        }else if(mode == 2){
            return 6;
        }else{
            return 2;
        }
        return 0;

    }

    /**
     * 国密模式输入PIN（仅处理PAN）.
     * @param keyIndex    密钥索引
     * @param minlen   输入密码的最小位数
     * @param maxlen   输入密码的最大位数
     * @param pan   用户主账号，以0x00结束的ASCII码
     * @param PIN  密码输出缓冲区
     * @param keyType 0x02或0x04
     * @return  返回3；空参数返回0xee，索引超出范围返回5，keyType非法返回4
     */

    public static int PEDSMGetPwdSoft(int keyIndex, int minlen, int maxlen, byte[] pan, byte[] PIN, int keyType) {
        // The null, index and type checks match PEDGetPwdSoft's, but minlen and maxlen are not
        // checked, and any call that passes these checks returns 3.
        if(pan == null || PIN == null){
            return 0xee;
        }
        if(keyIndex > 99){
            return 5;
        }
        if(keyType != 2 && keyType != 4){
            return 4;
        }
        byte[] inputPin = new byte[25];
        byte[] maskeyvalue = new byte[20];
        byte[] tempkey= new byte[17];

        ByteUtils.memset(inputPin,0,inputPin.length);
        ByteUtils.memset(maskeyvalue, 0, maskeyvalue.length);
        ByteUtils.memset(tempkey,0xff,tempkey.length);

        // Both types convert the 16-character PAN form with AscToBcd_Api, then rearrange inputPin
        // with different ByteUtils calls before the method returns 3.
        if(ByteUtils.strlen(pan) > 0){
            ExtractPANSoft(pan,inputPin);
            if(keyType == 2){
                MathsApi.AscToBcd_Api(inputPin, inputPin,16);
                ByteUtils.memset(inputPin, 8, 0, inputPin.length-8);
            }else if(keyType == 4){
                MathsApi.AscToBcd_Api(inputPin,inputPin,16);
                ByteUtils.memmove(inputPin, 8, 0, 8);
                ByteUtils.memset(inputPin, 0, 8);
            }
        }

        return 3;
    }

}
