package cn.com.lornelix;

/**
 * Tax module access handed out by PosManager; nothing in this project calls its device functions
 * yet (the fiscal service is reached through its own app instead).
 */
public class Vstax {

    protected Vstax() {
    }
}
