package cn.com.lornelix;

import android.util.Log;

/**
 * AT88SC102/1608芯片操作类
 * <p>
 * 0-	操作成功
 * -(240)	传入对象为空
 * -(241)	参数非法
 * -(242)	数据区越界
 */
public class At88scXX {

    /**
     * Errors are returned negated: -240 null argument, -241 invalid parameter, -242 out of range.
     * Some methods return -101 for bad arguments instead, so callers should treat any negative
     * value as failure.
     */
    private static final int ENULL = 240;
    private static final int EPARAM = 241;
    private static final int EOOB = 242;
    /**
     * Every call goes through this one PosManager, created along with the object.
     */
    private PosManager mPosManager = PosManager.create();

    /**
     * 上电
     *
     * @return 0-成功，<0-失败（错误码）
     */
    public int powerOn() {
        return mPosManager.iccAt88scxxPowerOn();
    }

    /**
     * 断电
     *
     * @return 0-成功，<0-失败（错误码）
     */
    public int powerDown() {
        return mPosManager.iccAt88scxxPowerDown();
    }


    /**
     * 从制造商数据区读取2字节的IC厂商代码
     */
    public byte[] icc102ReadMfrsShortCode() {
        // Selector 0 reads the 2-byte code and 1 the 8-byte code. Any result of 0 or below gives
        // null, and the error code is only logged.
        byte[] ASCode_readMFcode = new byte[2];
        int result = mPosManager.iccAt88sc102ReadMfrsCode(0, ASCode_readMFcode);
        if (result > 0) {
            return ASCode_readMFcode;
        }
        Log.e("icc102ReadMfrsShortCode", "ret = " + result);
        return null;
    }

    /**
     * 从制造商数据区读取8字节的IC厂商代码
     */
    public byte[] icc102ReadMfrsLoneCode() {
        byte[] ASCode_readMFcode_10 = new byte[8];
        int result = mPosManager.iccAt88sc102ReadMfrsCode(1, ASCode_readMFcode_10);
        if (result > 0) {
            return ASCode_readMFcode_10;
        }
        Log.e("icc102ReadMfrsLoneCode", "ret = " + result);
        return null;
    }

    /**
     * 读密码错误计数器内容
     */
    public int icc102ReadPwdErrorCount() {
        return mPosManager.iccAt88sc102ReadPwdErrorCount();
    }

    /**
     * 读代码保护区域
     * [offset, offset+count)
     *
     * @param offset : 偏移量
     * @param count  : 数据长度
     * @param buf    : 数据
     * @return >0-成功返回读取的字节数，<0-失败（错误码）
     */
    public int icc102ReadCodeProtectedBlock(int offset, int count, byte[] buf) {
        // The protected block is 8 bytes, so offset plus count above 8 is refused with -101.
        if (buf == null || buf.length < count || ((offset + count) > 8)) {
            return -101;
        }
        // The device fills an 8-byte scratch buffer. Its first count bytes are copied out only
        // when the read reports more than 0, so buf is left untouched on failure.
        byte[] temp = new byte[8];
        int result = mPosManager.iccAt88sc102ReadCodeProtectedBlock(offset, count, temp);
        if (result > 0) {
            System.arraycopy(temp, 0, buf, 0, count);
        }
        return result;
    }

    /**
     * 从测试区读取2字节的内容
     */
    public byte[] icc102ReadTestBlock() {
        byte[] ASCode_readMFcode = new byte[2];
        int result = mPosManager.iccAt88sc102ReadTestBlock(ASCode_readMFcode);
        if (result > 0) {
            return ASCode_readMFcode;
        }
        Log.e("icc102ReadTestBlock", "ret = " + result);
        return null;
    }

    /**
     * 读应用区
     * [offset, offset+count)
     *
     * @param areaID : 区ID，1-AREA1，2-AREA2
     * @param offset : 偏移量
     * @param count  : 数据长度
     * @param buf    : 数据
     * @return >0-成功返回读取的字节数，<0-失败（错误码）
     */
    public int icc102ReadAppArea(int areaID, int offset, int count, byte[] buf) {
        if (buf == null || buf.length < count || (offset + count > 64)) {
            return -101;
        }
        // The device fills a 64-byte scratch buffer. On success the caller's buf receives its
        // first count bytes.
        byte[] temp = new byte[64];
        int result = mPosManager.iccAt88sc102ReadAppArea(areaID, offset, count, temp);
        if (result > 0) {
            System.arraycopy(temp, 0, buf, 0, count);
        }
        return result;
    }

