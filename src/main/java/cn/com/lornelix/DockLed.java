/*
 * Drives an LED controller over the serial device /dev/ttyUSB1 by sending framed text commands and
 * checking the reply. Every public method follows the same sequence: validate the arguments, open
 * the device, initialise it at 115200, write a command wrapped in STX (0x02) and ETX (0x03), read
 * the reply with readReply, match it against STX "ok" ETX with compareBuffer, then close. The
 * device is opened and closed inside each call, so no connection is held between calls. Results
 * are integer codes: 1 for success, and negative values for bad arguments, open failure, wrong
 * reply or init failure.
 */
package cn.com.lornelix;

import android.os.SystemClock;

public class DockLed {

    private static final String TAG = "DockLed";

    /**
     * Created once per instance. Each public method opens it at the start and closes it on every
     * return path, so calls reuse this object but never an already open connection.
     */
    TtyDevice device = new TtyDevice("/dev/ttyUSB1");
    private SerialPort serialPort;

    /**
     * Switches one LED on. An index outside 1 to 4 returns -1 before the device is touched.
     * Otherwise it returns 1 on an ok reply, -2 if open fails, -4 if init fails, and -3 for any
     * other reply, including no reply within the read timeout.
     */
    public int ledOn(int ledIndex) {
        if (ledIndex < 1 || ledIndex > 4) {
            return -1;
        }
        // The device is closed even on this failure path, as on every other exit after an open
        // attempt.
        if (device.open() < 0) {
            device.close();
            return -2;
        }
        if (device.init(115200) < 0) {
            device.close();
            return -4;
        }
        String led = "led" + ledIndex;
        // For ledIndex 2 this builds STX "setled2=on" ETX. The two control characters are ASCII
        // start-of-text and end-of-text around the command.
        String command = (char) 0x02 + "set" + led + "=on" + (char) 0x03;
        // getBytes uses the platform default charset. Every character here is ASCII, so each one
        // becomes a single byte.
        byte[] bytes = command.getBytes();
        // A write failure is only printed. The method still reads a reply, so the outcome is
        // decided by the reply check alone.
        try {
            device.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] recByte = readReply();

        if (compareBuffer(recByte)==true) {
            device.close();
            return 1;
        } else {
            device.close();
            return -3;
        }
    }

    /**
     * Same sequence and codes as ledOn, with "=off"; for ledIndex 4 the text between the framing
     * bytes is "setled4=off".
     */
    public int ledOff(int ledIndex) {
        if (ledIndex < 1 || ledIndex > 4) {
            return -1;
        }
        if (device.open() < 0) {
            device.close();
            return -2;
        }
        if (device.init(115200) < 0) {
            device.close();
            return -4;
        }
        String led = "led" + ledIndex;
        String command = (char) 0x02 + "set" + led + "=off" + (char) 0x03;
        byte[] bytes = command.getBytes();
        try {
            device.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] recByte = readReply();

        if (compareBuffer(recByte)==true) {
            device.close();
            return 1;
        } else {
            device.close();
            return -3;
        }
    }

    /**
     * 函数功能：通过串口发送LED灯闪烁的命令
     * <p>
     * 输入参数：
     * ledIndex --- led灯编号，为1，2，3，4
     * onTime --- led灯亮的时间
     * offTime --- led灯灭的时间
     * <p>
     * 返回参数：
     * 返回值为正数表示执行成功，返回值为负数表示执行失败。
     * -1 --- ledIndex参数错误
     * -2 --- open串口设备失败
     * -3 --- LED返回的数据不是 STX "ok" ETX
     * -4 --- 串口初始化失败
     */
    public int ledBlink(int ledIndex, int onTime, int offTime) {
        if (ledIndex < 1 || ledIndex > 4) {
            return -1;
        }
        if (device.open() < 0) {
            device.close();
            return -2;
        }
        if (device.init(115200) < 0) {
            device.close();
            return -4;
        }
        String led = "led" + ledIndex;
        // onTime and offTime are written as decimal text with no range checks. ledBlink(1, 500,
        // 200) sends "setled1=blink,500,200", and a negative value is sent with its minus sign.
        String command = (char) 0x02 + "set" + led + "=blink," + onTime + "," + offTime + (char) 0x03;
        byte[] bytes = command.getBytes();
        try {
            device.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] recByte = readReply();

        if (compareBuffer(recByte)) {
            device.close();
            return 1;
        } else {
            device.close();
            return -3;
        }
    }

