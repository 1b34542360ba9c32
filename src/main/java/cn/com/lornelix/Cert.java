package cn.com.lornelix;

import java.util.Arrays;

/**
 * Certificates kept by the secure element. Thin wrapper over PosManager.
 */
public class Cert {

    /** Room for the index lists and for one DER certificate. */
    private static final int LIST_SIZE = 256;
    private static final int CERT_SIZE = 4096;

    private PosManager mPosManager = PosManager.create();

    protected Cert() {
    }

    /**
     * Returns the indexes of the stored certificates, or null when the device fails.
     */
    @SuppressWarnings("removal")
    public CertList getCertList() {
        // The device writes the two counts into these boxes in place, so they must be fresh
        // objects, never cached ones.
        Integer acquirerCount = new Integer(0);
        Integer rootCount = new Integer(0);
        byte[] acquirerList = new byte[LIST_SIZE];
        byte[] rootList = new byte[LIST_SIZE];
        int ret = mPosManager.certGetAllCertList(acquirerCount, acquirerList, rootCount, rootList);
        if (ret != PosManager.API_SUCCESS) {
            return null;
        }
        return new CertList(Arrays.copyOf(rootList, Math.max(0, Math.min(rootCount, LIST_SIZE))));
    }

    /**
     * Returns the DER bytes of the client trust root certificate at index, or null when the
     * device fails.
     */
    public byte[] getClientTrustRootCert(int index) {
        byte[] cert = new byte[CERT_SIZE];
        int ret = mPosManager.certGetClientTrustRootCert(index, cert);
        if (ret <= 0) {
            return null;
        }
        return Arrays.copyOf(cert, Math.min(ret, CERT_SIZE));
    }
}