    /**
     * 读取擦除/密钥操作区域
     *
     * @param areaID : 区ID，1-AREA1，2-AREA2
     * @param offset : 偏移量
     * @param count  : 数据长度
     * @param buf    : 数据
     * @return 0-成功，<0-失败（错误码）
     */
    public int icc102ReadEraseKeyBlock(int areaID, int offset, int count, byte[] buf) {
        //1.参数判空
        if (buf == null) {
            return -ENULL;
        }

        //2.参数验证
        if (count != buf.length) {
            return -EPARAM;
        }

        // Area 1 allows offset 0..5 and 1..6 bytes; area 2 allows offset 0..3 and 1..4 bytes.
        // count must equal buf.length. offset plus count must also stay within the area (6 bytes
        // for area 1, 4 bytes for area 2).
        if ((areaID != 1) && (areaID != 2)) {
            return -EPARAM;
        }

        if (areaID == 1) {
            if ((offset < 0) || (offset > 5)
                    || (count < 1)
                    || (count > 6) || (offset + count > 6)) {
                return -EOOB;
            }
        } else if (areaID == 2) {
            if ((offset < 0) || (offset > 3)
                    || (count < 1)
                    || (count > 4) || (offset + count > 4)) {
                return -EOOB;
            }
        }
        // Unlike the reads above, the device writes straight into the caller's buf.
        return mPosManager.iccAt88sc102ReadEraseKeyBlock(areaID, offset, count, buf);
    }

    /**
     * 读取密码错误计数器内容
     *
     * @param buf : 数据
     * @return 0-成功，<0-失败（错误码）
     */
    public int icc102ReadErrorCountBlock(byte[] buf) {
        //1.参数验证
        if (buf == null) {
            return -ENULL;
        }

        if (buf.length != 2) {
            return -EPARAM;
        }

        return mPosManager.iccAt88sc102ReadErrorCountBlock(buf);

    }

    /**
     * 写制造商数据区数据
     *
     * @param buf : 数据
     * @return 0-成功，<0-失败（错误码）
     */
    public int icc102WriteCardMfrsData(byte[] buf) {
        //1.参数验证
        if (buf == null || buf.length < 8) {
            // Only a lower bound is checked. A buf longer than 8 bytes is passed on as it is.
            return -101;
        }
        return mPosManager.iccAt88sc102WriteCardMfrsData(buf);
    }


    /**
     * 写测试数据区内容
     *
     * @param buf : 数据
     * @return 0-成功，<0-失败（错误码）
     */
    public int icc102WriteTestBlock(byte[] buf) {
        //1.参数验证
        if (buf == null || buf.length < 2) {
            return -101;
        }
        return mPosManager.iccAt88sc102WriteTestBlock(buf);
    }

    /**
     * 更新代码保护区域内容
     *
     * @param offset : 偏移量
     * @param count  : 数据长度
     * @param buf    : 数据
     * @return 0-成功，<0-失败（错误码）
     */
    public int icc102WriteCodeProtectedBlock(int offset, int count, byte[] buf) {
        //1.参数验证
        if (buf == null || count > buf.length) {
            return -101;
        }
        return mPosManager.iccAt88sc102WriteCodeProtectedBlock(offset, count, buf);
    }

    /**
     * 更新应用区
     *
     * @param areaID : 区ID，1-AREA1，2-AREA2
     * @param offset : 偏移量
     * @param buf    : 数据
     * @return 0-成功，<0-失败（错误码）
     */
    public int icc102WriteAppArea(byte areaID, byte offset, byte[] buf) {
        //1.参数验证
        if ((areaID != 1) && (areaID != 2)) {
            // The checks run in this order, so a bad area reports -241 even when buf is also null.
            return -EPARAM;
        }

        // offset is a signed byte, so values from 128 up arrive negative and are refused here. The
        // length comes from buf and must be 1..64.
        if ((offset < 0) || (offset > 63)) {
            return -EOOB;
        }

        if (buf == null) {
            return -ENULL;
        }

        if ((buf.length < 1) || (buf.length > 64) || (offset + buf.length > 64)) {
            return -EOOB;
        }
        return mPosManager.iccAt88sc102WriteAppArea(areaID, offset, buf.length, buf);
    }