    /**
     * Reads the controller's reply. Eight bytes is room for the four-byte reply; reads are
     * collected until four bytes have arrived. There are at most 100 polls with a 5 ms sleep
     * between them, so about 500 ms plus read time before giving up. A read exception closes the
     * device and leaves as an unchecked exception instead of a negative code.
     */
    private byte[] readReply() {
        byte[] recByte = new byte[8];
        int rev = 0;
        int total = 0;
        for (int i = 0; i < 100; i++) { //该循环用来模仿超时，因为timeout个ms之后没读到返回值就认为超时
            try {
                // Each read gets only the room left in recByte, so the collected data can never
                // run past 8 bytes. For example, after 3 bytes have arrived the next chunk is 5
                // bytes.
                byte[] chunk = new byte[recByte.length - total];
                rev = device.read(chunk);
                if(rev>0){ //返回值大于0说明read返回了数据，累计到4字节后跳出循环，去解读返回值
                    // Partial replies are joined in order, so a reply that arrives as 1 byte and
                    // then 3 bytes still fills offsets 0 to 3.
                    System.arraycopy(chunk, 0, recByte, total, rev);
                    total += rev;
                    if (total >= 4) {
                        break;
                    }
                }
            } catch (Exception e) {
                device.close();
                throw new RuntimeException(e);
            }
            SystemClock.sleep(5);
        }
        // On timeout the unfilled positions stay 0. If fewer than four bytes arrived, position 3
        // is 0 and cannot equal ETX, so callers end with -3.
        return recByte;
    }

    /**
     * 函数功能：比较返回值是否为 STX "ok" ETX
     * <p>
     * 输入参数：
     * recByte --- led返回的数据，为byte数组。
     * <p>
     * 返回参数：
     * true --- 返回的数据是 STX "ok" ETX
     * false --- 返回的数据不是 STX "ok" ETX
     */
    private boolean compareBuffer(byte[] recByte) {
        // Only the first four bytes are compared. Bytes 4 to 7 of the reply buffer are ignored, so
        // trailing data after a valid reply still counts as ok.
        byte[] okRef = new byte[]{2, 111, 107, 3};
        // readReply always returns 8 bytes, so this check only matters for shorter arrays passed
        // in some other way.
        if (recByte.length < okRef.length) {
            return false;
        }
        for (int i = 0; i < okRef.length; i++) {
            if (recByte[i] != okRef[i]) {
                return false;
            }
        }
        return true;
    }
    /**
     * 函数功能：通过串口发送LED灯打开的命令
     *
     * 输入参数：
     *      ledIndex[] --- led灯编号，为数字1~4
     *
     * 返回参数：
     *      返回值为正数表示执行成功，返回值为负数表示执行失败。
     *      -1 --- ledIndex参数错误
     *      -2 --- open串口设备失败
     *      -3 --- LED返回的数据不是 STX "ok" ETX
     *      -4 --- 串口初始化失败
     */
    public int MultiLedOn(int ledIndex[]  ) {
        // A null or empty array, or one with more than four entries, returns -1 before any element
        // is read; this keeps ledIndex[0] below in bounds.
        if (ledIndex==null || ledIndex.length >4 ||ledIndex.length<1){
            return -1;
        }

        // Builds a comma list that starts from the first index. Entries equal to the first are
        // skipped and all others are appended in order, so {2,3,2} gives "led2,led3" and {2,3,3}
        // gives "led2,led3,led3".
        String led= "led"+ledIndex[0];
        for(int ledIndexitem:ledIndex) {
            // An invalid index anywhere in the array returns -1 before the device is opened, even
            // if the earlier entries were valid.
            if (ledIndexitem < 1 || ledIndexitem > 4) {
                return -1;
            }
            else if(ledIndexitem!=ledIndex[0]){
                led+=",led"+ledIndexitem;
            }
        }

        if(device.open() < 0){
            device.close();
            return -2;
        }
        if(device.init(115200) < 0){
            device.close();
            return -4;
        }

        // For {1,3} this sends STX "setled1,led3=on" ETX.
        String command = (char)0x02 + "set" + led + "=on" + (char)0x03;
        byte bytes[] = command.getBytes();

        try {
            device.write(bytes);
        }catch (Exception e){
            e.printStackTrace();
        }

        byte[] recByte = readReply();

        if(compareBuffer(recByte)==true) {
            device.close();
            return 1;
        }
        else {
            device.close();
            return -3;
        }
    }
    /**
     * 函数功能：通过串口发送LED灯关闭的命令
     *
     * 输入参数：
     *      ledIndex[] --- led灯编号，为数字1~4
     *
     * 返回参数：
     *          返回值为正数表示执行成功，返回值为负数表示执行失败。
     *          -1 --- ledIndex参数错误
     *          -2 --- open串口设备失败
     *          -3 --- LED返回的数据不是 STX "ok" ETX
     *          -4 --- 串口初始化失败
     */

