/*
 * Parses an ASN.1-style tag-length-value byte buffer into a tree of TR34Sequence nodes and, along
 * the way, copies selected raw byte runs into shared static fields. decodeTr34(byte[]) is the
 * entry point: it resets part of the shared state, reads the outer header, then walks the content.
 * For each container tag it recurses through the three-argument decodeTr34, and it stores each
 * primitive element as a tag/length/value entry. headerLen, dataLen and checkedLen read the short,
 * 0x81 or 0x82 length forms and reject lengths that run past the buffer. In nested elements an
 * object identifier is classified by dataType into the static type, and the bytes of the next
 * unrecognised tag go to the field that type selects.
 */
package com.melmerio.trans.api.struct;

import android.util.Log;

import com.melmerio.utils.ByteUtils;
import com.melmerio.utils.CommonConvert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TR34Sequence {
    public static final String TAG = "TR34";

    public static final byte SET = 0x30;
    public static final byte SEQUENCE = 0x31;
    public static final byte UNUSE = 0x03;
    public static final byte CONTEXT_SPECIFIC = (byte) 0x80;

    public static final byte INTEGER = 0x02;
    public static final byte OCTET_STRING = 0x04;
    public static final byte OBJECT_IDENTIFIER = 0x06;
    public static final byte UTC_TIME = 0x17;
    public static final byte NULL = 0x05;
    public static final byte PRINTABLE_STRING = 0x13;

    public static final byte CONTEXT_SPEC1 = (byte) 0xA1;
    public static final byte CONTEXT_SPEC = (byte) 0xA0;
    /**
     * Tags accepted by isData. Container tags are tested first through isSetSequence, so only
     * NULL, INTEGER, OBJECT_IDENTIFIER, PRINTABLE_STRING and UTC_TIME reach the primitive branch
     * of the nested decoder.
     */
    public static final byte[] HEADLIST = {CONTEXT_SPEC1,NULL,SET,SEQUENCE,INTEGER,OBJECT_IDENTIFIER,PRINTABLE_STRING,OCTET_STRING,CONTEXT_SPECIFIC, CONTEXT_SPEC,UNUSE,UTC_TIME};

    public static final String OID_SHA1 = "1.3.14.3.2.26";
    public static final String OID_SHA256 = "2.16.840.1.101.3.4.2.1";


    public static final String OID_RSAES_PKCS1_v1_5 = "1.2.840.113549.1.1.1";
    public static final String OID_RSAES_OAEP = "1.2.840.113549.1.1.7";

    public static final String OID_OAEP_MGF1 = "1.2.840.113549.1.1.8";

    public static final String OID_OAEP_SHA256 = "2.16.840.1.101.3.4.2.1";

    public static final String OID_SHA1_RSA = "1.2.840.113549.1.1.5";
    public static final String OID_SHA256_RSA = "1.2.840.113549.1.1.11";
    public static final String OID_SHA384_RSA = "1.2.840.113549.1.1.12";
    public static final String OID_SHA512_RSA = "1.2.840.113549.1.1.13";

    // each entry: tag, length, value bytes
    List<byte[][]> data;

    /**
     * Start of this element within the buffer given to the root decodeTr34. The root is 0, and
     * each child adds its index inside the parent to the parent's offset.
     */
    public int offset;
    /**
     * Whole element size, header plus content, so a parent steps past a child by adding this
     * value.
     */
    public int length;
    /**
     * Shared decode results. dataType and the nested decodeTr34 write them, and callers read them
     * after decodeTr34(byte[]) returns. Every decode writes to the same fields, so a new decode
     * replaces the values of the last one.
     */
    public static int keyType;
    public static byte[] tempPed;
    public static byte[] ped;
    public static byte[] savePed;

    public static byte[] sign;
    public static byte[] Iv;

    /**
     * Chooses between Iv and savePed for types 2 and 4. At 0 the next raw run becomes Iv and count
     * goes to 1; at 1 the run becomes savePed and count returns to 0.
     */
    public static int count = 0;

    public List<TR34Sequence> tr34SequenceList;

    /**
     * Nesting depth: 0 for the root, and one more for each level of recursion.
     */
    public int layer;


    /**
     * Root factory. It clears count, tempPed, savePed, sign and Iv before a fresh decode; ped,
     * dataRaw, type and keyType keep whatever an earlier decode left in them.
     */
    public static TR34Sequence setTr34Sequence() {
        count = 0;
        tempPed = null;
        savePed = null;
        sign = null;
        Iv = null;
        TR34Sequence tr34Sequence = new TR34Sequence();
        tr34Sequence.layer = 0;
        tr34Sequence.tr34SequenceList = new ArrayList<>();
        tr34Sequence.data = new ArrayList<>();
        return tr34Sequence;
    }

    /**
     * Child factory. It leaves the static state untouched, so values gathered earlier in the same
     * tree survive.
     */
    public static TR34Sequence setTr34Sequence(int layer) {
        Log.d(TAG, "tr34layer " + layer);
        TR34Sequence tr34Sequence = new TR34Sequence();
        tr34Sequence.layer = layer;
        tr34Sequence.tr34SequenceList = new ArrayList<>();
        tr34Sequence.data = new ArrayList<>();
        return tr34Sequence;
    }


    public TR34Sequence() {
    }

    public void setLength(int length) {
        this.length = length;
    }

    /**
     * The length is stored as the bytes CommonConvert.intToBytes returns for len. The value array
     * is added as given, not copied.
     */
    public void addData(byte[] valueBytes, byte tag, int len) {
        byte[] tags = {tag};
        byte[] length = CommonConvert.intToBytes(len);
        byte[][] data = {tags, length, valueBytes};
        this.data.add(data);
    }

    public void addTr34SequenceList(TR34Sequence tr34Sequence) {
        tr34SequenceList.add(tr34Sequence);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Classification of the last object identifier that dataType matched. 0 means none is pending;
     * the nested decoder sets it back to 0 once a run is stored.
     */
    public static int type;

    /**
     * Worked example: for 30 06 02 01 05 02 01 07 the header is 2 bytes and length is 8. At index
     * 2, tag 02 is read with value 05 and index moves to 5. Then value 07 is read and index
     * reaches 8, which ends the loop.
     */
    public static TR34Sequence decodeTr34(byte[] data) {
        TR34Sequence tr34Sequence = setTr34Sequence();
        Log.d(TAG, "" + CommonConvert.bytesToHexString(data));
        int index = headerLen(data);
        // checkedLen throws when the declared content is longer than the buffer. Any bytes past
        // length are ignored.
        tr34Sequence.length = index + checkedLen(data);
        tr34Sequence.setOffset(0);
        Log.d(TAG, "sequence offset " + tr34Sequence.offset + " length " + dataLen(data));
        while (index < tr34Sequence.length) {
            // The rest of the buffer from index, so each inner header is read at dataTemp[0].
            byte[] dataTemp = ByteUtils.subBytes(data, index, data.length - index);
            if (isSetSequence(data[index])) {
                TR34Sequence tr34Sequence1 = decodeTr34(dataTemp, index, tr34Sequence.layer + 1);
                tr34Sequence.addTr34SequenceList(tr34Sequence1);
                index = index + tr34Sequence1.length;
            } else {
                // At the root every non-container tag is decoded as a primitive, with no object
                // identifier check.
                int dataLen = checkedLen(dataTemp);
                int header = headerLen(dataTemp);
                byte[] valueBytes = new byte[dataLen];
                System.arraycopy(dataTemp, header, valueBytes, 0, dataLen);
                int offset = tr34Sequence.offset;
                index = index + header + dataLen;
                tr34Sequence.addData(valueBytes, dataTemp[0], dataLen);
                Log.d(TAG, "decodeTr34: data " + CommonConvert.bytes2HexString(valueBytes) + " type " + CommonConvert.byte2HexString(dataTemp[0]) + " length " + dataLen);
            }
        }
        return tr34Sequence;
    }

    /**
     * Decodes one nested element whose header starts at data[0]. offset is its position in the
     * root buffer, and layer is its depth.
     */
    public static TR34Sequence decodeTr34(byte[] data, int offset, int layer) {
        TR34Sequence tr34Sequence = setTr34Sequence(layer);
        int index = headerLen(data);
        tr34Sequence.length = index + checkedLen(data);
        tr34Sequence.setOffset(offset);
        Log.d(TAG, "sequence offset " + tr34Sequence.offset + " length " + dataLen(data));
        while (index < tr34Sequence.length) {
            byte[] dataTemp = ByteUtils.subBytes(data, index, data.length - index);
            if (isSetSequence(data[index])) {
                // The child's offset is this element's offset plus its position inside this
                // element.
                TR34Sequence tr34Sequence1 = decodeTr34(dataTemp, offset + index, tr34Sequence.layer + 1);
                tr34Sequence.addTr34SequenceList(tr34Sequence1);
                index = index + tr34Sequence1.length;
            } else if (isData(data[index])) {
                int dataLen = checkedLen(dataTemp);
                int header = headerLen(dataTemp);
                byte[] valueBytes = new byte[dataLen];
                System.arraycopy(dataTemp, header, valueBytes, 0, dataLen);
                // Only identifiers inside nested elements update type. The next unrecognised tag
                // in traversal order consumes that type.
                if (dataTemp[0] == OBJECT_IDENTIFIER) {
                    dataType(valueBytes);
                }
                int offsetTemp = tr34Sequence.offset;
                index = index + header + dataLen;
                tr34Sequence.addData(valueBytes, dataTemp[0], dataLen);
                Log.d(TAG, "decodeTr34: data " + CommonConvert.bytes2HexString(valueBytes) + " type " + CommonConvert.byte2HexString(dataTemp[0]) + " length " + dataLen);
            } else {
                // Unknown tag: the raw run is as long as this element's own declared content
                // length, dataLen(data) rather than dataTemp's, and it is copied starting at the
                // unknown tag byte. When that tag is the first content byte, the run is exactly
                // the rest of the element and the loop ends.
                Log.d(TAG, "decodeTr34: data " + CommonConvert.byte2HexString(dataTemp[0]));
                if (dataLen(data) > dataTemp.length) {
                    throw new IllegalArgumentException("TLV length exceeds available data");
                }
                byte[] valueBytes = new byte[dataLen(data)];
                index += dataLen(data);
                System.arraycopy(dataTemp, 0, valueBytes, 0, valueBytes.length);
                // store the raw bytes according to the last recognized OID
                switch (type) {
                    // An identifier of class 1 sends its run to tempPed. type is then cleared, so
                    // a later run goes to ped.
                    case 0x01:
                        tempPed = valueBytes;
                        type = 0;
                        break;
                    case 0x02:
                    case 0x04:
                        // first value is kept as IV, the second as savePed
                        if (count == 0) {
                            count++;
                            Iv = valueBytes;
                        } else {
                            savePed = valueBytes;
                            count = 0;
                            type = 0;
                        }
                        break;
                    case 0x03:
                        sign = valueBytes;
                        type = 0;
                        break;
                    case 0x05:
                        dataRaw = valueBytes;
                        type = 0;
                        break;
                    // Reached when no identifier is pending. ped is overwritten by each such run,
                    // and type is left unchanged.
                    default:
                        ped = valueBytes;
                        break;
                }
            }
        }
        return tr34Sequence;
    }


    /**
     * Linear scan of HEADLIST that returns true on the first equal tag.
     */
    public static boolean isData(byte type) {
        for (byte tp : HEADLIST) {
            if (type == tp) {
                return true;
            }
        }
        return false;
    }

    public static byte[] dataRaw;

    /**
     * Worked examples: 30 82 01 2C gives 0x012C = 300, 30 81 C8 gives 200, and 30 45 gives 69. The
     * method does no bounds checks of its own; checkedLen provides them.
     */
    public static int dataLen(byte[] data) {
        int length = 0;
        if (data[1] == (byte) 0x82) {
            length = (data[2] & 0xff) << 8;
            length = length | (data[3] & 0xFF);
        } else if (data[1] == (byte) 0x81) {
            length = (data[2] & 0xFF);
        } else {
            length = (data[1] & 0xFF);
        }
        return length;
    }

    /**
     * Compares the whole identifier value with five fixed encodings and sets type 1 to 5 on a
     * match. The second match also sets keyType 1, and the fourth sets keyType 2. With no match,
     * type keeps its previous value.
     */
    public static void dataType(byte[] data) {
        if (Arrays.equals(data, CommonConvert.hexStringToByte("2A864886F70D010107"))) {
            type = 0x01;
        } else if (Arrays.equals(data, CommonConvert.hexStringToByte("2A864886F70D0307"))) {
            type = 0x02;
            keyType = 0x01;
        } else if (Arrays.equals(data, CommonConvert.hexStringToByte("2A864886F70D01010B"))) {
            type = 0x03;
        } else if (Arrays.equals(data, CommonConvert.hexStringToByte("608648016503040102"))) {
            keyType = 0x02;
            type = 0x04;
        } else if (Arrays.equals(data, CommonConvert.hexStringToByte("2A864886F70D010701"))) {
            type = 0x05;
        }
    }

    /**
     * Estimates the header size from a content length. For example, 50 gives 2, 150 gives 3 and
     * 300 gives 4.
     */
    public static int getPosition(int dataLen) {
        int position = 0;
        if (dataLen < 100) {
            position = 2;
        } else if (dataLen < 256) {
            position = 3;
        } else {
            position = 4;
        }
        return position;
    }

    /**
     * Header size is 4 for the 0x82 form, 3 for 0x81, and 2 for any other length byte.
     */
    private static int headerLen(byte[] data) {
        if (data == null || data.length < 2) {
            throw new IllegalArgumentException("truncated TLV header");
        }
        if (data[1] == (byte) 0x82) {
            return 4;
        } else if (data[1] == (byte) 0x81) {
            return 3;
        }
        return 2;
    }

    /**
     * For example, a 10-byte buffer with a 2-byte header and a declared length of 9 throws,
     * because only 8 content bytes are available.
     */
    private static int checkedLen(byte[] data) {
        int header = headerLen(data);
        if (data.length < header) {
            throw new IllegalArgumentException("truncated TLV header");
        }
        int len = dataLen(data);
        if (len > data.length - header) {
            throw new IllegalArgumentException("TLV length exceeds available data");
        }
        return len;
    }

    /**
     * Tags decoded as nested containers. OCTET_STRING, UNUSE and the context tags are included, so
     * their content is parsed as further TLV elements.
     */
    public static boolean isSetSequence(byte type) {
        if (type == UNUSE || type == CONTEXT_SPECIFIC || type == SEQUENCE || type == SET || type == CONTEXT_SPEC || type == OCTET_STRING || type == CONTEXT_SPEC1) {
            return true;
        }
        return false;
    }
}
