package com.melmerio.page.widget.body.custom;

/**
 * A PIN keyboard, drawn (KeyBoard) or made of a screen's own keys (the PIN activities).
 */
public interface IKeyBoard {

    /** Confirms the digits entered so far, as the confirm key does. */
    void enter();

    void setKeyLen(int keyLen);

    void setDispMsg(String msg);

    void setAmount(String amount);

    void setDispAmount(boolean disp);

    void setDispPwdBox(boolean disp);

    void setOnKeyBoardListener(OnKeyBoardClickListener l);
}
