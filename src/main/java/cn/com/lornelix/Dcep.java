/*
 * Keeps a wallet's attributes, balance vouchers, bills, certificates, a private key and SM4 keys,
 * reading and writing all of them through the PosManager held by each instance. Attributes live in
 * one JSON object of hex strings, and every setter rewrites that whole object. Vouchers and bills
 * sit in numbered slots; a reserved slot for each kind holds an index table that addData,
 * deleteData and deleteDatas keep in step. SM2 signing, verification and encryption use Bouncy
 * Castle on the sm2p256v1 curve, while the SM2, SM3 and SM4 wrappers at the end call a lazily
 * opened Gm instance. getP10CertReq must run before setCert stores the P10 certificate, so that
 * the generated private key can be saved with it.
 */
package cn.com.lornelix;

import android.util.Log;

import com.payneteasy.tlv.BerTag;
import com.payneteasy.tlv.BerTlv;
import com.payneteasy.tlv.BerTlvParser;
import com.payneteasy.tlv.BerTlvs;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.CryptoException;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveGenParameterSpec;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.util.Strings;
import org.json.JSONObject;

/**
 * Each instance has its own manager handle and its own lazily created Gm instance. The key
 * generated by getP10CertReq is static, so all instances share it.
 */
public class Dcep {
    private static final String TAG = "dcep";

    /**
     * Selectors for getData, addData, deleteData and deleteDatas. TYPE_BAL routes to the voucher
     * slots and TYPE_BILL to the bill slots; any other value only logs an error.
     */
    private static final int TYPE_BAL = 0;
    private static final int TYPE_BILL = 1;

    private static final int DATA_TYPE_ANS = 0;
    private static final int DATA_TYPE_AN = 1;
    private static final int DATA_TYPE_N = 2;

    /**
     * JSON keys of the attribute object. Each value is stored as the hex text from
     * Utils.bytesToHexString and read back with Utils.hexStringToByte.
     */
    private static final String HW_KEY_WLTTXNCD = "wlttxncd";
    private static final String HW_KEY_APPTYPE = "apptype";
    private static final String HW_KEY_CID = "cid";
    private static final String HW_KEY_SEID = "seid";
    private static final String HW_KEY_ATC = "atc";
    private static final String HW_KEY_HWID = "hwid";
    private static final String HW_KEY_HWNAME = "hwname";
    private static final String HW_KEY_CRTTIME = "crttime";
    private static final String HW_KEY_HWLIMIT = "hwlimit";
    private static final String HW_KEY_CTRLINFO = "ctrlinfo";
    private static final String HW_KEY_TYPE = "type";
    private static final String HW_KEY_LEVEL = "level";
    private static final String HW_KEY_STATUS = "status";
    private static final String HW_KEY_PARENTHWID = "parenthwid";
    private static final String HW_KEY_PAY_TYPE = "pay_type";
    private static final String HW_KEY_PAY_INDEX = "pay_index";
    private static final String HW_KEY_WITHDRAW_NUM = "withdraw_num";

    /**
     * Ciphertext layouts for encrypByCert and decrypByCert. encrypt and decrypt map C1C3C2 to that
     * engine mode and every other value to C1C2C3, so both sides must pass the same value.
     */
    public static final int C1C2C3 = 0;
    public static final int C1C3C2 = 1;

    /**
     * Values for the one-byte status attribute. getWalletStatus returns 0 when the attribute is
     * missing or unreadable, and 0 matches none of these.
     */
    public static final byte HW_STATUS_NORMAL = 0x01;
    public static final byte HW_STATUS_LOGOUT = 0x02;
    public static final byte HW_STATUS_PENDING = 0x03;
    public static final byte HW_STATUS_DEACTIVATE = 0x04;
    public static final byte HW_STATUS_CLOSE = 0x05;
    public static final byte HW_STATUS_OTHER = 0x06;

	// 交易链编码
	private static final int TYPE_TRANCHAIN_INDEX = 99997;

	//余额凭证编码
	private static final int TYPE_BAL_COUNT_INDEX = 99998;
	
    //单据编码
	private static final int TYPE_BILL_COUNT_INDEX = 99999;

    /**
     * Certificate name that makes setCert also store the key made by the last getP10CertReq call.
     */
    public static final String P10_CERT_NAME = "jw_p10_cert";

	static {
		// Any provider already registered as BC is removed first, so later lookups by
		// BouncyCastleProvider.PROVIDER_NAME resolve to this bundled provider. The block runs
		// once, when the class is initialised.
		Security.removeProvider("BC");
		Security.addProvider(new BouncyCastleProvider());
	}

    /**
     * Every stored-data read and write in this class goes through this handle, created once per
     * instance in the constructor.
     */
    private PosManager manager;
    public Dcep() {
        manager = PosManager.create();
    }

