/*
 * Wraps serial-port access: each method checks its arguments and then forwards to a PosManager
 * instance held by this object, returning that manager's int status codes. A port is opened either
 * by port number or by a device path built from the port constant and a baud rate. Reads and
 * writes copy a sub-range into a fresh array when the offset is nonzero, because the manager calls
 * take only an array and a count. Reads, writes and available are synchronized on the object,
 * while open and close are not; close takes no port number.
 */
package cn.com.lornelix;

import java.io.IOException;

public class SerialPort
{
    /**
     * Each SerialPort keeps the object returned by PosManager.create(), and every port operation
     * below goes through it.
     */
    private PosManager mPosManager = PosManager.create();

    private static final String TAG = "SerialPort";

    public static boolean DEBUG = true;
    // 串口未打开
    public static final int SERIAL_UN_OPEN = -1;
    // 打开串口出错
    public static final int SERIAL_ERROR_OPEN = -2;
    // 串口波特率错误
    public static final int SERIAL_ERROR_BAUDRATE = -3;
    // 串口读出错
    public static final int SERIAL_ERROR_READ = -4;
    // 串口写出错
    public static final int SERIAL_ERROR_WRITE = -5;
    // 串口setting出错
    public static final int SERIAL_ERROR_SETTING = -6;
    // 串口读写无效的资源（nil or 0x0）
    public static final int SERIAL_INVALID_RESOURCE = -7;
    // 串口读写无效的文件（Unknown）
    public static final int SERIAL_INVALID_FILE = -8;
    // 串口读写校验出错
    public static final int SERIAL_ERROR_CRC = -9;
    // 串口读写或打开超时
    public static final int SERIAL_ERROR_TIMEOUT = -10;
    // 串口读数据为空
    public static final int SERIAL_ERROR_EMPTY = -11;
    /**
     * Zero is the documented success result of open and close, and every error code above is
     * negative, so callers can test for a result below zero.
     */
    public static final int SERIAL_RESULT_OK = 0;
    // 参数错误
    public static final int PARAM_ERROR = -100;

    //ttyHSL0串口
    public static final int PORT_NUM_TTYHSL0 = 0;
    //GSM_PORT串口
    public static final int PORT_NUM_GSMPORT = 1;
    //ttyHSVT3串口
    public static final int PORT_NUM_TTYHSVT3 = 2;
    //ttyUSB1串口
    public static final int PORT_NUM_TTYUSB1 = 4;

    // 波特率
    public static final int B0 = 0;
    public static final int B50 = 50;
    public static final int B75 = 75;
    public static final int B110 = 110;
    public static final int B150 = 150;
    public static final int B200 = 200;
    public static final int B300 = 300;
    public static final int B600 = 600;
    public static final int B1200 = 1200;
    public static final int B1800 = 1800;
    public static final int B2400 = 2400;
    public static final int B4800 = 4800;
    public static final int B9600 = 9600;
    public static final int B19200 = 19200;
    public static final int B38400 = 38400;
    public static final int B57600 = 57600;
    public static final int B115200 = 115200;
    public static final int B230400 = 230400;
    public static final int B460800 = 460800;
    public static final int B500000 = 500000;
    public static final int B576000 = 576000;
    public static final int B921600 = 921600;
    public static final int B1000000 = 1000000;
    public static final int B1152000 = 1152000;
    public static final int B1500000 = 1500000;
    public static final int B2000000 = 2000000;
    public static final int B2500000 = 2500000;
    public static final int B3000000 = 3000000;
    public static final int B3500000 = 3500000;
    public static final int B4000000 = 4000000;
    /**
     * open port
     * 
     * @param portNum
     *            port num
     * @return SERIAL_RESULT_OK if success or other if failured.
     */
    public int open(int portNum)
    {
        // 判断参数的合理性
        if (portNum < PORT_NUM_TTYHSL0) {
            // Only negative numbers are rejected here; any non-negative number, including 3, is
            // passed to the manager as given.
            return PARAM_ERROR;
        }
        return mPosManager.serialPortOpen(portNum);
    }
    /**
     * open port
     * 
     * @param portNum
     *            portNum ~ [ 0： ttyHSL0; 1： GSM; 2： ttyHSVT3; 4： ttyUSB1 ]
     * @param acceptedBaudRatio baud rate, must not be negative
     * @return SERIAL_RESULT_OK if success or other if failured.
     */
    public int open(int portNum, int acceptedBaudRatio)
    {
        // 判断参数的合理性
    	if (acceptedBaudRatio < 0) {
            return PARAM_ERROR;
        }
        StringBuilder builder = new StringBuilder();
    	// Each listed port number maps to one fixed device path. Port 3, like any other unlisted
    	// number, falls through to PARAM_ERROR.
    	if (portNum == PORT_NUM_TTYHSL0)
    	{
    		builder.append("/dev/ttyHSL0");
    	}
    	else if (portNum == PORT_NUM_GSMPORT)
		{
    		builder.append("/d/GSM_PORT");
		}
    	else if (portNum == PORT_NUM_TTYHSVT3)
    	{
    		builder.append("/dev/ttyHSVT3");
    	}
    	else if (portNum == PORT_NUM_TTYUSB1)
    	{
    		builder.append("/dev/ttyUSB1");
    	}
    	else
    	{
    		return PARAM_ERROR;
    	}
        // The path goes out as bytes together with its char length. The two agree because every
        // path here is plain ASCII.
        return mPosManager.serialPortOpenDev(builder.toString().getBytes(), builder.length(), acceptedBaudRatio);
    }