    public int MultiLedOff(int[] ledIndex  ) {
        if (ledIndex==null || ledIndex.length >4 ||ledIndex.length<1){
            return -1;
        }

        String led= "led"+ledIndex[0];
        for(int ledIndexitem:ledIndex)
        {
            if(ledIndexitem < 1 || ledIndexitem > 4){
                return -1;
            }
            else if(ledIndexitem!=ledIndex[0]){
                led+=",led"+ledIndexitem;
            }
        }

        if(device.open() < 0){
            device.close();
            return -2;
        }
        if(device.init(115200) < 0){
            device.close();
            return -4;
        }
        // For the single-entry array {4} the list is just "led4", so this sends the same command
        // as ledOff(4).
        String command = (char)0x02 + "set" + led + "=off" + (char)0x03;
        byte bytes[] = command.getBytes();
        try {
            device.write(bytes);
        }catch (Exception e){
            e.printStackTrace();
        }

        byte[] recByte = readReply();

        if(compareBuffer(recByte)==true) {
            device.close();
            return 1;
        }
        else {
            device.close();
            return -3;

        }
    }

    /**
     * 函数功能：通过串口发送LED灯闪烁的命令
     *
     * 输入参数：
     *      ledIndex[] --- led灯编号，为数字1~4
     *      int onTime --- led灯亮的时间
     *      int offTime --- led灯灭的时间
     *
     * 返回参数：
     *          返回值为正数表示执行成功，返回值为负数表示执行失败。
     *          -1 --- ledIndex参数错误
     *          -2 --- open串口设备失败
     *          -3 --- LED返回的数据不是 STX "ok" ETX
     *          -4 --- 串口初始化失败
     */
    public int MultiLedBlink(int[] ledIndex ,int onTime , int offTime) {

        if (ledIndex==null || ledIndex.length >4 ||ledIndex.length<1){
            return -1;
        }

        String led= "led"+ledIndex[0];
        for(int ledIndexitem:ledIndex) {
            if (ledIndexitem < 1 || ledIndexitem > 4) {
                return -1;
            }
            else if(ledIndexitem!=ledIndex[0]){
                led+=",led"+ledIndexitem;
            }
        }

        if(device.open() < 0){
            device.close();
            return -2;
        }
        if(device.init(115200) < 0) {
            device.close();
            return -4;
        }

        // All listed LEDs share one on/off timing: {1,2} with 300 and 300 sends
        // "setled1,led2=blink,300,300".
        String command = (char)0x02 + "set" + led + "=blink," + onTime + "," + offTime + (char)0x03;
        byte bytes[] = command.getBytes();
        try {
            device.write(bytes);
        }catch (Exception e){
            e.printStackTrace();
        }

        byte[] recByte = readReply();

        if(compareBuffer(recByte)==true) {
            device.close();
            return 1;
        }
        else {
            device.close();
            return -3;
        }
    }
    /**
     * 函数功能：复位LED控制器
     *
     * 输入参数：
     * delayValue --- 复位的时间
     *
     * 返回参数：
     * 返回值为正数表示执行成功，返回值为负数表示执行失败。
     * -1 --- delayValue参数错误
     * -2 --- open串口设备失败
     * -4 --- 串口初始化失败
     */
    public int Reset(int delayValue) {
        if (delayValue < 1) {
            return -1;
        }
        if (device.open() < 0) {
            device.close();
            return -2;
        }
        if (device.init(115200) < 0) {
            device.close();
            return -4;
        }
        // A delayValue of 50 sends "setsystem=reset,50" between the framing bytes.
        String command = (char) 0x02 + "setsystem=reset," + delayValue + (char) 0x03;
        byte bytes[] = command.getBytes();
        try {
            device.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // No reply is read here, so -3 is never returned. 1 only means the write was attempted; a
        // write exception is printed and still yields 1.
        device.close();
        return 1;
    }
    /**
     * 函数功能：开关USB_to_Serial设备
     *
     * 输入参数：
     * boolean on打开或关闭USB_to_Serial设备
     *
     * 返回参数：
     * 返回值为正数表示执行成功，返回值为负数表示执行失败。
     * -2 --- open串口设备失败
     * -3 --- LED返回的数据不是 STX "ok" ETX
     * -4 --- 串口初始化失败
     */
    public int SwitchUSBSerial(boolean on) {
        if (device.open() < 0) {
            device.close();
            return -2;
        }
        if (device.init(115200) < 0) {
            device.close();
            return -4;
        }
        // There is no argument to check, so -1 is never returned. true sends "setusbsw=on" and
        // false sends "setusbsw=off".
        String onStr = (on) ? "on" : "off";
        String command = (char) 0x02 + "setusbsw=" + onStr + (char) 0x03;
        byte[] bytes = command.getBytes();
        try {
            device.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] recByte = readReply();

        if (compareBuffer(recByte)) {
            device.close();
            return 1;
        } else {
            device.close();
            return -3;
        }
    }
}
