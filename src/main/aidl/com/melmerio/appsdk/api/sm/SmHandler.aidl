package com.melmerio.appsdk.api.sm;

/**
 * Chinese national algorithms SM1, SM2, SM3 and SM4 and the crypto module (trans.api.SmApi).
 * Methods in the order the service implements them (this order fixes the transaction codes).
 */
interface SmHandler {
    int sm2_Api(in byte[] inBuf, int inLen, in byte[] key, int mode, out byte[] outBuf, out int[] outLen, byte flag);
    int SmGetRand_Api(int len, out byte[] pRand);
    int Sm4_Api(in byte[] inBuf, int inLen, in byte[] pKey, in byte[] pIv, out byte[] pOutBuf, int nMode);
    int Sm4Soft_Api(in byte[] inBuf, int inLen, in byte[] pKey, out byte[] pOutBuf, int nMode);  // facade Sm4_Api(key, keyLen, in, out, mode): inBuf is the key, pKey the input
    int Sm2Sign_Api(in byte[] In, int InLen, in byte[] Sva, in byte[] ID, inout byte[] L, out byte[] Out, int Index);  // facade (privKey, privLen, signId, dataIn, dataInHash, signature, type)
    int Sm2ExportPK_Api(int Mode, out byte[] Out);
    int Sm1_Api(in byte[] pInBuf, int InBufLen, in byte[] pKey, out byte[] pInLen, int nMode);  // facade (key, keyLen, input, output, mode): pInLen is the output buffer
    int SM3Hash_Api(in byte[] pszMsg, int sizeInBuf, out byte[] Out);
    int SM2Verify_Api(in byte[] In, int InLen, in byte[] Pva, in byte[] ID, inout byte[] L, int Index);  // facade (dataIn, len, pk, id, pDataOut, len)
    int Sm2ExportPKAll_Api(out byte[] x, out byte[] y, out byte[] z);
    int gmOpen_Api();
    int gmClose_Api();
}
