package cn.com.lornelix;

/**
 * Indexes of the client trust root certificates, as returned by {@link Cert#getCertList()}.
 */
public class CertList {

    private final byte[] mClientCertList;

    CertList(byte[] clientCertList) {
        mClientCertList = clientCertList;
    }

    public byte[] getClientCertList() {
        return mClientCertList;
    }
}
