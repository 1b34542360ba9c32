package com.melmerio.trans.api.struct;

/**
 * Which memory card to address: the slot in CardNo and the card type in CardType (8, 9 and 10 are
 * the types IcApiBY knows; 9 is the SLE4428).
 */
public class MemCardInfo {
    public byte CardNo;
    public byte CardType;

    public byte getCardNo() {
        return CardNo;
    }

    public void setCardNo(byte cardNo) {
        CardNo = cardNo;
    }

    public void setCardType(byte cardType) {
        CardType = cardType;
    }
}