    /**
     * Replaces the whole stored attribute blob with the first hwDataLen bytes of hwData. Only
     * setHwInfo calls it, after merging one key into the current JSON.
     */
    private int createHw(byte[] hwData, int hwDataLen) {
        if (hwData == null) {
            throw new NullPointerException("buffer should not be null");
        }
        return manager.dcepHwCreate(hwData, hwDataLen);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 获得设备信息类型、设置、获取
    ////////////////////////////////////////////////////////////////////////////////////////////////

    /**
     * 设置SeId。ANS
     * 
     * @param seid
     * @return
     */
    public int setSEId(byte[] seid) {
        return setHwInfo(HW_KEY_SEID, seid);
    }

    /**
     * 获取SeId。ANS
     * 
     * @return
     */
    public byte[] getSEId() {
        return getHwInfo(HW_KEY_SEID);
    }

    /**
     * 钱包父设备ID。ANS
     * 
     * @return
     */
    public int setParentWalletId(byte[] parentWalletId) {
        return setHwInfo(HW_KEY_PARENTHWID, parentWalletId);
    }

    public byte[] getParentWalletId(){
        return getHwInfo(HW_KEY_PARENTHWID);
    }
    
    /**
     * 获取ContextId。ANS
     * 
     * @return
     */
    public byte[] getContextId() {
        return getHwInfo(HW_KEY_CID);
    }

    /**
     * 设置ContextId。ANS
     * 
     * @param contextId
     * @return
     */
    public int setContextId(byte[] contextId) {
        return setHwInfo(HW_KEY_CID, contextId);
    }

    /**
     * 获取ATC。AN
     * 
     * @return
     */
    public long getATC() {
    	// A missing or unreadable attribute yields 0, so callers cannot tell an unset counter from
    	// a stored zero.
    	byte[] atc = getHwInfo(HW_KEY_ATC);
    	if (atc == null) {
    		return 0;
    	}
        return Utils.bytesToLong(atc);
    }

    /**
     * 设置ATC。AN
     * 
     * @param atc
     * @return
     */
    public int setATC(long atc) {
    	// Stored as the hex of Utils.longToBytes output; getATC converts it back with
    	// Utils.bytesToLong.
    	return setHwInfo(HW_KEY_ATC, Utils.longToBytes(atc));
    }

    /**
     * 获取钱包ID。ANS
     * 
     * @return
     */
    public byte[] getWalletId() {
        return getHwInfo(HW_KEY_HWID);
    }

    /**
     * 设置钱包ID。ANS
     * 
     * @param walletId
     * @return
     */
    public int setWalletId(byte[] walletId) {
        return setHwInfo(HW_KEY_HWID, walletId);
    }

    /**
     * 获取钱包名称。
     * 
     * @return
     */
    public byte[] getWalletName() {
        return getHwInfo(HW_KEY_HWNAME);
    }

    public int setPayIndex(byte[] payIndex) {
        return setHwInfo(HW_KEY_PAY_INDEX, payIndex);
    }

    public byte[] getPayIndex() {
        return getHwInfo(HW_KEY_PAY_INDEX);
    }
    
    public int setPayType(long payType) {
        // Encoded the same way as the ATC, and read back by getPayType with the same 0 default
        // when missing.
        return setHwInfo(HW_KEY_PAY_TYPE, Utils.longToBytes(payType));
    }

    public long getPayType() {
        byte[] payType = getHwInfo(HW_KEY_PAY_TYPE);
        if (payType == null) {
            return 0;
        }
        return Utils.bytesToLong(payType);
    }

    public int setCrashOutNum(byte[] num){
        return setHwInfo(HW_KEY_WITHDRAW_NUM, num);
    }

    public byte[] getCrashOutNum(){
        return getHwInfo(HW_KEY_WITHDRAW_NUM);
    }
    
    /**
     * 设置钱包名称。ANS
     * 
     * @param walletName
     * @return
     */
    public int setWalletName(byte[] walletName) {
        return setHwInfo(HW_KEY_HWNAME, walletName);
    }

    /**
     * 获取应用域。ANS
     * 
     * @return
     */
    public byte[] getAppType() {
        return getHwInfo(HW_KEY_APPTYPE);
    }

    /**
     * 设置应用域。ANS
     * 
     * @param appType
     * @return
     */
    public int setAppType(byte[] appType) {
        return setHwInfo(HW_KEY_APPTYPE, appType);
    }

    /**
     * 账户交易代码。
     * 
     * @return
     */
    public byte[] getWltTxnCd() {
        return getHwInfo(HW_KEY_WLTTXNCD);
    }

    /**
     * 账户交易代码。
     * 
     * @return
     */
    public int setWltTxnCd(byte[] wltTxnCd) {
        return setHwInfo(HW_KEY_WLTTXNCD, wltTxnCd);
    }

    /**
     * 设置创建时间。ANS
     * 
     * @param time
     * @return
     */
    public int setCreateTime(byte[] time) {
        return setHwInfo(HW_KEY_CRTTIME, time);
    }

    /**
     * 获取创建时间。ANS
     * 
     * @return
     */
    public byte[] getCreateTime() {
        return getHwInfo(HW_KEY_CRTTIME);
    }

    /**
     * 设置钱包限额。ANS
     * 
     * @param limit
     * @return
     */
    public int setWalletLimit(byte[] limit) {
        return setHwInfo(HW_KEY_HWLIMIT, limit);
    }

    /**
     * 获取钱包限额。ANS
     * 
     * @return
     */
    public byte[] getWalletLimit() {
        return getHwInfo(HW_KEY_HWLIMIT);
    }

    /**
     * 设置控制信息。ANS
     * 
     * @param ctrlInfo
     * @return
     */
    public int setCtrlInfo(byte[] ctrlInfo) {
        return setHwInfo(HW_KEY_CTRLINFO, ctrlInfo);
    }

    /**
     * 获取控制信息。ANS
     * 
     * @return
     */
    public byte[] getCtrlInfo() {
        return getHwInfo(HW_KEY_CTRLINFO);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 钱包余额类型、设置、获取
    ////////////////////////////////////////////////////////////////////////////////////////////////
    ///////////////////////// 通用余额凭证接口 /////////////////////////////
    /**
     * 获取指定凭证。ANS
     * 
     * @param index
     * @return
     */
    public byte[] getBalVoucher(int index) {
        // Returns a copy trimmed to the stored length, or null when the slot read gives 0 or less.
        return getData(TYPE_BAL, index);
    }

    /**
     * 存储余额凭证。ANS
     * 
     * @param balVoucher
     * @return
     */
    public int saveBalVoucher(byte[] balVoucher) {
        // Writes into the next free slot and appends that slot to the index table. Returns the new
        // index, or the non-positive save result on failure.
        return addData(TYPE_BAL, balVoucher);
    }

    /**
     * 修改余额凭证。ANS
     * 
     * @param index
     * @param balVoucher
     * @param balVoucherLen
     * @return
     */
    public int setBalVoucher(int index, byte[] balVoucher, int balVoucherLen) {
        // Overwrites the slot at index directly and leaves the index table untouched. getBalance
        // only counts the slot if the index is already listed in the table.
        return saveBalVoucher(index, balVoucher, balVoucherLen);
    }

    /**
     * 删除余额凭证。ANS
     * 
     * @param index
     * @return
     */
    public int deleteBalVoucher(int index) {
        // Only drops index from the index table; the slot content itself stays stored. Returns -1
        // when the index is not listed.
        return deleteData(TYPE_BAL, index);
    }

    /**
     * 删除所有余额凭证。ANS
     * 
     * @return
     */
    public int deleteAllBalVoucher() {
        // Resets the table count to zero without clearing any slot. The next saveBalVoucher
        // therefore starts again at index 0 and overwrites that slot.
        return deleteDatas(TYPE_BAL);
    }
    
    /**
     * 获取交易链。ANS
     * 
     * @return
     */
    public byte[] getTranChain(){
        // The transaction chain sits in the voucher slot space under a reserved index that is not
        // part of the index table. getBalance adds it on its own after the listed vouchers.
        byte[] data = new byte[4096];
        int len = getBalVoucher(TYPE_TRANCHAIN_INDEX, data, data.length);
        if (len <= 0) {
            return null;
        }
        if (len == 1 && data[0] == 0) {
            // 单个0x00表示交易链已删除
            return null;
        }
        // A stored chain of up to 4096 bytes comes back trimmed to the length the read reports.
        return Arrays.copyOf(data, len);
    }

    /**
     * 设置交易链。ANS
     * 
     * @param tranChain
     * @return
     */
    public int setTranChain(byte[] tranChain, int tranChainLen){
        // Rejects a length larger than the array. The array is then trimmed, so exactly
        // tranChainLen bytes go to the slot.
        if (tranChain == null || tranChainLen > tranChain.length) {
            Log.d(TAG, "data==null || dataLen>data.length");
            return -1;
        }
        tranChain = Arrays.copyOf(tranChain, tranChainLen);
    	return saveBalVoucher(TYPE_TRANCHAIN_INDEX, tranChain, tranChainLen);
    }

    /**
     * 删除交易链
     * 
     * @return
     */
    public int delTranChain(){
        // Deleting is a write, not a removal: the slot keeps a single 0x00 byte, which
        // getTranChain reports as null.
        byte[] value = new byte[]{0x00};
        return setTranChain(value, value.length);
    }

    ///////////////////////// 通用单据接口 /////////////////////////////

    /**
     * 获取指定单据。ANS
     * 
     * @param index
     * @return
     */
    public byte[] getBill(int index) {
        // Bills follow the same slot and index-table scheme as the vouchers, using the bill slots
        // and the table at TYPE_BILL_COUNT_INDEX.
        return getData(TYPE_BILL, index);
    }

    /**
     * 存储单据。ANS
     * 
     * @param bill
     * @return
     */
    public int saveBill(byte[] bill) {
        return addData(TYPE_BILL, bill);
    }

    /**
     * 修改单据。ANS
     * 
     * @param index
     * @param bill
     * @param billLen
     * @return
     */
    public int setBill(int index, byte[] bill, int billLen) {
        return saveBill(index, bill, billLen);
    }

    /**
     * 删除单据。ANS
     * 
     * @param index
     * @return
     */
    public int deleteBill(int index) {
        return deleteData(TYPE_BILL, index);
    }

    /**
     * 删除所有单据。ANS
     * 
     * @return
     */
    public int deleteAllBill() {
        return deleteDatas(TYPE_BILL);
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 钱包状态类型、设置、获取
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 获取钱包状态。
     * 
     * @return
     */
    public byte getWalletStatus() {
        // Only the first stored byte is returned, and a missing attribute gives 0. getWalletLevel
        // and getWalletType below work the same way on their own keys.
        byte[] status = getHwInfo(HW_KEY_STATUS);
        if (status == null) {
            return 0;
        }
        return status[0];
    }

    /**
     * 设置钱包状态。
     * 
     * @param status
     * @return
     */
    public int setWalletStatus(byte status) {
        return setHwInfo(HW_KEY_STATUS, new byte[] { status });
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 钱包等级类型、设置、获取
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 获取钱包等级.
     * 
     * @return
     */
    public byte getWalletLevel() {
        byte[] type = getHwInfo(HW_KEY_LEVEL);
        if (type == null) {
            return 0;
        }
        return type[0];
    }

    /**
     * 设置钱包等级。
     * 
     * @param type
     * @return
     */
    public int setWalletLevel(byte type) {
        return setHwInfo(HW_KEY_LEVEL, new byte[] { type });
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 钱包类型、设置、获取
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 获取钱包类型.
     * 
     * @return
     */
    public byte getWalletType() {
        byte[] type = getHwInfo(HW_KEY_TYPE);
        if (type == null) {
            return 0;
        }
        return type[0];
    }

    /**
     * 设置钱包类型。
     * 
     * @param type
     * @return
     */
    public int setWalletType(byte type) {
        return setHwInfo(HW_KEY_TYPE, new byte[] { type });
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // 通用余额接口
    ////////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 获取余额凭证数量
     * 
     * @return
     */
    public int getBalVoucherCount() {
        // Reads only the 8-byte count at the head of the voucher index table. A failed read or a
        // count of 0 or less gives 0.
        byte[] cnt = new byte[8];
        int len = getBalVoucher(TYPE_BAL_COUNT_INDEX, cnt, cnt.length);
        if (len <= 0) {
            return 0;
        }
        int res = (int) Utils.bytesToLong(Arrays.copyOf(cnt, 8));
        if (res <= 0) {
            return 0;
        }
        return res;
    }

    /**
     * 获取余额凭证索引表。
     * 
     * @return
     */
    public int[] getBalVoucherIndexTable() {
        // Table layout in the reserved slot: an 8-byte count, then one 8-byte entry per index,
        // each decoded with Utils.bytesToLong. For example, count 2 with entries 0 and 3 takes 24
        // bytes and yields {0, 3}. The 4096-byte buffer fits the count plus 511 entries.
        int indexList[];
        int res, len;
        byte[] data = new byte[4096];

        res = getBalVoucher(TYPE_BAL_COUNT_INDEX, data, data.length);
        if (res <= 0) {
            return new int[0];
        }

        len = (int) Utils.bytesToLong(Arrays.copyOf(data, 8));
        if (len <= 0) {
            return new int[0];
        }

        indexList = new int[len];
        for (int i = 0; i < indexList.length; i++) {
            // Entry i starts after the count, at byte 8 + i*8; for i = 2 that is bytes 24 to 31.
            indexList[i] = (int) Utils.bytesToLong(Arrays.copyOfRange(data, i * 8 + 8, i * 8 + 16));
        }

        return indexList;
    }

    /**
     * 获取余额
     * 
     * @return
     */
    public long getBalance() {
        // Adds up the tag 0x5A amount of every listed voucher, then adds the transaction chain's
        // amount if a chain is stored.
        long sum = 0;
        byte[] data = new byte[4096];
        int len;

        int indexList[] = getBalVoucherIndexTable();

        for (int i = 0; i < indexList.length; i++) {
            len = getBalVoucher(indexList[i], data, data.length);
            // If any listed voucher cannot be read, the whole result is 0 and the sum gathered so
            // far is dropped.
            if (len <= 0) {
                return 0;
            }
            sum += getBal(Arrays.copyOf(data, len));
        }
        // 交易链
        data = getTranChain();
        if (data != null) {
        	sum += getBal(data);
        }
        return sum;
    }

    /**
     * Puts the first six bytes of amount behind two zero bytes to form the 8-byte input for
     * Utils.bytesToLong. amount must have at least six bytes, or System.arraycopy throws.
     */
    private long amountBytesToLong(byte[] amount) {
    	byte[] data = new byte[8];
    	data[0] = 0;
    	data[1] = 0;
    	System.arraycopy(amount, 0, data, 2, 6);
        return Utils.bytesToLong(data);
    }

    /**
     * Parses the voucher as BER-TLV and takes the value of tag 0x5A as the amount.
     */
    private long getBal(byte[] balvoucher) {
        BerTlvParser parser = new BerTlvParser();
        BerTlvs tlvs = parser.parse(balvoucher);
        BerTlv berTlv = tlvs.find(new BerTag(0x5A));
        return amountBytesToLong(berTlv.getBytesValue());
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////

    private byte[] getHwInfo(String key) {
        // Reads the whole attribute blob, decodes it as UTF-8 JSON and hex-decodes one key. Every
        // failure is caught and gives null, including a missing key, which makes
        // JSONObject.getString throw.
        byte[] hwData = new byte[4096];
        int len = getHwData(hwData, hwData.length);
        if (len <= 0) {
            return null;
        }
        byte[] result = null;
        try {
            String str = new String(hwData, 0, len, "UTF-8");
            JSONObject jo = new JSONObject(str);
            result = Utils.hexStringToByte(jo.getString(key));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * Does a read-modify-write of the whole attribute object: it loads the current JSON, replaces
     * or adds one key, and writes the result back through createHw. If the read returns nothing,
     * it writes a new object holding only this key. Returns createHw's result, or -1 if any step
     * throws.
     */
    private int setHwInfo(String key, byte[] value) {
        byte[] hwData = new byte[4096];
        int len = getHwData(hwData, hwData.length);
        int res = -1;
        JSONObject jo = null;
        try {
            if (len > 0) {
                String str = new String(hwData, 0, len, "UTF-8");
                jo = new JSONObject(str);
            } else {
                jo = new JSONObject();
            }
            String str = Utils.bytesToHexString(value);
            jo.put(key, str);
            // toString(1) pretty-prints the object with a one-space indent. getHwInfo later parses
            // the UTF-8 bytes of this text.
            str = jo.toString(1);
            byte[] dat = str.getBytes("UTF-8");
            res = createHw(dat, dat.length);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return res;
    }

    /**
     * Reads one slot into a 4096-byte buffer. An unknown type leaves len at 0, so the result is
     * null.
     */
    private byte[] getData(int type, int index) {
        byte[] data = new byte[4096];
        int len = 0;
        switch (type) {
        case TYPE_BAL:
            len = getBalVoucher(index, data, data.length);
            break;
        case TYPE_BILL:
            len = getBill(index, data, data.length);
            break;
        default:
            Log.i(TAG, "data type error");
        }
        if (len <= 0) {
            return null;
        }
        data = Arrays.copyOf(data, len);
        return data;
    }

    /**
     * Stores data in the next slot of the chosen type and rewrites that type's index table to
     * include it. The new index is the last table entry plus one, which relies on entries staying
     * in ascending order. Appending here and filtering in deleteData both keep that order.
     */
    private int addData(int type, byte[] data) {

        int indexList[] = getBalVoucherIndexTable();
        int billlist[] = getBillIndexTable();

        int ret = 0;

        byte[] recodeData;
        int index = 0;

        int len = indexList.length;
        int billlen = billlist.length;

        switch (type) {
        case TYPE_BAL:
            if (len == 0) {
                index = 0;
            } else {
                // Example: a table of {0, 3} gives new index 4.
                index = indexList[len - 1] + 1;
            }

            ret = saveBalVoucher(index, data, data.length);
            // The table is rewritten only after the data save succeeds, so a failed save leaves
            // the table as it was. The result of the table write itself is not checked.
            if (ret > 0) {

                // New table size is 8 bytes of count plus len+1 entries, that is (len + 2) * 8.
                // For len 2 that is 32 bytes holding count 3 and entries 0, 3 and 4.
                recodeData = new byte[(len + 2) * 8];

                byte[] numBytes = Utils.longToBytes(len + 1);
                System.arraycopy(numBytes, 0, recodeData, 0, numBytes.length);

                for (int i = 0; i < len; i++) {
                    byte[] tmp = Utils.longToBytes(indexList[i]);
                    System.arraycopy(tmp, 0, recodeData, 8 + i * 8, tmp.length);
                }
                byte[] tmp = Utils.longToBytes(index);
                System.arraycopy(tmp, 0, recodeData, 8 + len * 8, tmp.length);

                saveBalVoucher(TYPE_BAL_COUNT_INDEX, recodeData, recodeData.length);
            }

            break;
        case TYPE_BILL:
            if (billlen == 0) {
                index = 0;
            } else {
                index = billlist[billlen - 1] + 1;
            }

            ret = saveBill(index, data, data.length);
            if (ret > 0) {
                recodeData = new byte[(billlen + 2) * 8];

                byte[] numBytes = Utils.longToBytes(billlen + 1);
                System.arraycopy(numBytes, 0, recodeData, 0, numBytes.length);

                for (int i = 0; i < billlen; i++) {
                    byte[] tmp = Utils.longToBytes(billlist[i]);
                    System.arraycopy(tmp, 0, recodeData, 8 + i * 8, tmp.length);
                }
                byte[] tmp = Utils.longToBytes(index);
                System.arraycopy(tmp, 0, recodeData, 8 + billlen * 8, tmp.length);

                saveBill(TYPE_BILL_COUNT_INDEX, recodeData, recodeData.length);
            }
            break;
        default:
            Log.i(TAG, "data type error");
            break;
        }
        // On success returns the new slot index. Otherwise returns the data save's result, or 0
        // for an unknown type.
        return ret > 0 ? index : ret;
    }

    /**
     * Rebuilds the index table without index and saves it; the slot data is not erased. Returns
     * the table save result, or -1 when index is not listed or the type is unknown.
     */
    private int deleteData(int type, int index) {
        int ret = -1;
        switch (type) {
        case TYPE_BAL:
            int[] indexList = getBalVoucherIndexTable();
            int len = indexList.length;
            // Buffer size is 8 bytes of count plus the len-1 remaining entries, which equals
            // len*8; Math.max keeps it at 8 for an empty table. Example: removing 3 from {0, 3, 4}
            // gives 24 bytes with count 2 and entries 0 and 4.
            byte[] recodeData = new byte[Math.max(len, 1) * 8];

            byte[] numBytes = Utils.longToBytes(len - 1);
            System.arraycopy(numBytes, 0, recodeData, 0, numBytes.length);

            boolean havaIndex = false;
            int reCount = 0;

            for (int i = 0; i < len; i++) {
                if (indexList[i] == index) {
                    havaIndex = true;
                } else {
                    byte[] tmp = Utils.longToBytes(indexList[i]);
                    System.arraycopy(tmp, 0, recodeData, 8 + reCount * 8, tmp.length);
                    reCount++;
                }
            }
            // Nothing is written when the index is absent, so the stored table stays as it was.
            if (havaIndex) {
                ret = saveBalVoucher(TYPE_BAL_COUNT_INDEX, recodeData, recodeData.length);
            }
            break;
        case TYPE_BILL:
            indexList = getBillIndexTable();
            len = indexList.length;
            recodeData = new byte[Math.max(len, 1) * 8];

            numBytes = Utils.longToBytes(len - 1);
            System.arraycopy(numBytes, 0, recodeData, 0, numBytes.length);

            havaIndex = false;
            reCount = 0;

            for (int i = 0; i < len; i++) {
                if (indexList[i] == index) {
                    havaIndex = true;
                } else {
                    byte[] tmp = Utils.longToBytes(indexList[i]);
                    System.arraycopy(tmp, 0, recodeData, 8 + reCount * 8,
                            tmp.length);
                    reCount++;
                }
            }
            if (havaIndex) {
                ret = saveBill(TYPE_BILL_COUNT_INDEX, recodeData,
                        recodeData.length);
            }
            break;
        default:
            Log.i(TAG, "data type error");
            break;
        }
        return ret;
    }

    /**
     * Writes a table holding only a zero count. The index-table getters then return an empty
     * array, and addData restarts at index 0.
     */
    private int deleteDatas(int type) {
        byte[] tmp = Utils.longToBytes(0);
        int ret = 0;
        switch (type) {
        case TYPE_BAL:
            ret = saveBalVoucher(TYPE_BAL_COUNT_INDEX, tmp, tmp.length);
            break;
        case TYPE_BILL:
            ret = saveBill(TYPE_BILL_COUNT_INDEX, tmp, tmp.length);
            break;
        default:
            Log.i(TAG, "data type error");
            break;
        }
        return ret;
    }

    /**
     * 获取硬件数据。
     * 
     * @param data
     * @param dataLen
     * @return
     */
    private int getHwData(byte[] data, int dataLen) {
        // Callers use the result as the length of the blob written into data, and treat 0 or less
        // as no stored attributes.
        if (data == null) {
            throw new NullPointerException("data should not be null");
        }
        return manager.dcepGetHwInfo(data, dataLen);
    }

    /**
     * 设置私有证书。
     * 
     * @param name
     * @param buffer
     * @param bufferLen
     * @return
     */
    public int setCert(String name, byte[] buffer, int bufferLen) {
        // After the certificate named P10_CERT_NAME is written successfully, the key last made by
        // getP10CertReq is stored too, in the PKCS#8 form from getEncoded. If no key was made in
        // this process, only the certificate is written.
        if (buffer == null) {
            throw new NullPointerException("buffer should not be null");
        }
        int ret = manager.dcepSetCert(name, buffer, bufferLen);

        if (name.equals(P10_CERT_NAME) && ret > 0) {
        	if (privateKey != null){
        		byte[] key = privateKey.getEncoded();
        		setPriKey(key, key.length);
        	}
        }
        return ret;
    }

    /**
     * 获取私有证书。
     * 
     * @param name
     * @return
     */
    public byte[] getCert(String name) {
        byte[] data = new byte[4096];

        // The result is trimmed to the length the manager reports; 0 or less gives null.
        int len = manager.dcepGetCert(name, data, data.length);

        if (len > 0) {
            byte[] res = new byte[len];
            System.arraycopy(data, 0, res, 0, len);
            return res;
        }
        return null;
    }

    /**
     * 设置控制信息。
     * 
     * @param ctrlInfo
     * @param ctrlInfoLen
     * @return
     */
    private int setCtrlInfo(byte[] ctrlInfo, int ctrlInfoLen) {
        // Writes control information through its own manager call. This is separate from the
        // ctrlinfo key that the public setCtrlInfo stores in the attribute JSON.
        if (ctrlInfo == null) {
            throw new NullPointerException("buffer should not be null");
        }
        return manager.dcepSetCtrlInfo(ctrlInfo, ctrlInfoLen);
    }

    /**
     * 获取控制信息。
     * 
     * @param ctrlInfo
     * @param ctrlInfoLen
     * @return
     */
    private int getCtrlInfo(byte[] ctrlInfo, int ctrlInfoLen) {
        if (ctrlInfo == null) {
            throw new NullPointerException("data should not be null");
        }
        return manager.dcepGetCtrlInfo(ctrlInfo, ctrlInfoLen);
    }

    /**
     * 存储余额凭证
     * 
     * @param index
     * @param btBalVoucher
     * @param btBalVoucherLen
     * @return
     */
    private int saveBalVoucher(int index, byte[] btBalVoucher, int btBalVoucherLen) {
        if (btBalVoucher == null) {
            throw new NullPointerException("buffer should not be null");
        }
        // index picks a voucher slot. The reserved indices for the index table and the transaction
        // chain share this same numbering.
        return manager.dcepSaveBalVoucher(index, btBalVoucher, btBalVoucherLen);
    }

    /**
     * 获取余额凭证。
     * 
     * @param index
     * @param btBalVoucher
     * @param btBalVoucherLen
     * @return
     */
    private int getBalVoucher(int index, byte[] btBalVoucher, int btBalVoucherLen) {
        if (btBalVoucher == null) {
            throw new NullPointerException("data should not be null");
        }
        return manager.dcepGetBalVoucher(index, btBalVoucher, btBalVoucherLen);
    }

    /**
     * 存储单据。
     * 
     * @param index
     * @param btBill
     * @param btBillLen
     * @return
     */
    private int saveBill(int index, byte[] btBill, int btBillLen) {
        if (btBill == null) {
            throw new NullPointerException("buffer should not be null");
        }
        return manager.dcepSaveBill(index, btBill, btBillLen);
    }

    /**
     * 获取单据
     * 
     * @param index
     * @param btBill
     * @param btBillLen
     * @return
     */
    private int getBill(int index, byte[] btBill, int btBillLen) {
        if (btBill == null) {
            throw new NullPointerException("data should not be null");
        }
        return manager.dcepGetBill(index, btBill, btBillLen);
    }

    /**
     * 获取单据数量
     * 
     * @return
     */
    public int getBillCount() {
        // Reads only the 8-byte count of the bill index table; a failed read or a count of 0 or
        // less gives 0.
        byte[] cnt = new byte[8];
        int len = getBill(TYPE_BILL_COUNT_INDEX, cnt, cnt.length);
        if (len <= 0) {
            return 0;
        }
        int res = (int) Utils.bytesToLong(Arrays.copyOf(cnt, 8));
        if (res <= 0) {
            return 0;
        }
        return res;
    }

    /**
     * 获取单据索引表。
     * 
     * @return
     */
    public int[] getBillIndexTable() {
        // Uses the same layout as getBalVoucherIndexTable, an 8-byte count then 8-byte entries,
        // read from the bill table slot.
        int indexList[];
        int res, len;
        byte[] data = new byte[4096];

        res = getBill(TYPE_BILL_COUNT_INDEX, data, data.length);
        if (res <= 0) {
            return new int[0];
        }

        len = (int) Utils.bytesToLong(Arrays.copyOf(data, 8));
        if (len <= 0) {
            return new int[0];
        }

        indexList = new int[len];
        for (int i = 0; i < indexList.length; i++) {
            indexList[i] = (int) Utils.bytesToLong(Arrays.copyOfRange(data, i* 8 + 8, i * 8 + 16));
        }

        return indexList;
    }

    /**
     * 获取私钥。
     * 
     * @param privateKey
     * @param privateKeyLen
     * @return
     */
    private int getPriKey(byte[] privateKey, int privateKeyLen) {
        if (privateKey == null) {
            throw new NullPointerException("data should not be null");
        }
        // Reads the one stored PKCS#8 private key that signByCert and decrypByCert both use.
        return manager.dcepGetCertPrivate(privateKey, privateKeyLen);
    }

    /**
     * 设置私钥。
     * 
     * @param privateKey
     * @param privateKeyLen
     * @return
     */
    private int setPriKey(byte[] privateKey, int privateKeyLen) {
        if (privateKey == null) {
            throw new NullPointerException("data should not be null");
        }
        // setCert writes this slot with the key that getP10CertReq generated.
        return manager.dcepSetCertPrivate(privateKey, privateKeyLen);
    }

    /**
     * Last key made by getP10CertReq, shared by all instances and read by setCert. Each new
     * request replaces it.
     */
    private static PrivateKey privateKey;
    
	/**
	 * 生成p10数据
	 * @return
	 */
	public byte[] getP10CertReq(String subject) {
		// Makes a fresh key pair on the sm2p256v1 curve, keeps the private key for setCert, and
		// returns a DER-encoded PKCS#10 request for subject, signed with SM3withSM2. subject is
		// parsed as an X.500 name string. Any of the caught exceptions gives null.
		try {
			KeyPairGenerator kpg = KeyPairGenerator.getInstance("EC", BouncyCastleProvider.PROVIDER_NAME);
			ECNamedCurveGenParameterSpec curveSpec = new ECNamedCurveGenParameterSpec("sm2p256v1");

			kpg.initialize(curveSpec);
			KeyPair kp = kpg.generateKeyPair();

			// Generating the PKCS10 certificate request
			PrivateKey privateKey = kp.getPrivate();
			PublicKey publicKey = kp.getPublic();

			// The key is kept before the request is built, so a later signing or encoding failure
			// still leaves this key as the one setCert will store.
			Dcep.privateKey = privateKey;
			
            // The request carries the public key as the SubjectPublicKeyInfo encoding that
            // getEncoded produces.
            PKCS10CertificationRequestBuilder builder = new PKCS10CertificationRequestBuilder(
                    new X500Name(subject),
                    SubjectPublicKeyInfo.getInstance(publicKey.getEncoded()));

			ContentSigner signer = new JcaContentSignerBuilder("SM3withSM2").build(privateKey);

			// CSR generated
			PKCS10CertificationRequest csr = builder.build(signer);

			return csr.getEncoded();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (OperatorCreationException e) {
			e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
		}
		return null;
	}

    /**
     * 使用证书验签名
     * 
     * @param name 证书名称
     * @param signData
     * @param data
     * @param offset
     * @param dataLen
     * @return
     */
    public boolean verifyByCert(String name, byte[] signData, byte data[], int offset, int dataLen) {
        // Also rejects an empty data array, because offset must be below data.length; offset plus
        // dataLen must stay inside the array.
        if (name == null || name.length() == 0 || signData == null
                || data == null || offset < 0 || offset > data.length - 1
                || dataLen < 0 || offset + dataLen > data.length) {
            Log.e("dcep_sdk", "verifyByCert paramete error");
            return false;
        }

        // The verifying key comes from the certificate stored under name.
        byte[] certData = getCert(name);

        if (certData == null) {
            Log.e("dcep_sdk", "get cert failed");
            return false;
        }

        byte[] publicKeyBytes = null;
        ASN1InputStream inputStream = new ASN1InputStream(certData);
        try {
            // Only the raw subject public key bits are taken; these are an encoded curve point
            // that decodePoint reads below.
            Certificate x509Certificate = Certificate.getInstance(inputStream.readObject());
            publicKeyBytes = x509Certificate.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        ECDomainParameters ecParas;
        ECPublicKeyParameters pubKeyPara;

        // The domain parameters are built from the named curve rather than read from the
        // certificate, so the key's point must lie on sm2p256v1.
        X9ECParameters x9ECParameters = GMNamedCurves.getByName("sm2p256v1");
        ecParas = new ECDomainParameters(x9ECParameters.getCurve(),
                x9ECParameters.getG(), x9ECParameters.getN());
        ECPoint ecPoint = x9ECParameters.getCurve().decodePoint(
                publicKeyBytes);
        pubKeyPara = new ECPublicKeyParameters(ecPoint, ecParas);

        // Verifies SM2 with SM3 using the fixed 16-byte user ID that signByCert and verifyCert
        // also use. signData must be in SM2Signer's DER form, not the 64-byte r and s layout that
        // signByCert returns.
        SM2Signer sm2Signer = new SM2Signer(new org.bouncycastle.crypto.digests.SM3Digest());
        sm2Signer.init(false,
                new ParametersWithID(pubKeyPara, Strings.toByteArray("1234567812345678")));
        sm2Signer.update(data, offset, dataLen);

        return sm2Signer.verifySignature(signData);
    }

    /**
     * Runs the same check as the name-based overload, but uses a certificate passed in by the
     * caller instead of a stored one.
     */
    public boolean verifyByCert(byte[] signData, byte[] data, int offset, int dataLen, byte[] certData) {

        if (certData == null || certData.length == 0
                || signData == null || data == null || offset < 0 || offset > data.length - 1
                || dataLen < 0 || offset + dataLen > data.length) {
            Log.e("dcep_sdk", "verifyByCert paramete error");
            return false;
        }

        byte[] publicKeyBytes = null;
        ASN1InputStream inputStream = new ASN1InputStream(certData);
        try {
            Certificate x509Certificate = Certificate.getInstance(inputStream.readObject());
            publicKeyBytes = x509Certificate.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        ECDomainParameters ecParas;
        ECPublicKeyParameters pubKeyPara;

        X9ECParameters x9ECParameters = GMNamedCurves.getByName("sm2p256v1");
        ecParas = new ECDomainParameters(x9ECParameters.getCurve(),
                x9ECParameters.getG(), x9ECParameters.getN());
        ECPoint ecPoint = x9ECParameters.getCurve().decodePoint(
                publicKeyBytes);
        pubKeyPara = new ECPublicKeyParameters(ecPoint, ecParas);

        SM2Signer sm2Signer = new SM2Signer(new org.bouncycastle.crypto.digests.SM3Digest());
        sm2Signer.init(false,
                new ParametersWithID(pubKeyPara, Strings.toByteArray("1234567812345678")));
        sm2Signer.update(data, offset, dataLen);

        return sm2Signer.verifySignature(signData);
    }

    /**
     * Checks the whole data array; data must be non-empty to pass the offset check.
     */
    public boolean verifyByCert(String name, byte[] signData, byte data[]) {
		return verifyByCert(name, signData, data, 0, data.length);
	}

    /**
     * 使用私钥签名
     * 
     * @param keyIndex
     * @param data
     * @param offset
     * @param dataLen
     * @return
     */
    public byte[] signByCert(int keyIndex, byte[] data, int offset, int dataLen) {
        // Only a negative keyIndex or a null data is rejected here. The key itself is read from
        // the stored private-key slot through getPriKey.
        if (keyIndex < 0 || data == null | data == null) {
            Log.e("dcep_sdk", "signByCert paramete error");
            return null;
        }

        // The stored PKCS#8 key is read into a 1024-byte buffer and trimmed to the reported length
        // before the key factory parses it.
        byte[] keyBuffer = new byte[1024];
        int ret = getPriKey(keyBuffer, keyBuffer.length);
        if (ret <= 0) {
            Log.e("dcep_sdk", "signByCert get key failed");
            return null;
        }

        byte[] pk = new byte[ret];
        System.arraycopy(keyBuffer, 0, pk, 0, pk.length);

        try {
            KeyFactory keyFactory = KeyFactory.getInstance("EC",
                    BouncyCastleProvider.PROVIDER_NAME);

            PrivateKey privateKey = keyFactory
                    .generatePrivate(new PKCS8EncodedKeySpec(pk));
            SM2Engine sm2Engine = new SM2Engine();
            BCECPrivateKey priKey = (BCECPrivateKey) privateKey;
            ECParameterSpec ecParameterSpec = priKey.getParameters();
            ECDomainParameters domainParameters = new ECDomainParameters(
                    ecParameterSpec.getCurve(), ecParameterSpec.getG(),
                    ecParameterSpec.getN());

            ECPrivateKeyParameters ecPrivateKeyParameters = new ECPrivateKeyParameters(
                    priKey.getD(), domainParameters);

            SM2Signer sm2Signer = new SM2Signer(new org.bouncycastle.crypto.digests.SM3Digest());
            // With no SecureRandom given, ParametersWithRandom supplies a default one, so each
            // signature uses a fresh random k and differs between calls.
            ParametersWithRandom parametersWithRandom = new ParametersWithRandom(
                    ecPrivateKeyParameters);

            sm2Signer.init(
                    true,
                    new ParametersWithID(parametersWithRandom, Strings
                            .toByteArray("1234567812345678")));
            sm2Signer.update(data, offset, dataLen);

            // SM2Signer outputs a DER SEQUENCE holding the two INTEGERs r and s.
            byte[] sig = sm2Signer.generateSignature();

            Log.d("test", Utils.bytesToHexString(sig));

            // 解析sig文件
            BerTlvParser berTlvParser = new BerTlvParser();
            BerTlvs sign = berTlvParser.parse(sig);

            // findAll collects the INTEGER values from inside the SEQUENCE, r first and then s.
            List<BerTlv> list = sign.findAll(new BerTag(0x02));

            byte[] rs = new byte[64];

            // Each value is right-aligned into its own 32-byte half: a 33-byte value loses its
            // leading 0x00 sign byte, and a shorter one gets leading zeros. Example: an r of 33
            // bytes copies its last 32 into rs[0..31]; an s of 31 bytes goes to rs[33..63],
            // leaving rs[32] at 0.
            for (int i = 0; i < list.size(); i++) {
                byte[] rsbytes = list.get(i).getBytesValue();
                int n = Math.min(rsbytes.length, 32);
                System.arraycopy(rsbytes, rsbytes.length - n, rs, i * 32 + 32 - n, n);
            }

            Log.d("test", Utils.bytesToHexString(rs));
            // Returns the fixed 64-byte form, r followed by s, not DER.
            return rs;

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (CryptoException e) {
            e.printStackTrace();
        }
        return null;
    }

    public byte[] signByCert(int keyIndex, byte[] data) {
        return signByCert(keyIndex, data, 0, data.length);
    }

    public byte[] encrypByCert(int mode, byte[] certData, byte[] indat, int offset, int datlen) {
        // mode must be C1C2C3 (0) or C1C3C2 (1). offset and datlen pick the plaintext slice passed
        // to encrypt.
        if (certData == null || indat == null || offset < 0 || datlen < 0 || (mode != 1 && mode != 0)) {
            Log.e("dcep_sdk", "encrypByCert paramete error");
            return null;
        }

        try {
            ASN1InputStream inputStream = new ASN1InputStream(certData);

            Certificate x509Certificate = Certificate.getInstance(inputStream.readObject());

            KeyFactory keyFactory = KeyFactory.getInstance("EC",
                    BouncyCastleProvider.PROVIDER_NAME);

            // X509EncodedKeySpec expects the full SubjectPublicKeyInfo encoding, so the key
            // factory rebuilds the public key together with its curve parameters.
            byte[] pubKey = x509Certificate.getSubjectPublicKeyInfo().getEncoded();

            PublicKey publicKey = keyFactory.generatePublic(new X509EncodedKeySpec(pubKey));

            // The ciphertext comes back without its leading 0x04, which is the form decrypByCert
            // expects.
            return encrypt(mode, Arrays.copyOfRange(indat, offset, offset + datlen), publicKey);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Encrypts the whole of indat with the certificate's public key.
     */
    public byte[] encrypByCert(int mode, byte[] certData, byte[] indat) {
        return encrypByCert(mode, certData, indat, 0, indat.length);
    }

    /**
     * 验证证书
     * 
     * @param certData
     * @return
     * @throws Exception
     */
    public boolean verifyCert(String name, byte[] certData) throws Exception {

         // The certificate stored under name supplies the public key that checks the signature on
         // certData.
         byte[] cert = getCert(name);

        ASN1InputStream inputStream = new ASN1InputStream(cert);

        Certificate x509Certificate = Certificate.getInstance(inputStream.readObject());

        byte[] pk = x509Certificate.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();


        Log.i(TAG, "根证书:\n " + "颁发者" + x509Certificate.getIssuer());
        Log.i(TAG, "使用者" + x509Certificate.getSubject());
        Log.i(TAG, "公钥:" + Utils.bytesToHexString(pk));

        // The first stream is closed before certData is parsed with a new one.
        inputStream.close();
        inputStream = new ASN1InputStream(certData);

        x509Certificate = Certificate.getInstance(inputStream.readObject());

        byte[] sigdata = x509Certificate.getSignature().getBytes();
        byte[] tobesig = x509Certificate.getTBSCertificate().getEncoded();

        Log.i(TAG, "待验证证书:\n " + "颁发者" + x509Certificate.getIssuer());
        Log.i(TAG, "使用者" + x509Certificate.getSubject());
        Log.i(TAG, "开始时间" + x509Certificate.getStartDate().getTime());
        Log.i(TAG, "结束时间" + x509Certificate.getEndDate().getTime());

        Log.i(TAG, "body data :" + Utils.bytesToHexString(tobesig));
        Log.i(TAG, "sig data :" + Utils.bytesToHexString(sigdata));

        // Rejects certData when the current time falls outside its validity period.
        java.util.Date startDate =  x509Certificate.getStartDate().getDate();
        java.util.Date endDate =  x509Certificate.getEndDate().getDate();
        java.util.Date now = new java.util.Date();
        if (now.before(startDate) || now.after(endDate)) {
            Log.i(TAG, "cert is out date !!");
            return false;
        }

        ECDomainParameters ecParas;
        ECPublicKeyParameters pubKeyPara;

        X9ECParameters x9ECParameters = GMNamedCurves.getByName("sm2p256v1");
        ecParas = new ECDomainParameters(x9ECParameters.getCurve(),
                x9ECParameters.getG(), x9ECParameters.getN());
        ECPoint ecPoint = x9ECParameters.getCurve().decodePoint(
                pk);
        pubKeyPara = new ECPublicKeyParameters(ecPoint, ecParas);

        SM2Signer sm2Signer = new SM2Signer(new org.bouncycastle.crypto.digests.SM3Digest());
        sm2Signer.init(false,
                new ParametersWithID(pubKeyPara, Strings.toByteArray("1234567812345678")));
        // The signature covers the DER encoding of the TBS part. sigdata is the content of the
        // signature BIT STRING, which SM2Signer reads as DER r and s.
        sm2Signer.update(tobesig, 0, tobesig.length);

        return sm2Signer.verifySignature(sigdata);
    }

    /**
     * 从私钥字段解析出私钥信息
     * 
     * @param privateKeyData
     * @return
     * @throws Exception
     */
    private byte[] parsePrivateKey(byte[] privateKeyData) throws Exception {
        /*
         * Bouncy-castle
         */
        ASN1Sequence pkcs8Sequence = ASN1Sequence.getInstance(privateKeyData);
        // In a PKCS#8 PrivateKeyInfo, element 2 is the privateKey OCTET STRING. Here it holds an
        // EC private key structure whose element 1 is the private scalar as raw octets.
        DEROctetString derObjectSequence = (DEROctetString) pkcs8Sequence.getObjectAt(2);
        ASN1Sequence ecSequence = (ASN1Sequence) ASN1Sequence.fromByteArray(derObjectSequence.getOctets());

        DEROctetString derSubSequence = (DEROctetString) ecSequence.getObjectAt(1);
        return derSubSequence.getOctets();
    }

    /**
     * Encrypts indat to the given public key using a fresh SecureRandom. The engine output starts
     * with C1 as an uncompressed point, and its first byte, 0x04, is removed. For 16 bytes of
     * plaintext the engine's 113 bytes (65 + 16 + 32) become 112.
     */
    private byte[] encrypt(int mode, byte[] indat, PublicKey publicKey) {
        ECPublicKeyParameters ecPublicKeyParameters = null;

        // Keys from the BC key factory in encrypByCert are of this type, which is what supplies
        // the curve and point used below.
        if (publicKey instanceof BCECPublicKey) {
            BCECPublicKey key = (BCECPublicKey) publicKey;

            ECParameterSpec ecParameterSpec = key.getParameters();
            ECDomainParameters domainParameters = new ECDomainParameters(
                    ecParameterSpec.getCurve(), ecParameterSpec.getG(),
                    ecParameterSpec.getN());

            ecPublicKeyParameters = new ECPublicKeyParameters(
                    ((BCECPublicKey) publicKey).getQ(), domainParameters);
        }

        SM2Engine sm2Engine = new SM2Engine(mode == C1C3C2 ? SM2Engine.Mode.C1C3C2 : SM2Engine.Mode.C1C2C3);
        sm2Engine.init(true,new ParametersWithRandom(ecPublicKeyParameters, new SecureRandom()));

        try {
            byte[] res = sm2Engine.processBlock(indat, 0, indat.length);
            // 去掉首字节0x04
            res = Arrays.copyOfRange(res, 1, res.length);
            return res;
        } catch (InvalidCipherTextException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Reverses encrypt. indat must already carry the 0x04 prefix, and mode must match the one used
     * to encrypt. A wrong key or mode makes processBlock throw InvalidCipherTextException, which
     * is reported as null.
     */
    private byte[] decrypt(int mode, byte[] indat, PrivateKey privateKey) {
        SM2Engine sm2Engine = new SM2Engine(mode == C1C3C2 ? SM2Engine.Mode.C1C3C2 : SM2Engine.Mode.C1C2C3);
        BCECPrivateKey priKey = (BCECPrivateKey) privateKey;
        ECParameterSpec ecParameterSpec = priKey.getParameters();
        ECDomainParameters domainParameters = new ECDomainParameters(
                ecParameterSpec.getCurve(), ecParameterSpec.getG(),
                ecParameterSpec.getN());
        sm2Engine.init(false,
                new ECPrivateKeyParameters(priKey.getD(), domainParameters));
        try {
            byte[] res;

            res = sm2Engine.processBlock(indat, 0, indat.length);

            return res;
        } catch (InvalidCipherTextException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * The key comes from the stored private-key slot. Exceptions from loading the key reach the
     * caller, while a failed decryption gives null.
     */
    public byte[] decrypByCert(int mode, int keyIndex, byte[] indat)
            throws Exception {

        /*
         * load key
         */
        byte[] keyBuffer = new byte[1024];
        int ret = getPriKey(keyBuffer, keyBuffer.length);
        if (ret <= 0) {
            return null;
        }

        byte[] pk = new byte[ret];
        System.arraycopy(keyBuffer, 0, pk, 0, pk.length);

        KeyFactory keyFactory = KeyFactory.getInstance("EC",
                BouncyCastleProvider.PROVIDER_NAME);

        PrivateKey privateKey = keyFactory
                .generatePrivate(new PKCS8EncodedKeySpec(pk));

        // Puts back the 0x04 point marker that encrypt removed, so a 112-byte input becomes the
        // 113 bytes the engine expects.
        byte[] indatWithTag = new byte[indat.length + 1];
        indatWithTag[0] = 0x04;
        System.arraycopy(indat, 0, indatWithTag, 1, indat.length);

        byte[] res = decrypt(mode,indatWithTag,privateKey);
        return res;
    }

    private Gm mGmInstance = null;
    
    /**
     * Created on first use, with open(null, 0) called once; later SM2, SM3 and SM4 calls on this
     * instance reuse it.
     */
    private Gm getGminstance() {
        if (mGmInstance == null ) {
            mGmInstance = new Gm();
            mGmInstance.open(null, 0);
        }
        return mGmInstance;
    }
    
	/**
	 * Uses a new SecureRandom on each call. len must be non-negative, or the array allocation
	 * throws.
	 */
	public byte[] getRandom(int len) {
		byte[] bytes = new byte[len];
		SecureRandom random = new SecureRandom();
		random.nextBytes(bytes);
		return bytes;
	}
    
    /**
     * SM2加解密
     * 
     * @param inSecrc
     * @param dataLen
     * @param pKey
     * @param encrypt
     * @param outData
     * @param outDataLen
     * @return
     */
    public int sm2(byte[] inSecrc, int dataLen, byte[] pKey, int encrypt, byte[] outData, int outDataLen) {
        return getGminstance().sm2(inSecrc, dataLen, pKey, encrypt, outData, outDataLen);
	}

    private int sm2Sign(byte[] signId, int signIdLen, byte[] priKey, byte[] pubKey, byte[] inData, int dataLen, byte[] sigData) {
        return getGminstance().sm2Sign(signId, signIdLen, priKey, pubKey, inData, dataLen, sigData);
    }
    
    public int sm2Verify(byte[] signId, int signIdLen, byte[] pubKey, byte[] inData, byte[] sigData, int sigLen) {
		return getGminstance().sm2Verify(signId, signIdLen, pubKey, inData, sigData, sigLen);
	}
    
	/**
	 * offset and dataLen slice sigData, not inData, and that slice is passed on as the signature.
	 */
	public boolean sm2Verify(byte[] pubKey, byte[] inData, byte[] sigData, int offset, int dataLen) {
        return sm2Verify(pubKey, inData, Arrays.copyOfRange(sigData, offset, offset+dataLen));
	}
	
	public boolean sm2Verify(byte[] pubKey, byte[] inData, byte[] sigData) {
        // Uses the same fixed 16-byte user ID as the Bouncy Castle paths above. A result above 0
        // counts as a valid signature.
        byte[] signId = "1234567812345678".getBytes();
        return sm2Verify(signId, signId.length, pubKey, inData, sigData, sigData.length) > 0;
	}
	
	private int sm3(byte[] inData, int dataLen, byte[] outData) {
		return getGminstance().sm3(inData, dataLen, outData);
	}

	/**
	 * The digest output is 32 bytes; a result of 0 or less from the helper gives null.
	 */
	public byte[] sm3 (byte[] indat) {
		byte[] res = new byte[32];
		int ret = sm3(indat, indat.length, res);
		if (ret <= 0) {
            Log.d("dcep_sdk","sm3 ret=" + ret);
			return null;
		}
		return res;
	}

	/**
	 * Hashes only the slice from indat_offset, indat_length bytes long.
	 */
	public byte[] sm3(byte[] indat, int indat_offset, int indat_length) {
		return sm3(Arrays.copyOfRange(indat,indat_offset,indat_offset + indat_length));
	}
	
    /**
     * enDe selects the operation, going by the callers below: 0 is ECB decrypt, 1 is ECB encrypt,
     * 2 is CBC decrypt and 3 is CBC encrypt.
     */
    private int sm4(byte[] inSec, int dataLen, byte[] outData, byte[] key, byte[] iv, int enDe) {
		return getGminstance().sm4(inSec, dataLen, outData, key, iv, enDe);
	}

    public byte[] sm4ECBDec(byte[] key, byte[] data, int offset, int dataLen) {
        return sm4ECBDec(key, Arrays.copyOfRange(data, offset, offset + dataLen));
    }

	public byte[] sm4ECBDec(byte[] key, byte[] data) {

		// No padding is added, so data must be a whole number of 16-byte blocks, and key needs at
		// least 16 bytes. The ECB calls pass a zero-filled 16-byte IV.
		if (key == null || key.length < 16 || data == null || data.length%16 != 0) {
            Log.e("dcep_sdk", "sm4ECBDec paramete error");
			return null;
		}
		byte[] res = new byte[data.length];
        int ret = sm4(data, data.length, res, key, new byte[16], 0);
		if (ret > 0) {
			return res;
		}
        Log.d("dcep_sdk", "sm4 ret=" + ret);
		return null;
	}

    public byte[] sm4ECBEnc(byte[] key, byte[] data, int offset, int dataLen) {
        return sm4ECBEnc(key, Arrays.copyOfRange(data, offset, offset + dataLen));
    }

    public byte[] sm4ECBEnc(byte[] key, byte[] data) {

		if (key == null || key.length < 16 || data == null || data.length%16 != 0) {
            Log.e("dcep_sdk", "sm4ECBEnc paramete error");
			return null;
		}
		byte[] res = new byte[data.length];
        int ret = sm4(data, data.length, res, key, new byte[16], 1);
		if (ret > 0) {
			return res;
		}
        Log.d("dcep_sdk", "sm4 ret=" + ret);
		return null;
	}

    public byte[] sm4CBCDec(byte[] key, byte[] iv, byte[] data, int offset, int dataLen) {
        return sm4CBCDec(key, iv, Arrays.copyOfRange(data, offset, offset + dataLen));
    }

    public byte[] sm4CBCDec(byte[] key, byte[] iv, byte[] data) {

		// CBC also needs an IV of at least 16 bytes, on top of the same key and block-length rules
		// as ECB.
		if (key == null || key.length < 16 || iv == null || iv.length < 16|| data == null || data.length%16 !=0) {
            Log.e("dcep_sdk", "sm4CBCDec paramete error");
			return null;
		}
		byte[] res = new byte[data.length];
		int ret = sm4(data, data.length, res, key, iv, 2);
		if (ret > 0) {
			return res;
		}
        Log.d("dcep_sdk", "sm4 ret=" + ret);
		return null;
	}

    public byte[] sm4CBCEnc(byte[] key, byte[] iv, byte[] data, int dataOffset, int dataLen){
        return sm4CBCEnc(key, iv, Arrays.copyOfRange(data, dataOffset, dataOffset + dataLen));
    }

    public byte[] sm4CBCEnc(byte[] key, byte[] iv, byte[] data) {

		if (key == null || key.length < 16 || iv == null || iv.length < 16|| data == null || data.length%16 !=0) {
            Log.e("dcep_sdk", "sm4ECBEnc paramete error");
			return null;
		}
		byte[] res = new byte[data.length];
		int ret = sm4(data, data.length, res, key, iv, 3);
		if (ret > 0) {
			return res;
		}
        Log.d("dcep_sdk", "sm4 ret=" + ret);
		return null;
	}

    private int saveSm4Key(int index, byte[] key) {
		// Passes a fixed key length of 16 to the manager for slot index.
		return manager.dcepSaveSm4Key(index, key, 16);
	}

    private int getSm4Key(int index, byte[] key) {
		if (key == null && key.length < 16) {
            return -101;
		}
		return manager.dcepGetSm4Key(index, key, 16);
	}
	
	/**
	 * The outcome is only logged; the caller gets no result back.
	 */
	public void writeSm4Key(int index, byte[] key) {
		int ret = saveSm4Key(index, key);
        if (ret > 0) {
            Log.d("dcep_sdk", "writeSm4Key success");
        } else {
            Log.e("dcep_sdk", "writesm4Key failed,ret=" + ret);
		}
	}

    public byte[] sm4CBCEncryp(int keyIndex, byte[] iv, byte[] data, int offset, int dataLen) {
        return sm4CBCEncryp(keyIndex, iv, Arrays.copyOfRange(data, offset, offset + dataLen));
    }

	/**
	 * The 16-byte key is loaded from slot keyIndex and is not handed back to the caller. The
	 * encryption itself, with its block and IV checks, is done by sm4CBCEnc.
	 */
	public byte[] sm4CBCEncryp(int keyIndex, byte[] iv, byte[] data) {
		if (keyIndex < 0 || iv == null || iv.length < 16 || data.length%16 !=0) {
            Log.e("dcep_sdk", "sm4CBCEncryp paramete errpr");
			return null;
		}
		byte[] key = new byte[16];
		
		int ret = getSm4Key(keyIndex, key);
		if (ret > 0) {
			byte[] res = new byte[data.length];
			return sm4CBCEnc(key, iv, data);
		}
        Log.e("dcep_sdk", "sm4CBCEncryp get key failed");

		return null;
	}

    public byte[] sm4ECBEncryp(int keyIndex, byte[] data, int offset, int dataLen) {
        return sm4ECBEncryp(keyIndex, Arrays.copyOfRange(data, offset, offset + dataLen));
    }

	/**
	 * Loads the 16-byte key from slot keyIndex, then applies the checks and encryption of
	 * sm4ECBEnc.
	 */
	public byte[] sm4ECBEncryp(int keyIndex, byte[] data) {
		if (keyIndex < 0 || data.length%16 !=0) {
            Log.e("dcep_sdk", "sm4ECBEncryp paramete errpr");
			return null;
		}

		byte[] key = new byte[16];
		
		int ret = getSm4Key(keyIndex, key);
		if (ret > 0) {
			byte[] res = new byte[data.length];
			return sm4ECBEnc(key, data);
		}
        Log.e("dcep_sdk", "sm4ECBEncryp get key failed");
		return null;
	}

    public byte[] sm4CBCDecrypt(int keyIndex, byte[] iv, byte[] data, int offset, int dataLen) {
        return sm4CBCDecrypt(keyIndex, iv, Arrays.copyOfRange(data, offset, offset + dataLen));
    }

    /**
     * sm4 cbc解密
     * @param keyIndex
     * @param iv
     * @param data
     * @return
     */
	public byte[] sm4CBCDecrypt(int keyIndex, byte[] iv, byte[] data) {
		// Loads the 16-byte key from slot keyIndex, then decrypts through sm4CBCDec with the given
		// IV. A failed key read gives null.
		if (keyIndex < 0 || iv == null || iv.length < 16 || data.length%16 !=0) {
            Log.e("dcep_sdk", "sm4CBCDecrypt paramete errpr");
			return null;
		}
		byte[] key = new byte[16];
		
		int ret = getSm4Key(keyIndex, key);
		if (ret > 0) {
			byte[] res = new byte[data.length];
			return sm4CBCDec(key, iv, data);
		}
        Log.e("dcep_sdk", "sm4CBCDecrypt get key failed");
		return null;
	}
}
