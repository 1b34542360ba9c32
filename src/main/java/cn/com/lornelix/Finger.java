/*
 * Wraps the fingerprint calls of PosManager with argument checks, buffer conventions and the
 * multi-step flows for capture, enrolment, verification, export and firmware update. open must run
 * first: it records whether the device reports type 1, and that flag picks the Ara or non-Ara
 * branch in verification, enrolment and export. A captured image is turned into a feature in a
 * numbered buffer (0 for a live capture, 1 to 4 for enrolment presses). That buffer is then
 * matched, merged or stored into the template library by id. Local checks return negated constants
 * such as -241, while device results are passed through unchanged, with negative meaning failure.
 */
package cn.com.lornelix;

import android.util.Log;

public class Finger {
    /**
     * 默认的缓存index
     */
    private static final int TMP_BUF_ID = 0;
    /**
     * 指纹缓存支持的缓存id
     */
    private static final int TM_BUF_ID = 1;
    private static final int MERGE_CHAR_NUM = 1;
    /**
     * 合并时最多的次数
     */
    private static final int MERGE_COUNT = 4;
    /**
     * These are error bases and are returned negated: a bad argument yields -241, a null buffer
     * -240 and a capture timeout -243.
     */
    private static final int ENULL = 240;
    private static final int EPARAM = 241;
    private static final int EOOB = 242;
    private static final int ETIMEOUT = 243;
    /**
     * These match values returned by fingerGetDeviceType; open compares against 1, which equals
     * FINGER_ARA.
     */
    public static final int FINGER_ZW = 0;
    public static final int FINGER_ARA = 1;

    private PosManager mPosManager = PosManager.create();
    /**
     * Set only by a successful open. It stays false before that, and a later failed open keeps the
     * earlier value.
     */
    private boolean isAra;

    public Finger() {
    }

    /**
     * 打开io通道
     *
     * @return 错误码
     */
    public int open() {
        // The path and 26 are passed to the device layer as given. The device type is queried only
        // when this returns 0.
        int ret = mPosManager.fingerOpen("/dev/zwma6_fingerprint:000",
                26);
        if (0 == ret) {
            isAra = 1 == mPosManager.fingerGetDeviceType();
        }
        return ret;
    }

    /**
     * 关闭
     *
     * @return 错误码
     */
    public int close() {
        return mPosManager.fingerClose();
    }

    /**
     * 删除指定的指纹
     *
     * @param id 删除的指纹id
     * @return 错误码
     */
    public int deleteFinger(int id) {
        // A negative id is rejected locally with -241 and never reaches the device.
        if (id < 0) {
            return -EPARAM;
        }
        return mPosManager.fingerDeleteFinger(id);
    }

    /**
     * 删除所有指纹
     *
     * @return 错误码
     */
    public int deleteAllFingers() {
        return mPosManager.fingerDeleteAllFingers();
    }

    /**
     * 返回的是模版中存在的指纹数
     *
     * @return 指纹数量或者错误码
     */
    public int getFingersCount() {
        return mPosManager.fingerListAllFingers();
    }

    /**
     * 获取下一个空模版id
     *
     * @return 返回的是id index
     */
    public int getNextEmptyID() {
        return mPosManager.fingerNextEmptyID();
    }

    /**
     * exportChar treats only a result of 0 as the template existing; any other value ends the
     * export and is returned.
     */
    public int checkIDTemplate(int id) {
        if (id < 0) {
            return -EPARAM;
        }
        return mPosManager.fingerCheckIDTemplate(id);
    }

    /**
     * grabImgProcess treats a non-negative result as a captured image. The enrolment loops keep
     * prompting for removal while this returns 0.
     */
    public int fingerGrabCheck() {
        return mPosManager.fingerGrabCheck();
    }

    /**
     * 这个接口允许存在多个，需要手动进行合并然后入库
     *
     * @param id 0-4
     * @return 错误码
     */
    private int fingerGenerateChar(int id) {
        // Buffer 0 holds a live capture for matching, and buffers 1 to 4 hold enrolment presses.
        // Any other id gives -241.
        if (id < 0 || id > 4) {
            return -EPARAM;
        }
        return mPosManager.fingerGenerateChar(id);
    }

