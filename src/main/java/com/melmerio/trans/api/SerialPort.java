package com.melmerio.trans.api;

import cn.com.lornelix.PosManager;

import java.io.IOException;

/**
 * All methods share one static cn.com.lornelix.SerialPort. It is assigned only in the constructor,
 * so an instance must exist before any static call. Each new instance replaces the shared port.
 */
public class SerialPort {
    private final static String TAG = "SerialPort";
    
    private PosManager mPosManager = PosManager.create();
    private static cn.com.lornelix.SerialPort serialPort = null;
	public static final int PARAM_ERROR = -100;//传入参数错误--
	
	public SerialPort() {
    	serialPort = mPosManager.serialPort();
	}
	
    /**
     * 串口打开
     * @param port 串口号
     * @return 状态
     */
    public int open_Api(int port){
    	if (port < 0){
    		return PARAM_ERROR;
    	}
    	return serialPort.open(port);
    }

    /**
     * This overload validates only speed, while open_Api(int) validates only port.
     */
    public static int open_Api(int port,int speed){
    	if (speed < 0){
    		return PARAM_ERROR;
    	}
    	
    	return serialPort.open(port, speed);
    }

    /**
     * 串口写数
     * @param data
     * @throws java.io.IOException
     */
    public static int write_Api(byte[] data) throws IOException {
    	return write_Api(data, 0, data.length);
    }

    /**
     * 串口写数
     * @param data 数据区
     * @param offset 偏移量
     * @param len 长度
     */
    public static int write_Api(byte[] data, int offset,
    		int len){
    	// An IOException becomes -1, so callers get only a status code; read_Api does the same.
    	try
        {
            return serialPort.write(data, offset, len);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * A timeout of 0 is passed to available.
     */
    public static int available_Api(){
    	return available_Api(0);
    }

    public static int available_Api(int timeout){
    	return serialPort.available(timeout);
    }

    /**
     * 串口读数
     * @param data 数据区
     * @return 实际读数
     * @throws java.io.IOException
     */
    public static int read_Api(byte[] data) throws IOException {
    	return read_Api(data, 0, data.length);
    }

    /**
     * 串口读数
     * @param data 数据区
     * @param offset 偏移量
     * @param len 长度
     * @return 实际读数
     */
    public static int read_Api(byte[] data, int offset,
    		int len){
        try
        {
            return serialPort.read(data, offset, len);
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return -1;
        }
    }

    public static int close_Api(){
    	return serialPort.close();
    }
}
