package com.melmerio.trans.api.struct;

/**
 * Password operation on a memory card: CheckOrModify 0 verifies OldPwd, 1 changes it to NewPwd.
 */
public class MemCardPwd {
    public int CheckOrModify;
    public byte[] OldPwd;
    public byte[] NewPwd;

    public int getCheckOrModify() {
        return CheckOrModify;
    }

    public void setCheckOrModify(int checkOrModify) {
        CheckOrModify = checkOrModify;
    }

    public byte[] getOldPwd() {
        return OldPwd;
    }

    public void setOldPwd(byte[] oldPwd) {
        OldPwd = oldPwd;
    }

    public byte[] getNewPwd() {
        return NewPwd;
    }

    public void setNewPwd(byte[] newPwd) {
        NewPwd = newPwd;
    }
}