    public synchronized int write(final byte[] out) throws IOException
    {
        return write(out, 0, out.length);
    }
    public synchronized int write(final byte[] out, int offset, int count) throws IOException
    {
        // Check the arguments.
        if (out == null) {
            throw new NullPointerException();
        } else if (offset < 0 || offset > out.length || count < 0 || offset + count > out.length || offset + count < 0) {
            throw new IndexOutOfBoundsException();
        } else if (count == 0) {
            // An empty write is reported as PARAM_ERROR, unlike read, which returns 0 for count 0.
            return PARAM_ERROR;
        }
        if (offset == 0) {
            return mPosManager.serialPortWrite(out, count);
        } else {
            // Example: write(buf, 2, 3) copies buf[2], buf[3] and buf[4] into a new 3-byte array,
            // because the manager call has no offset parameter.
            byte[] data = new byte[count];
            System.arraycopy(out, offset, data, 0, count);
            return mPosManager.serialPortWrite(data, count);
        }
    }

    /**
     * get number of available bytes
     * 
     * @return available byte count if success or other if failured.
     */
    public synchronized int available()
    {
        // The no-argument form always queries port 0.
        return available(PORT_NUM_TTYHSL0);
    }


    public synchronized int available(int portNum)
    {
        // 判断参数的合理性
        if (portNum < PORT_NUM_TTYHSL0) {
            return PARAM_ERROR;
        }
        return mPosManager.serialPortAvailable(portNum);
    }


    public synchronized int read(final byte[] in) throws IOException
    {
        return read(in, 0, in.length);
    }
    public synchronized int read(final byte[] in, int offset, int count) throws IOException
    {
        // Check the arguments.
        if (in == null) {
            throw new NullPointerException();
        } else if (offset < 0 || count < 0 || count > in.length - offset) {
            throw new IndexOutOfBoundsException();
        } else if (count == 0) {
            return 0;
        }
        if (offset == 0) {
            return mPosManager.serialPortRead(in, count);
        } else {
            byte[] data = new byte[count];
            System.arraycopy(in, offset, data, 0, count);
            int ret = mPosManager.serialPortRead(data, count);
            // copy the bytes read back into the caller's buffer at the offset
            if (ret > 0) {
                // Math.min keeps the copy inside the count-sized window. With count 4 and ret 2,
                // only in[offset] and in[offset+1] change, and a negative ret leaves in untouched.
                System.arraycopy(data, 0, in, offset, Math.min(ret, count));
            }
            return ret;
        }
    }

    /**
     * close port
     * 
     * @return SERIAL_RESULT_OK if success or other if failured.
     */
    public int close()
    {
        // No port number is passed, so the manager call alone determines what is closed.
        return mPosManager.serialPortClose();
    }

}