    /**
     * id表示从那个id合并多少次
     *
     * @param fromId 从指定id合并
     * @param count  合并次数
     * @return 错误码
     */
    private int fingerMergeChar(int fromId, int count) {
        // Enrolment calls this with fromId 1 and its press count. It is only called for two or
        // more presses, because a count of 1 would be rejected here.
        if (fromId < 1 || fromId > MERGE_COUNT || count < 2
                || count > MERGE_COUNT) {
            return -EPARAM;
        }
        return mPosManager.fingerMergeChar(fromId, count);
    }

    /**
     * 从入库中取出指定id的指纹模板放到id1的缓存中
     *
     * @param id1 1-4
     * @param id2 模版库指定的id
     * @return 错误码
     */
    private int fingerLoadChar(int id1, int id2) {
        // id1 is a buffer from 1 to 4 and id2 is a library id; only the buffer has an upper bound
        // in this check.
        if (id1 < 1 || id1 > 4) {
            return -EPARAM;
        }
        if (id2 < 0) {
            return -EPARAM;
        }
        return mPosManager.fingerLoadChar(id1, id2);
    }

    /**
     * 保存识别后的指纹到模版库，id1 id1库中缓存的指纹
     *
     * @param id1 1-4
     * @param id2 模版库中存储到的id
     * @return 错误码
     */
    public int storeChar(int id1, int id2) {
        // Called once per press on Ara devices, with the press number as the buffer. On other
        // devices it is called once, with buffer 1, after merging.
        if (id1 < 1 || id1 > 4) {
            return -EPARAM;
        }
        if (id2 < 0) {
            return -EPARAM;
        }
        return mPosManager.fingerStoreChar(id1, id2);
    }

    public int storeCharAraIso(int id1, int id2) {
        // Narrower than storeChar: buffers 1 to 3, matching the three presses Ara enrolment
        // requires, and library ids 0 to 63. An id of 64 returns -241.
        if (id1 < 1 || id1 > 3) {
            return -EPARAM;
        }
        if (id2 < 0 || id2 > 63) {
            return -EPARAM;
        }
        return mPosManager.fingerStoreCharAraIso(id1, id2);
    }

    /**
     * 验证指定id
     *
     * @param id       验证指定的指纹id
     * @param listener 获取到图片时的回调。
     * @return 错误码
     */
    public int verifyFinger(int id, OnGrapImgProcessListener listener)
            throws InterruptedException {
        if (id < 0) {
            return -EPARAM;
        }
        // The stored template is loaded before capture, so an unknown id fails at once instead of
        // after the user has pressed.
        int result = mPosManager.fingerLoadChar(TM_BUF_ID, id);
        if (result < 0) {
            return result;
        }
        // Waits up to 10000 ms for a finger; a timeout returns -243.
        result = grabImgProcess(10 * 1000, listener);
        if (result < 0) {
            return result;
        }
        // 临时缓存
        result = fingerGenerateChar(TMP_BUF_ID);
        if (result < 0) {
            return result;
        }
        // On Ara the library id is matched against buffer 0. On other devices buffer 1, loaded
        // above, is matched against buffer 0.
        if (isAra) {
            return mPosManager.fingerMatchChar(id, TMP_BUF_ID);
        } else {
            return mPosManager.fingerMatchChar(TM_BUF_ID, TMP_BUF_ID);
        }
    }

    /**
     * 搜索全部指纹
     *
     * @param listener 获取到图片时的回调
     * @return 错误码
     */
    public int verifyFingerAll(OnGrapImgProcessListener listener)
            throws InterruptedException {
        int result = grabImgProcess(10 * 1000, listener);
        if (result < 0) {
            return result;
        }
        // 临时缓存
        result = fingerGenerateChar(TMP_BUF_ID);
        if (result < 0) {
            return result;
        }
        // 从0开始查找
        return mPosManager.fingerSearchChar(TMP_BUF_ID, 0, 100);
    }

    /**
     * 上传图片是异步的，调用fingerUpImg 前，先调用grabImgProcess
     * 抓取指纹已经进入下一步图像处理
     * 否则获取的图像是tp最近的一次环境采样，而不是用户按压的指纹影像
     *
     * @param image 图像数据buf
     * @return length < 0表示发生了错误
     */
    public int upImage(byte[] image) {
        // A null or empty buffer returns -240. Otherwise the full array length is offered to the
        // device.
        if (image == null || image.length == 0) {
            return -ENULL;
        }
        return mPosManager.fingerUpImg(image, image.length);
    }