    /**
     * 写擦除/密钥区域
     *
     * @param areaID : 区ID，1-AREA1，2-AREA2
     * @param offset : 偏移量
     * @param buf    : 数据
     * @return 0-成功，<0-失败（错误码）
     */
    public int icc102WriteAppEraseKeyBlock(byte areaID, byte offset, byte[] buf) {
        //1.参数验证
        if (buf == null) {
            return -ENULL;
        }

        if ((areaID != 1) && (areaID != 2)) {
            return -EPARAM;
        }

        // Same per-area limits as icc102ReadEraseKeyBlock, with the length taken from buf.
        if (areaID == 1) {
            if ((offset < 0) || (offset > 5)
                    || (buf.length < 1)
                    || (buf.length > 6) || (offset + buf.length > 6)) {
                return -EOOB;
            }
        } else if (areaID == 2) {
            if ((offset < 0) || (offset > 3)
                    || (buf.length < 1)
                    || (buf.length > 4) || (offset + buf.length > 4)) {
                return -EOOB;
            }
        }
        return mPosManager.iccAt88sc102WriteAppEraseKeyBlock(areaID, offset, buf.length, buf);
    }

    /**
     * 校验密码
     *
     * @param buf : 数据
     * @return 0-成功，<0-失败（错误码）
     */
    public int icc102VerifyPwd(byte[] buf) {
        //1.参数验证
        if (buf == null) {
            return -ENULL;
        }

        // The password must be exactly 2 bytes.
        if (buf.length != 2) {
            return -EPARAM;
        }

        return mPosManager.iccAt88sc102VerifyPwd(buf);
    }

    /**
     * 修改密码
     *
     * @param buf : 数据
     * @return 0-成功，<0-失败（错误码）
     */
    public int icc102UpdatePwd(byte[] buf) {
        //1.参数验证
        if (buf == null) {
            return -ENULL;
        }
        if (buf.length != 2) {
            return -EPARAM;
        }
        return mPosManager.iccAt88sc102UpdatePwd(buf);
    }

    /**
     * 测试卡类型。
     *
     * @param buf ：数据
     * @return 0-成功，<0-失败（错误码）
     */
    public int icc102CheckCardType(byte[] buf) {
        //1.参数验证
        if (buf == null) {
            return -ENULL;
        }

        if (buf.length != 2) {
            return -EPARAM;
        }
        return mPosManager.iccAt88sc102CheckCardType(buf);
    }

    /**
     * AT88SC 102 根据偏移量读取相应偏移量后第个字节数据
     *
     * @param startOffset ：偏移量
     * @param buf         :用于从AT88SC102芯片中读出的数据输出，调用前需要提供一个长度不小于blockLength的存储空间
     * @param blockLength ：需要从AT88SC102芯片读出的字节数
     * @return 0-成功，<0-失败（错误码）
     */
    public int icc102ReadData(int startOffset, byte[] buf, int blockLength) {
        //1.参数验证
        if ((startOffset < 0) || (startOffset > 256)
                || (buf == null)
                || (blockLength < 0)
                || (blockLength > 256)) {
            return -EPARAM;
        }
        // Both bounds are inclusive, so startOffset 256 and blockLength 256 pass. buf length is
        // not compared with blockLength, so the caller must make buf at least blockLength long.
        return mPosManager.iccAt88sc102ReadData(startOffset, buf, blockLength);
    }

    /**
     * AT88SC102 根据偏移量写相应偏移量后第个字节数据
     *
     * @param startOffset ：偏移量
     * @param buf         :待写的数据
     * @param blockLength ：需要写入AT88SC102芯片的字节数
     * @return 0-成功，<0-失败（错误码）
     */
    public int icc102WriteData(int startOffset, byte[] buf, int blockLength) {
        if ((startOffset < 0) || (startOffset > 256)
                || (buf == null)
                || (blockLength < 0)
                || (blockLength > 256)) {
            return -EPARAM;
        }
        // Same inclusive bounds as icc102ReadData.
        return mPosManager.iccAt88sc102WriteData(startOffset, buf, blockLength);
    }

    /**
     * 1608 芯片的读操作
     *
     * @param type   ：读功能选择，0xB1 为主/应用区读功能、0xB5 为保护区读功能
     * @param offset ：偏移量
     * @param buf    ：读出的数据
     * @return 0-成功，<0-失败（错误码）
     */
    public int icc1608Read(byte type, byte offset, byte[] buf) {
        //1.参数验证
        if ((type != -79)
                && (type != -75)) {
            return -EPARAM;
        }

        if (buf == null) {
            return -ENULL;
        }

        // type arrives as a signed byte: -79 is 0xB1 (main/application read) and -75 is 0xB5
        // (protected read). Main reads take 1..256 bytes. Protected reads need offset 0..127 and
        // 1..128 bytes.
        if (type == -79) {
            if ((offset & 0xFF) < 0) {
                return -EOOB;
            }

            if ((buf.length < 1)
                    || (buf.length > 256) || ((offset & 0xFF) + buf.length > 256)) {
                return -EOOB;
            }
        }

        if (type == -75) {
            // Masking with 0xFF maps the signed byte to 0..255, e.g. (byte)0x80 becomes 128, which
            // is then refused.
            int intOffset = offset & 0xFF;
            if ((intOffset < 0) || (intOffset > 127)
                    || (buf.length < 1)
                    || (buf.length > 128) || (intOffset + buf.length > 128)) {
                return -EOOB;
            }
        }
        // The length sent to the device is always buf.length.
        return mPosManager.iccAt88sc1608Read(type, offset, buf.length, buf);
    }

