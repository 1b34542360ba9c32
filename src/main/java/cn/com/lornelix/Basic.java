package cn.com.lornelix;

import android.os.Bundle;
import android.util.Log;

import cn.com.lornelix.config.CardReaderConfig;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Thin wrapper over PosManager. Most methods check their arguments, return -101 for rejected input
 * without reaching the device, and otherwise forward the device's result code unchanged.
 */
public final class Basic {

    protected Basic() {
        // Each Basic instance gets its own PosManager from PosManager.create(). The constructor is
        // protected, so only code in this package can build one.
        mPosManager = PosManager.create();
    }

    /**
     * function: random
     *
     * @param : ---
     * @return: random bytes, or null on failure
     */
    public byte[] getRandom() {
        // A 25-byte scratch buffer. The device result is the number of bytes it filled.
        byte[] rand = new byte[25];
        int ret = mPosManager._getRandom(rand);
        // Zero or negative results become null, so callers never receive an empty array.
        if (ret <= 0) return null;
        // Trims to the filled length. For example, a result of 8 gives an 8-byte array.
        return Arrays.copyOf(rand, ret);
    }

    /**
     * function: change usb sattus.
     * @param mode value: 1-- change usb to charge mode; 0-- change usb to conmunicate mode;
     * @return 0--success;<0--fail
     */
    private int changeUsb(int mode) {
        return mPosManager.changeUSB(mode);
    }

    /**
     * function: get terminal trigger gpio status
     *
     * @param[out] status0 : gpio status
     *                        1-opened, 0-closed, -1: fail
     * @return: <0:fail; 0:success
     */
    public int getTriggerStatus(byte[] status0) {
        return mPosManager.getTriggerStatus(status0);
    }

    /**
     * function: get se running log
     *
     * @param[out] out   : running log string
     * @param[in] outLen : length of out
     * @return: >=0,the length of out; <0 , error code
     */
    public int getSeRunningLog(byte[] out, int outLen) {
        return mPosManager.getSeRunningLog(out, outLen);
    }

    /**
     * function: set terminal encrypt mode.
     *
     * @param[in] mode : 0 is unencrypted, 1 is encrypted
     * @return: <0:fail; 0:success
     */
    public int setEncrypt(int mode) {
        // Only 0 and 1 reach the device. Any other mode fails with -101.
        if (mode != 0 && mode != 1) {
            return -101;
        }

        return mPosManager.setEncrypt(mode);
    }

    /**
     * function: get se status
     *
     * @param : ----
     * @return: se status code
     */
    public int getSEStatus() {
        return mPosManager.get_se_status();
    }

    /**
     * function:read se external flash data.
     *
     * @param [in]offset:flash offset which sector need to read.
     * @param [out]buffer:the buffer of read out data.
     * @return:0: success; <0: fail,
     */
    private int readSeExternalFlash(int offset, byte[] buffer) {
        //offset: 0~65535;
        //buffer length: CANNOT less than 4096;
        if (offset<0 || offset>65535 || buffer==null || buffer.length<(4*1024)) {
            return -101;
        }
        // The buffer must hold at least one 4096-byte sector. Larger buffers are passed through as
        // they are.
        return mPosManager.readSeFlash(offset,buffer);
    }

    /**
     * function:write SE external flash in sector....
     *
     * @param [in]     offset: flash offset which sector needed to write.
     * @param [in]     buf: data which will be written in current sector of flash.
     * @return: 0: success; <0: fail
     */
    private int writeSeExternalFlash(int offset, byte[] data) {
        //offset: 0~65535;
        //data length: CANNOT less than 1;
        if (offset<0 || offset>65535 || data==null || data.length<=0) {
            return -101;
        }
        // The whole array is written, since its own length is passed as the write length.
        return mPosManager.writeSeFlash(offset,data,data.length);
    }


    /**
     * function: check app have specify permission
     *
     * @param :u32Uid Linux uid
     * @param :permission Android permission string
     * @return: true: have specify permission; false: have no permission or fail
     */
    public boolean checkPermission(int uid, String permission) {

        // A null permission is logged and reported as not granted, and the device is not queried.
        if(permission == null){
            Log.d("checkPermission", "String permission should not be null");
            return false;
        }

        int ret = mPosManager.checkPermission(uid,permission);
        Log.d("checkPermission", "checkPermission ret = " + ret);
        // Only a result of exactly 1 counts as granted. Zero, negative codes and any other value
        // all give false.
        return ret == 1 ? true:false;
    }

