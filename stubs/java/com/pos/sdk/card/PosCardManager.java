/*
 * Stand-in for PosCardManager of the A90S terminal's SDK (com.pos.sdk), no hardware: the IC,
 * contactless, magnetic-stripe and memory-card readers. The readers hold one simulated card, which
 * tests put in with simInsert (none by default):
 * - slot 1 IC, 2 contactless, 4 magnetic stripe, 8 memory card (SLE4442);
 * - getCardInfo copies simInfo; every APDU (and ID-card or Mifare command) is answered by simApdu
 *   with data then SW1 SW2;
 * - simMemory is the card's memory: SLE4442 main memory from 0, or 64 Mifare blocks of 16 bytes;
 *   simPsc and simPscCount are the SLE4442 PSC and its tries left; simM1Key is the Mifare key.
 * A detection is reported to the listeners (onCardDetected) before detectCard returns and the
 * result is the slot; with no card in an open slot, detectCard returns 0 and stays armed, and
 * simInsert reports to the armed managers at once. A swiped magnetic card is reported once.
 * Memory-card commands are TLVs (tag, BER length, value) with the tags of IcApiSB.
 */
package com.pos.sdk.card;

import android.os.Bundle;

import com.pos.sdk.utils.PosByteArray;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.UnaryOperator;

public class PosCardManager {

    public interface EventListener {
        void onInfo(PosCardManager mgr, int infoType, int infoCode);

        void onError(PosCardManager mgr, int errType, int errCode);

        void onCardDetected(PosCardManager mgr, int slot);
    }