    /**
     * 读取相关权限
     *
     * @param startBlock ：起始地址
     * @param permission ：数据
     * @return 0-成功，<0-失败（错误码）
     */
    public int icc1608ReadAuthority(byte startBlock, Byte permission) {
        // startBlock is a zone number 0..7.
        if ((startBlock < 0) || (startBlock > 7)) {
            return -EPARAM;
        }
        return mPosManager.iccAt88sc1608ReadAuthority(startBlock, permission);
    }

    /**
     * 根据偏移量写数据
     *
     * @param type   ：写功能选择，0xB0 为主/应用区写功能、0xB4 为保护区写功能
     * @param offset ：偏移量
     * @param buf    ：待写的数据
     * @return 0-成功，<0-失败（错误码）
     */
    public int icc1608Write(byte type, byte offset, byte[] buf) {
        //1.参数验证
        if ((type != -80)
                && (type != -76)) {
            return -EPARAM;
        }
        if (buf == null) {
            return -ENULL;
        }

        // -80 is 0xB0 (main/application write) and -76 is 0xB4 (protected write). The limits match
        // icc1608Read.
        if (type == -80) {
            if ((offset & 0xFF) < 0) {
                return -EOOB;
            }

            if ((buf.length < 1)
                    || (buf.length > 256) || ((offset & 0xFF) + buf.length > 256)) {
                return -EOOB;
            }
        }

        if (type == -76) {
            int intOffset = offset & 0xFF;
            if ((intOffset < 0) || (intOffset > 127)
                    || (buf.length < 1)
                    || (buf.length > 128) || (intOffset + buf.length > 128)) {
                return -EOOB;
            }
        }

        return mPosManager.iccAt88sc1608Write(type, offset, buf.length, buf);
    }

    /**
     * 验证密码
     *
     * @param type     ：密码类型，0 需6字节密码，1、2 需3字节密码
     * @param password ：密码
     * @param blockNum ：区号 0~7
     * @return 0-成功，<0-失败（错误码）
     */
    public int icc1608VerifyKey(byte type, byte[] password, byte blockNum) {
        //1.参数验证
        if ((type != 0)
                && (type != 1)
                && (type != 2)) {
            return -EPARAM;
        }
        if (password == null) {
            return -ENULL;
        }

        if ((blockNum < 0)
                || (blockNum > 7)) {
            return -EOOB;
        }
        // Type 0 needs a 6-byte password, and types 1 and 2 need a 3-byte one. blockNum is
        // range-checked before the length.
        if (type == 0) {
            if (password.length != 6) {
                return -EPARAM;
            }
        } else if ((type == 1)
                || (type == 2)) {
            if (password.length != 3) {
                return -EPARAM;
            }
        }
        // The length passed on is password.length, already fixed to 6 or 3 above.
        return mPosManager.iccAt88sc1608VerifyKey(type, password, password.length, blockNum);
    }


    /**
     * 选择要操作的数据区
     *
     * @param startBlock ：起始地址
     * @return 0-成功，<0-失败（错误码）
     */
    public int icc1608SelectUserArea(byte startBlock) {
        // Same 0..7 zone range as icc1608VerifyKey. Here it is reported as -242, while
        // icc1608ReadAuthority reports -241.
        if ((startBlock < 0)
                || (startBlock > 7)) {
            return -EOOB;
        }
        return mPosManager.iccAt88sc1608SelectUserArea(startBlock);
    }


    /**
     * 更新证书
     *
     * @return 0-成功，<0-失败
     */
    public int icc1608Certify() {
        return mPosManager.iccAt88sc1608Certify();
    }


    /**
     * 检测卡类型
     *
     * @param data ：数据
     * @return 0-成功，<0-失败（错误码）
     */
    public int icc1608CheckCardType(byte[] data) {
        //1.参数验证
        if (data == null) {
            return -ENULL;
        }

        if (data.length != 2) {
            return -EPARAM;
        }

        return mPosManager.iccAt88sc1608CheckCardType(data);
    }
}