    /**
     * function:Interrupts the current operation.
     *
     * @param NULL
     * @return: 0: success; <0: fail
     */
    public int stopCommand() {
        return mPosManager.stopCommand();
    }

    /**
     * function:enable or disable interrupting the current operation.
     *
     * @param [in] to open or close stop command flag
     * @return: 0: success; <0: fail
     */
    public int enableStopCommand(boolean flag) {
        return mPosManager.enableStopCommand(flag);
    }

    /**
     * function:get temper attack code.
     *
     * @return TemperAttackCode. < 0 fail.
     */
    public int getTemperAttackCode() {
        return mPosManager.getTemperAttackCode();
    }

    /**
     * function: set CardReader Config.
     *
     * @param [in] bundle : your needed config info.
     * @return: 0: success; <0: fail
     */
    public int setCardReaderConfig(Bundle config) {
        // Unlike most methods here, a null argument throws rather than returning -101.
        if(config == null){
            throw new NullPointerException("bundle should not be null");
        }

        CardReaderConfig cardReaderConfig = new CardReaderConfig();
        cardReaderConfig.setConfig(config);
        // The Bundle is serialized by CardReaderConfig, and the length sent is taken from the
        // produced array.
        byte[] cmd = cardReaderConfig.getByteArrays();
        return mPosManager.setCardReaderConfig(cmd,cmd.length);
    }

    /**
     * function: test serialport testing, byte[] out = "in";
     *
     * @param [in]in the data which you want to send to your own app.
     * @param [out]out the data which received from your own app.
     * @return: 0: success; <0: fail
     */
    public int testSerialport(byte[] in, byte[] out) {
        if(in == null || out == null){
            throw new NullPointerException("byte[] in or byte[] out should not be null");
        }
        // The data comes back into out, so out must be at least as long as in. Violations throw.
        if(out.length < in.length){
            throw new RuntimeException("out.length < in.length");
        }
        if(in.length > 4096){
            throw new RuntimeException("in.length max 4096");
        }
        return mPosManager.testSerialport(in,out);
    }

    /**
     * function: read smartposID code, 128 bytes.
     * @param [out]buffer
     *
     * @return:>=0: success; <0: fail
     */
    public int readSmartposIDCode(byte[] buffer) {
        if(buffer == null){
            throw new NullPointerException("buffer should not be null");
        }
        // The ID is 128 bytes. Shorter buffers throw instead of returning an error code.
        if(buffer.length < 128){
            throw new RuntimeException("pls keep buffer.length >= 128");
        }
        return mPosManager.readSmartposIDCode(buffer);
    }

    /**
     * function: write smartposID code, 128 bytes.
     * @param [in]data
     *
     * @return:0: success; <0: fail
     */
    public int writeSmartposIDCode(byte[] data) {
        if(data == null){
            throw new NullPointerException("data should not be null");
        }
        if(data.length < 128){
            throw new RuntimeException("pls keep data.length >= 128");
        }
        return mPosManager.writeSmartposIDCode(data);
    }

    /**
     * function: read NvRAM file data.
     * @param [in] offset the offset which you want to read.
     * @param [out] buf the data which will be read from NvRAM.
     * @param [in] len max is 128.
     * @return >0: data valid length; <0: fail
     */
    public int readNvRamFile(int offset, byte[] buf, int len) {
        if(buf == null){
            throw new NullPointerException("buf should not be null");
        }
        // Negative offset or length gives -101. At most 128 bytes move per call.
        if(offset < 0 || len < 0){
            return -101;
        }
        if(len > 128 || len > buf.length){
            return -101;
        }
        return mPosManager.readNvRamFile(offset,buf,len);
    }

