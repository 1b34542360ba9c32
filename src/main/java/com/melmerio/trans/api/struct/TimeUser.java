/*
 * Packs an hour, minute and second into a binary record of three bytes padded to four, and reads
 * them back. toBytes writes hour, min and sec at offsets 0, 1 and 2 with a zero byte at offset 3,
 * and toBean reads the same offsets.
 */
package com.melmerio.trans.api.struct;

import com.melmerio.base.interfaces.StructInterface;

public class TimeUser implements StructInterface {
    private byte hour;
    private byte min;
    private byte sec;

    public byte getHour() {
        return hour;
    }

    public void setHour(byte hour) {
        this.hour = hour;
    }

    public byte getMin() {
        return min;
    }

    public void setMin(byte min) {
        this.min = min;
    }

    public byte getSec() {
        return sec;
    }

    public void setSec(byte sec) {
        this.sec = sec;
    }

    @Override
    public int size() {
        // Three one-byte fields give 3, and 3 % 4 = 3, so one padding byte makes the record 4
        // bytes.
        int size = 0;
        size += 1;
        size += 1;
        size += 1;
        int mod = size%4;
        if(mod != 0){
            size += (4 - mod);
        }
        return size;
    }

    @Override
    public byte[] toBytes() {
        byte[] bytes = new byte[size()];
        byte[] temp = null;
        int index = 0;
        temp = new byte[1];
        temp[0] = hour;
        System.arraycopy(temp,0,bytes,index,temp.length);
        index += temp.length + 0;

        temp = new byte[1];
        temp[0] = min;
        System.arraycopy(temp,0,bytes,index,temp.length);
        index += temp.length;

        temp = new byte[1];
        temp[0] = sec;
        System.arraycopy(temp,0,bytes,index,temp.length);
        index += temp.length;

        // The padding is zero, since both the new array and the destination start zero-filled.
        int mod = index % 4;
        if(mod != 0){
            temp = new byte[4 - mod];
            System.arraycopy(temp,0,bytes,index,temp.length);
            index += temp.length;
        }
        return bytes;
    }

    @Override
    public void toBean(byte[] bytes) {
        byte[] temp = null;
        int index = 0;
        temp = new byte[1];
        System.arraycopy(bytes,index,temp,0,temp.length);
        hour = temp[0];
        index += temp.length + 0;

        temp = new byte[1];
        System.arraycopy(bytes,index,temp,0,temp.length);
        min = temp[0];
        index += temp.length;

        temp = new byte[1];
        System.arraycopy(bytes,index,temp,0,temp.length);
        sec = temp[0];
        index += temp.length;

    }
}