    public int getDevInfo(byte[] info) {
        if (info == null) {
            return -ENULL;
        }
        // The buffer must be exactly 64 bytes; a length of 63 or 65 returns -241.
        if (info.length != 64) {
            return -EPARAM;
        }

        return mPosManager.fingerGetInfo(info);
    }

    public int getSN(byte[] sn) {
        if (sn == null) {
            return -ENULL;
        }
        // Exactly 32 bytes are required; any other length returns -241.
        if (sn.length != 32) {
            return -EPARAM;
        }

        return mPosManager.fingerGetSN(sn);
    }

    /**
     * 这个直接返回的是一个回调的数据，如果小于0表示发生了错误，需要当做错误处理
     *
     * @return length or error
     */
    private int fingerGetSensorType() {
        return mPosManager.fingerGetSensorType();
    }

    /**
     * 设置密码，密码取值范围为 0 ~ 99999999
     *
     * @param pwd 密码
     * @return 错误码
     */
    @Deprecated
    public int setPwd(int pwd) {
        if (pwd < 0) {
            return -EPARAM;
        }
        // Dividing by 10000000 rejects values of 100000000 or more: 99999999 gives 9 and passes,
        // while 100000000 gives 10 and fails.
        if (pwd / 10000000 >= 10) {
            return -EPARAM;
        }
        return mPosManager.fingerSetPwd(pwd);
    }

    /**
     * Applies the same 0 to 99999999 range as setPwd before asking the device.
     */
    @Deprecated
    public int verifyPwd(int pwd) {
        if (pwd < 0) {
            return -EPARAM;
        }
        if (pwd / 10000000 >= 10) {
            return -EPARAM;
        }
        return mPosManager.fingerVfyPwd(pwd);
    }

    /**
     * 这个函数最多阻塞timeout毫秒，每5ms调用putFinger提示用户指纹放置到<p/>
     * 中心点，同时循环的调用抓取图片接口，直到抓取成功或者超时<p/>
     * {@link #fingerGrabCheck()}<p/>
     *
     * @param timeout  超时时间，单位ms
     * @param listener 可以传null
     * @return 返回成功或者异常，也可能是等待发生超时
     */
    public int grabImgProcess(int timeout, OnGrapImgProcessListener listener)
            throws InterruptedException {
        // Elapsed time is measured with nanoTime, which does not follow wall-clock changes, and is
        // converted to milliseconds below.
        long start = System.nanoTime();
        int grab = -1;
        while (grab < 0) {
            // Each round sleeps 5 ms and prompts before checking the time. With a timeout of 0,
            // the first round returns -243 without any grab attempt. With 10000, at most about
            // 2000 rounds run, and fewer because each grab check also takes time.
            Thread.sleep(5);
            if (null != listener) {
                listener.putFinger();
            }
            int expire = (int) ((System.nanoTime() - start) / (1000 * 1000));
            if (expire >= timeout) {
                return -ETIMEOUT;
            }
            // The loop ends on the first non-negative value, which is returned unchanged. A
            // negative result just means trying again until time runs out.
            grab = fingerGrabCheck();
            Log.i("finger_test", "finger grab check ret:" + grab);
        }
        return grab;
    }

    /**
     * 指纹录入的时候调用这个函数按压4次
     *
     * @param id       指纹录入的id
     * @param listener 录入过程的回调
     * @return 错误码
     * @throws InterruptedException
     */
    public int entryFingerprint(int id, OnEntryFingerListener listener)
            throws InterruptedException {
        // Uses 4 presses and 10000 ms per press. On an Ara device this returns -241, because Ara
        // enrolment requires exactly 3 presses.
        return entryFingerprint(id, MERGE_COUNT, 10 * 1000, listener);
    }

