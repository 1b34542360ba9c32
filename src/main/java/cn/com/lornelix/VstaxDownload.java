package cn.com.lornelix;

/**
 * Argument type of PosManager's tax module file download; nothing in this project builds one yet.
 */
public class VstaxDownload {
}