    /**
     * function: write NvRAM file data.
     * @param [in] offset the offset which you want to write.
     * @param [in] data the data which will be written in NvRAM.
     * @param [in] len max is 128.
     * @return 0: success; <0: fail
     */
    public int writeNvRamFile(int offset, byte[] data, int len) {
        if(data == null){
            throw new NullPointerException("data should not be null");
        }
        if(offset < 0 || len < 0){
            return -101;
        }
        if(len > 128 || len > data.length){
            return -101;
        }
        return mPosManager.writeNvRamFile(offset,data,len);
    }
    /**
     * function: write file into SE
     * @param [in] filename file name, max length is 16byte
     * @param [in]data the first address of write data
     * @param [in]len the length of write
     * @param [in]filesize the size of the file to write (file not exist when filesize = 0)
     * @return the length of the wrote file but not include the file head.
     * @return error code < 0 : fail
     */
    public int writeFileToSE(String filename, byte[] data, int len, int filesize) {
        if((filename == null) || (filename.length() > 16)){ // file name must not exceed 16 characters
            return -101;
        }
        if(len < 0){
            return -101;
        }
        if(data == null){
            return -101;
        }
        // len may not exceed data.length. filesize is not bounded by the array.
        if(len > data.length){
            return -101;
        }
        return mPosManager.writeFileToSE(filename, data, len, filesize);
    }

    /**
     * function: read file into SE
     * @param [in] filename file name, max length is 16byte
     * @param [out] data the data which will read from SE
     * @param [in] datalen the length of data to read
     * @param [in]dataoffset the offset of the data to read
     * @return the real length of the file but not include the file head size
     * @return error code < 0 : fail
     */
    public int readFileFromSE(String filename, byte[] data, int datalen, int dataoffset) {
        if((filename == null) || (filename.length() > 16)){ // file name must not exceed 16 characters
            return -101;
        }
        if(datalen < 0){
            return -101;
        }
        if(data == null){
            return -101;
        }
        // datalen may equal data.length but not exceed it.
        if(datalen > data.length){
            return -101;
        }
        return mPosManager.readFileFromSE(filename, data, datalen, dataoffset);
    }

    /**
     * function: delete file in SE
     * @param [in] filename file name
     * @return error code  0 : success; < 0 : fail
     */
    public int deleteFileInSe(String filename) {
        if((filename == null) || (filename.length() > 16)){ // file name must not exceed 16 characters
            return -101;
        }
        return mPosManager.deleteFileInSe(filename);
    }

    /**
     * function: get Se filelist information
     * @param [out] filelist Se filelist information
     * @return the number of files; < 0 : fail
     */
    public int getFileListInSe(ArrayList<String> filelist){
        if (filelist == null) {
            return -101;
        }
        // Cleared before the device call, so on failure the caller is left with an empty list.
        filelist.clear();
        // file list buffer,just for temporary use
        byte[] buf = new byte[2048];
        int ret = mPosManager.getFileListInSe(buf);
        if(ret < 0){
            return ret;
        }

        // split filename
        int count = ret/16;//get the number of files
        for(int i = 0; i < count;i++){
            StringBuilder filename = new StringBuilder();
            for(int j = i*16; j < (i + 1)*16; j++){
                // A name ends at its first zero byte. A name filling all 16 bytes has no
                // terminator and ends at the slot boundary.
                if(buf[j] != 0){
                    // One char per byte, with no charset decoding.
                    filename.append((char)buf[j]);
                }else{
                    break;
                }
            }
            filelist.add(filename.toString());
        }
        return count;
    }

    /**
     * function: read se external flash data.
     * @param [in] offset: flash offset which sector need to read. And the offset + buffer.length must no more than SE flash max size.
     * @param [in,out] buffer : the buffer of read out data, buffer.length CANNOT less than 1 and CANNOT bigger than 4096.
     * @return >0,the length of read data. <0 fail
     */
    public int readFlashData(int offset, byte[] buffer) {
        // 640 * 4 * 1024 = 2,621,440 bytes, so offsets run from 0 to 2,621,439.
        if(offset < 0 || offset > (640*4*1024 - 1))
        {
            return -101;
        }
        if(buffer == null){
            return -101;
        }
        // Each call moves between 1 and 4096 bytes, and the whole buffer is used.
        if(buffer.length < 1 || buffer.length > 4*1024)
        {
            return -101;
        }
        return mPosManager.readFlashDataFromSe(offset, buffer.length, buffer);
    }