    /**
     * 指纹录入的时候调用这个函数按压count次
     *
     * @param id       指纹录入的id
     * @param count    按压次数
     * @param timeout  每次抓图的超时时间，单位ms
     * @param listener 录入过程的回调
     * @return 错误码
     * @throws InterruptedException
     */
    public int entryFingerprint(int id, int count, int timeout,
                                OnEntryFingerListener listener)
            throws InterruptedException {
        // The Ara check comes first, so on Ara only a count of 3 passes; on other devices 1 to 4
        // presses are accepted.
        if (isAra && count != 3) {
            // ara一次只能设置3次
            return -EPARAM;
        }
        if (count < 1 || count > MERGE_COUNT) {
            return -EPARAM;
        }

        // Press i is turned into a feature in buffer i, so the presses fill buffers 1 to count in
        // order.
        for (int i = 1; i <= count; i++) {
            if (null != listener) {
                listener.onEntryFinger(i);
            }

            // A failure during a press reports that press number i, while store and merge failures
            // report -1.
            int grab = grabImgProcess(timeout, listener);
            if (grab < 0) {
                if (null != listener) {
                    listener.onFailed(i, Type.GRAB_IMG, grab);
                }
                return grab;
            }

            if (null != listener) {
                listener.onUpImg();
            }

            grab = fingerGenerateChar(i);
            if (grab < 0) {
                if (null != listener) {
                    listener.onFailed(i, Type.GENERATE_CHAR, grab);
                }
                return grab;
            }
            // Ara stores every press into the same library id right away, which is why the merge
            // step below is skipped for it.
            if (isAra) {
                grab = storeChar(i, id);
                if (grab < 0) {
                    if (null != listener) {
                        listener.onFailed(-1, Type.STORE_CHAR, grab);
                    }
                    return grab;
                }
            }
            if (null != listener) {
                listener.onSuccess(i);
            }

            // 移开手指/finger
            while (true) {
                Thread.sleep(1);
                if (fingerGrabCheck() != 0) {
                    break;
                }
                if (null != listener) {
                    listener.removeFinger();
                }
            }
        }

        if (isAra) {
            return 0;
        }

        // With two or more presses, the device merges buffers 1 to count starting at buffer 1. A
        // single press is already in buffer 1 and goes straight to storage.
        if (count > 1) {
            int ret = fingerMergeChar(TM_BUF_ID, count);
            if (ret < 0) {
                if (null != listener) {
                    listener.onFailed(-1, Type.MERGE_CHAR, ret);
                }
                return ret;
            }
        }

        // 存储到模版指定的id
        int store = storeChar(TM_BUF_ID, id);
        if (store < 0) {
            if (null != listener) {
                listener.onFailed(-1, Type.STORE_CHAR, store);
            }
            return store;
        }
        return 0;
    }

    /**
     * 录入指纹，Ara设备按type指定的特征类型存储
     *
     * @param id       指纹录入的id
     * @param count    按压次数
     * @param type     特征类型
     * @param timeout  每次抓图的超时时间，单位ms
     * @param listener 录入过程的回调
     * @return 错误码
     * @throws InterruptedException
     */
    public int entryFingerprint(int id, int count, FeatureType type, int timeout, OnEntryFingerListener listener) throws InterruptedException {
        // Same flow as the count-based overload, except that on Ara devices the type selects which
        // store call is made.
        if (isAra && count != 3) {
            // ara一次只能设置3次
            return -EPARAM;
        }
        if (count < 1 || count > MERGE_COUNT) {
            return -EPARAM;
        }

        for (int i = 1; i <= count; i++) {
            if (null != listener) {
                listener.onEntryFinger(i);
            }

            int grab = grabImgProcess(timeout, listener);
            if (grab < 0) {
                if (null != listener) {
                    listener.onFailed(i, Type.GRAB_IMG, grab);
                }
                return grab;
            }

            if (null != listener) {
                listener.onUpImg();
            }

            grab = fingerGenerateChar(i);
            if (grab < 0) {
                if (null != listener) {
                    listener.onFailed(i, Type.GENERATE_CHAR, grab);
                }
                return grab;
            }
            if (isAra) {
                // If type is null or matches neither constant, no store call happens. grab then
                // keeps the non-negative result from generating the feature, so the press counts
                // as successful.
                if (type == FeatureType.ARA_NORMAL) {
                    grab = storeChar(i, id);
                } else if (type == FeatureType.ARA_ISO) {
                    grab = storeCharAraIso(i, id);
                }
                if (grab < 0) {
                    if (null != listener) {
                        listener.onFailed(-1, Type.STORE_CHAR, grab);
                    }
                    return grab;
                }
            }
            if (null != listener) {
                listener.onSuccess(i);
            }

            // 移开手指/finger
            while (true) {
                Thread.sleep(1);
                if (fingerGrabCheck() != 0) {
                    break;
                }
                if (null != listener) {
                    listener.removeFinger();
                }
            }
        }

        if (isAra) {
            return 0;
        }

        if (count > 1) {
            int ret = fingerMergeChar(TM_BUF_ID, count);
            if (ret < 0) {
                if (null != listener) {
                    listener.onFailed(-1, Type.MERGE_CHAR, ret);
                }
                return ret;
            }
        }

        // 存储到模版指定的id
        int store = storeChar(TM_BUF_ID, id);
        if (store < 0) {
            if (null != listener) {
                listener.onFailed(-1, Type.STORE_CHAR, store);
            }
            return store;
        }
        return 0;
    }