    public static int simSlot;
    public static PosCardInfo simInfo = new PosCardInfo();
    public static UnaryOperator<byte[]> simApdu = apdu -> new byte[] {(byte) 0x90, 0x00};
    public static byte[] simMemory = new byte[1024];
    public static byte[] simPsc = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF};
    public static int simPscCount = 3;
    public static byte[] simM1Key = {(byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF};

    private static final List<PosCardManager> OPEN = new CopyOnWriteArrayList<>();
    private static boolean pscVerified;

    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private int openMask;
    private boolean armed;

    /** Puts a card in slot (0 = takes it out) and reports it to the managers waiting for one. */
    public static void simInsert(int slot, PosCardInfo info) {
        simSlot = slot;
        simInfo = info == null ? new PosCardInfo() : info;
        pscVerified = false;
        for (PosCardManager m : OPEN) {
            m.report();
        }
    }

    /** Every call gives a manager of its own; all of them share the readers. */
    public static PosCardManager getDefault() {
        return new PosCardManager();
    }

    public void registerListener(EventListener l) {
        listeners.add(l);
    }

    public void unregisterListener(EventListener l) {
        listeners.remove(l);
    }

    /** slotMask: the slots to open (7 = IC, contactless and magnetic stripe). 0 = ok. */
    public int open(int slotMask, Bundle args) {
        openMask = slotMask;
        if (!OPEN.contains(this)) {
            OPEN.add(this);
        }
        return 0;
    }

    public void close() {
        openMask = 0;
        armed = false;
        OPEN.remove(this);
    }

    /** Cancels a pending detection. */
    public void removeCard(Bundle args) {
        armed = false;
    }

    /** The slot detected, 0 = no card yet (the detection stays armed), -1 = not open. */
    public int detectCard(Bundle args, int timeout) {
        if (openMask == 0) {
            return -1;
        }
        armed = true;
        return report();
    }

    private int report() {
        int slot = simSlot;
        if (!armed || (slot & openMask) == 0) {
            return 0;
        }
        armed = false;
        for (EventListener l : listeners) {
            l.onCardDetected(this, slot);
        }
        if (slot == 4) {
            simSlot = 0;
        }
        return slot;
    }

    private boolean present(int slots) {
        return (simSlot & openMask & slots) != 0;
    }

    /** Powers the IC or memory card on. 0 = ok. */
    public int resetCard() {
        pscVerified = false;
        return present(1 | 8) ? 0 : -1;
    }

    /** 0 = ok: info gets the card's data; -1 = no card in that slot. */
    public int getCardInfo(int slot, PosCardInfo info) {
        if (slot != simSlot || !present(slot)) {
            return -1;
        }
        info.mAttribute = simInfo.mAttribute == null ? new byte[0] : simInfo.mAttribute.clone();
        info.mCardType = simInfo.mCardType;
        info.mSerialNum = simInfo.mSerialNum == null ? new byte[0] : simInfo.mSerialNum.clone();
        return 0;
    }

    /** 0 = ok: data gets the answer without the status words, sw gets SW1 SW2. */
    public int transmitApduToCard(byte[] apdu, int len, PosByteArray data, PosByteArray sw) {
        byte[] r = answer(Arrays.copyOf(apdu, len));
        if (r == null || r.length < 2) {
            return -1;
        }
        set(data, Arrays.copyOf(r, r.length - 2));
        set(sw, Arrays.copyOfRange(r, r.length - 2, r.length));
        return 0;
    }

    public int SidCardTransmitCmd(byte[] cmd, PosByteArray out) {
        return transmit(cmd, out);
    }

    public int MifareCardTransmitCmd(byte[] cmd, PosByteArray out) {
        return transmit(cmd, out);
    }

    private int transmit(byte[] cmd, PosByteArray out) {
        byte[] r = answer(cmd);
        if (r == null) {
            return -1;
        }
        set(out, r);
        return 0;
    }

    private byte[] answer(byte[] cmd) {
        return present(1 | 2) ? simApdu.apply(cmd) : null;
    }

    private static void set(PosByteArray out, byte[] b) {
        out.buffer = b;
        out.len = b.length;
    }

    public int M1CardKeyAuth(int sector, int keyType, byte[] key, byte[] uid) {
        return present(2) && key != null && key.length >= 6
                && Arrays.equals(Arrays.copyOf(key, 6), simM1Key) ? 0 : -1;
    }

    public int M1CardReadBlock(int block, PosByteArray out) {
        if (!present(2) || block < 0 || block >= 64) {
            return -1;
        }
        set(out, Arrays.copyOfRange(simMemory, block * 16, block * 16 + 16));
        return 0;
    }

    public int M1CardWriteBlock(int block, byte[] data) {
        if (!present(2) || block < 0 || block >= 64 || data == null || data.length < 16) {
            return -1;
        }
        System.arraycopy(data, 0, simMemory, block * 16, 16);
        return 0;
    }

    /**
     * op '+' (43) or '-' (45): adds value to or takes it from the value block and writes the
     * result, as a value block, to targetBlock.
     */
    public int M1CardOperateBlock(int op, int block, int value, int targetBlock) {
        if (!present(2) || (op != '+' && op != '-') || block < 0 || block >= 64
                || targetBlock < 0 || targetBlock >= 64) {
            return -1;
        }
        int s = block * 16;
        int v = (simMemory[s] & 0xFF) | (simMemory[s + 1] & 0xFF) << 8 | (simMemory[s + 2] & 0xFF) << 16
                | simMemory[s + 3] << 24;
        v = op == '+' ? v + value : v - value;
        byte[] b = new byte[16];
        for (int i = 0; i < 4; i++) {
            b[i] = b[8 + i] = (byte) (v >> (8 * i));
            b[4 + i] = (byte) ~b[i];
        }
        System.arraycopy(simMemory, s + 12, b, 12, 4);
        System.arraycopy(b, 0, simMemory, targetBlock * 16, 16);
        return 0;
    }

    /**
     * SLE4442 commands: tag 0x11 command (0 close, 1 open, 2 read, 3 write, 4 verify PSC, 5 change
     * PSC, 6 tries left as error-counter bits), 0x12 area (0 main memory), 0x15 address, 0x16
     * length, 0x17 data. Writes need a verified PSC. 0 = ok.
     */
    public int MemoryCardTransmitCmd(byte[] tlv, PosByteArray out) {
        if (!present(8)) {
            return -1;
        }
        byte[][] v = new byte[256][];
        for (int i = 0; i < tlv.length; ) {
            int tag = tlv[i++] & 0xFF;
            int len = tlv[i++] & 0xFF;
            if (len > 0x80) {
                int n = len & 0x7F;
                len = 0;
                while (n-- > 0) {
                    len = (len << 8) | (tlv[i++] & 0xFF);
                }
            }
            v[tag] = Arrays.copyOfRange(tlv, i, i + len);
            i += len;
        }
        int cmd = v[0x11] == null ? -1 : v[0x11][0];
        int area = v[0x12] == null ? 0 : v[0x12][0];
        int addr = v[0x15] == null ? 0 : v[0x15][0] & 0xFF;
        byte[] data = v[0x17];
        set(out, new byte[0]);
        switch (cmd) {
            case 0:
            case 1:
                return 0;
            case 2:
                int len = v[0x16] == null ? 0 : v[0x16][0] & 0xFF;
                if (area != 0 || addr + len > 256) {
                    return -1;
                }
                set(out, Arrays.copyOfRange(simMemory, addr, addr + len));
                return 0;
            case 3:
                if (area != 0 || !pscVerified || data == null || addr + data.length > 256) {
                    return -1;
                }
                System.arraycopy(data, 0, simMemory, addr, data.length);
                return 0;
            case 4:
                if (simPscCount == 0) {
                    return -1;
                }
                pscVerified = Arrays.equals(data, simPsc);
                simPscCount = pscVerified ? 3 : simPscCount - 1;
                return pscVerified ? 0 : -1;
            case 5:
                if (!pscVerified || data == null || data.length != 3) {
                    return -1;
                }
                simPsc = data;
                return 0;
            case 6:
                set(out, new byte[] {(byte) ((1 << simPscCount) - 1)});
                return 0;
            default:
                return -1;
        }
    }
}