    /**
     * function: write SE external flash in sector....
     * @param [in] offset: flash offset which sector needed to write. And the offset + data.length must no more than SE flash max size.
     * @param [in] data: data which will be written in current sector of flash, data.length CANNOT less than 1 and CANNOT bigger than 4096.
     * @return > 0 : the length of wrote data; < 0 : fail
     */
    public int writeFlashData(int offset, byte[] data) {
        if(offset < 0 || offset > (640*4*1024 - 1))
        {
            return -101;
        }
        if(data == null){
            return -101;
        }
        if(data.length < 1 || data.length > 4*1024)
        {
            return -101;
        }
        return mPosManager.writeFlashDataToSe(offset, data.length, data);
    }

    /**
     * function: delete SE flash data
     * @param [in] offset: flash offset which sector needed to delete. And the offset + len must no more than SE flash max size.
     * @param [in] len: the length of data which will be deleted.
     * @return >0 : the length of delete; < 0 : fail
     */
    public int deleteFlashData(int offset, int len) {
        // len may cover the full 2,621,440 bytes. The offset range is the same as for read and
        // write.
        if(offset < 0 || offset > (640*4*1024 - 1) || len < 1 || len > (640*4*1024))
        {
            return -101;
        }
        return mPosManager.deleteFlashDataInSe(offset, len);
    }

    public int gpioPower(int flag){
        // Fixed sysfs node. The path is ASCII, so path.length() equals the byte count passed.
        String path = "/sys/class/vt_gpio_power/fp_power/enable";
        return mPosManager.gpioPower(path.getBytes(),path.length(),flag);
    }

    private int writeDataToFile(String path,byte[] data){
        // A null path or null data throws NullPointerException here.
        return mPosManager.writeDataToFile(path.getBytes(), path.length(), data, data.length);
    }

    public int writeDataToLCD2(byte[] data){
        // Raw bytes go straight to the /dev/spifb device node.
        return writeDataToFile("/dev/spifb",data);
    }

    /**
     * Returns null for a null or empty index, or when the device reports no data. Otherwise
     * returns a copy trimmed to the reported length, at most 8 KiB.
     */
    public byte[] readRuCert(String index){

        byte[] ret = null;
        if(index == null || index.length() == 0)return ret;
        byte[] info = new byte[8*1024];
        int length = mPosManager.readRuCert(index.getBytes(),index.length(),info,info.length);
        if(length > 0){
            ret = new byte[length];
            System.arraycopy(info,0,ret,0,length);
        }
        return ret;
    }

    private int writeRuCert(String index ,byte[] info){
        if(index == null || index.length() == 0 || info == null || info.length == 0)return -101;
        return mPosManager.writeRuCert(index.getBytes(),index.length(),info,info.length);
    }


    /**
     * function: get certain KEY encrypted text and cleartext.
     * @param Mode :Encrypt mode.
     *       { 0x10, "ECB" } all Keyindex
     *       { 0x11, "CBC" } all Keyindex
     *       { 0x40, "ECB" } userkeyindex
     *       { 0x45, "CBC" } userkeyindex
     * @param KeySize       16 bytes or 24 bytes or 32 bytes
     * @param UserKeyIndex  user key index,range[0,100]
     * @param in            input data,like cdol or other
     * @param[out] out      output value.
     * @return: > 0 , the length of out ; < 0, fail
     */
    public int getClearTextAndKey(byte[] in, int mode, int key_size, int user_key_index, byte[] out) {
        if (in == null || out == null) {
            return -101;
        }
        // Only the four listed modes are accepted.
        if (!((mode == 0x10) || (mode == 0x11) || (mode == 0x40) || (mode == 0x45)))
        {
            return -101;
        }
        // The ECB modes 0x10 and 0x40 take 16- or 24-byte keys. The CBC modes 0x11 and 0x45 also
        // allow 32.
        if (((mode == 0x10) || (mode == 0x40)) &&
                (!((key_size == 16) || (key_size == 24))))
        {
            return -101;
        }
        if (((mode == 0x11) || (mode == 0x45)) &&
                (!((key_size == 16) || (key_size == 24) || (key_size == 32))))
        {
            return -101;
        }
        if ((user_key_index < 0) || (user_key_index > 100))
        {
            return -101;
        }
        // Both buffer sizes come from the arrays themselves, so out.length is the output capacity.
        return mPosManager.getClearTextAndKey(in.length, in, mode, key_size, user_key_index, out.length, out);
    }

    public int kldAuth(){

        return mPosManager.kldAuth();
    }



    /**
     * Package-visible and assigned only in the constructor.
     */
    PosManager mPosManager;
}