    public int getFingerprint(FeatureType type, int timeout,
                              OnGetFingerListener listener) throws InterruptedException {
        // Only Ara devices support this; any other device gets -241 before any capture.
        if (!isAra) {
            return -EPARAM;
        }

        int grab = grabImgProcess(timeout, listener);
        if (grab < 0) {
            if (null != listener) {
                listener.onFailed(grab);
            }
            return grab;
        }

        if (null != listener) {
            listener.onUpImg();
        }

        // Features are read into a 1024-byte buffer, and the returned length decides how many
        // bytes the listener receives in a new array.
        byte[] buf = new byte[1024];
        // type.ordinal() is sent, so ARA_NORMAL becomes 0 and ARA_ISO becomes 1. A null type
        // throws NullPointerException here, after the capture.
        int len = fingerGetFeature(type.ordinal(), buf);
        if (len < 0) {
            if (null != listener) {
                listener.onFailed(len);
            }
            return len;
        }
        if (null != listener) {
            byte[] b = new byte[len];
            System.arraycopy(buf, 0, b, 0, len);
            listener.onSuccess(b, len);
        }
        // Success returns 0, not the length. The feature bytes reach only the listener, so without
        // a listener they are discarded.
        return 0;
    }

    /**
     * 上传指纹特征，buffer的长度一般取2048个字节
     *
     * @param id 缓存id或入库id
     * @param b  返回的字节
     * @return >=0 表示buffer的大小
     */
    private int upChar(int id, byte[] b) {
        return mPosManager.fingerUpChar(id, b);
    }

    private int upCharAraIso(int id, byte[] b) {
        return mPosManager.fingerUpCharAraIso(id, b);
    }

    /**
     * 下载指纹特征到指定id
     *
     * @param id 指定的id
     * @param b  数据buf
     * @return 错误码
     */
    private int downChar(int id, byte[] b) {
        return mPosManager.fingerDownChar(id, b);
    }

    /**
     * 获取指纹设备类型
     *
     * @return {@link #FINGER_ZW} 或 {@link #FINGER_ARA}
     */
    public int getDeviceType() {
        // Queries the device on every call; open uses the same call to set the Ara flag.
        return mPosManager.fingerGetDeviceType();
    }

    /**
     * width -- 指纹图片宽度
     *
     * @return 指纹图片宽度
     */
    public int getPixelWidth() {
        return mPosManager.fingerGetPixelWidth();
    }

    /**
     * height -- 指纹图片的高度
     *
     * @return 指纹图片的高度
     */
    public int getPixelHeight() {
        return mPosManager.fingerGetPixelHeight();
    }

    private int fingerGetFeature(int type, byte[] feature) {
        return mPosManager.fingerGetFeature(type, feature);
    }

    /**
     * 导出指定id的指纹模板
     *
     * @param id   导出指定模版id
     * @param data 数据体,长度至少需要是2048
     * @return 返回的数据大小
     */
    public int exportChar(int id, byte[] data) {
        // A missing buffer or one shorter than 2048 bytes returns a plain -1, not one of the
        // negated constants.
        if (null == data || data.length < 2048) {
            return -1;
        }
        // Only a result of exactly 0 continues; any other value, positive or negative, becomes the
        // return value.
        int ret = checkIDTemplate(id);
        if (0 != ret) {
            Log.e("Finger", "checkIDTemplate exist failed");
            return ret;
        }

        ret = fingerLoadChar(TM_BUF_ID, id);
        if (0 != ret) {
            Log.e("Finger", "loadChar failed");
            return ret;
        }

        // Ara uploads by library id, while other devices upload from buffer 1, where the template
        // was just loaded. The device result, the data size on success, is returned.
        return isAra ? upChar(id, data) : upChar(TM_BUF_ID, data);
    }


