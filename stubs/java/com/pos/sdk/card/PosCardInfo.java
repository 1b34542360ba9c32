/*
 * Stand-in for PosCardInfo of the A90S terminal's SDK (com.pos.sdk), no hardware: what
 * PosCardManager.getCardInfo reports about the card in a slot.
 */
package com.pos.sdk.card;

public class PosCardInfo {

    /**
     * IC and memory card: the ATR. Magnetic stripe: the tracks as [track number][length][data]...
     */
    public byte[] mAttribute;

    /** Contactless card: its type. */
    public int mCardType;

    /** Contactless card: its UID. */
    public byte[] mSerialNum;

    public PosCardInfo() {
    }
}
