package cn.com.lornelix;

/**
 * Slot settings passed with a smart card power-on; every caller in this project passes null.
 */
public class SmartCardSlotInfo {
}