    /**
     * 导出指定id的指纹模板
     *
     * @param id   导出指定模版id
     * @param data 数据体,长度至少需要是2048
     * @param type Ara设备导出的特征类型
     * @return 返回的数据大小
     */
    public int exportChar(int id, byte[] data, FeatureType type) {
        if (null == data || data.length < 2048) {
            return -1;
        }
        int ret = checkIDTemplate(id);
        if (0 != ret) {
            Log.e("Finger", "checkIDTemplate exist failed");
            return ret;
        }

        ret = fingerLoadChar(TM_BUF_ID, id);
        if (0 != ret) {
            Log.e("Finger", "loadChar failed");
            return ret;
        }

        // On Ara, if type matches neither constant, ret keeps the 0 from the load and nothing is
        // written into data.
        if (isAra) {
            if (type == FeatureType.ARA_NORMAL) {
                ret = upChar(id, data);
            } else if (type == FeatureType.ARA_ISO) {
                ret = upCharAraIso(id, data);
            }
        } else {
            ret = upChar(TM_BUF_ID, data);
        }
        return ret;
    }

    /**
     * 这个接口给一个16字节的byte数组，返回的是生成的随机数
     *
     * @param data 16字节的随机数buf
     * @return 错误码
     */
    private int fingerGetRandomCode(byte[] data) {
        if (data == null) {
            return -ENULL;
        }
        if (data.length != 16) {
            return -EPARAM;
        }
        return mPosManager.fingerGetRandomCode(data);
    }

    private int fingerReboot(byte[] data, int len) {
        if (data == null) {
            return -ENULL;
        }
        // Both the array length and len must be 16, matching the random code that updateBin
        // fetches.
        if (data.length != len || len != 16) {
            return -EPARAM;
        }
        return mPosManager.fingerReBoot(data, len);
    }

    /**
     * 获取随机数并重启到更新模式后更新bin文件
     *
     * @param data bin文件数据
     * @return 错误码
     */
    public int updateBin(byte[] data) {
        // The order matters: a random code is fetched, passed to the reboot call, and only then is
        // the image sent. A failure at either earlier step returns before any image data is sent.
        if (data == null) {
            return -ENULL;
        }
        byte[] random = new byte[16];

        int ret = fingerGetRandomCode(random);
        if (ret < 0) {
            return ret;
        }

        // 1. 设置到reboot模式
        ret = fingerReboot(random, random.length);
        if (ret < 0) {
            return ret;
        }

        // 2. 更新bin文件
        return mPosManager.fingerUpdate(data, data.length);
    }

    /**
     * 不经过random判定直接更新bin文件<br/>
     *
     * @param data bin文件数据
     * @return 错误码
     */
    public int updateBinStraight(byte[] data) {
        if (data == null) {
            return -ENULL;
        }

        // Sends the image without the random-code and reboot steps that updateBin performs first.
        return mPosManager.fingerUpdate(data, data.length);
    }

    /**
     * Names the step that failed, passed as the action argument of OnEntryFingerListener.onFailed.
     */
    public enum Type {
        GRAB_IMG, GENERATE_CHAR, MERGE_CHAR, STORE_CHAR;
    }

    /**
     * getFingerprint sends the ordinal to the device, so reordering these constants changes the
     * value sent.
     */
    public enum FeatureType {
        ARA_NORMAL, ARA_ISO
    }

    /**
     * putFinger is called once per polling round, about every 5 ms, while grabImgProcess waits for
     * a finger.
     */
    public interface OnGrapImgProcessListener {
        /**
         * putFinger 提示用户把手指放到上面<br/>
         */
        void putFinger();
    }

    /**
     * 录入指纹的回调
     */
    public interface OnEntryFingerListener extends OnGrapImgProcessListener {
        /**
         * 提示用户进行指纹的录入操作
         *
         * @param time 第几次
         */
        void onEntryFinger(int time);

        /**
         * 抓取图片成功
         */
        void onUpImg();

        /**
         * action中的操作执行成功
         *
         * @param time 执行的第几次
         */
        void onSuccess(int time);

        /**
         * 操作执行失败
         *
         * @param time   第几次失败
         * @param action 失败的操作
         * @param result 返回的详细错误码
         */
        void onFailed(int time, Type action, int result);

        /**
         * 提示用户移开手指<br/>
         */
        void removeFinger();
    }

    /**
     * 获得指定类型的指纹数据
     */
    public interface OnGetFingerListener extends OnGrapImgProcessListener {

        /**
         * 抓取图片成功
         */
        void onUpImg();

        /**
         * action中的操作执行成功
         *
         * @param bytes  返回指定的提取数据
         * @param length 返回当前的数据长度
         */
        void onSuccess(byte[] bytes, int length);

        /**
         * 操作执行失败
         *
         * @param result 返回的详细错误码
         */
        void onFailed(int result);
    }
}
