package cn.com.lornelix;

/**
 * Handed out by PosManager; nothing in this project calls its device functions yet.
 */
public class Buzzer {

    protected Buzzer() {
    }
}
