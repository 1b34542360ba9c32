/*
 * Builds a mask of maskLen bytes by concatenating digests of the seed followed by a four-byte
 * big-endian counter 0, 1, 2 and so on, resetting the shared digest before the first block.
 */
package com.melmerio.utils;

import java.security.MessageDigest;

public class MGF1 {
	private MessageDigest digest;
	
	public MGF1(MessageDigest digest) {
		this.digest = digest;
	}
	
	private void I2OSP(int n, byte[] mpi) {

		mpi[0] = (byte)(n >>> 24);
		mpi[1] = (byte)(n >>> 16);
		mpi[2] = (byte)(n >>> 8);
		mpi[3] = (byte)(n >>> 0);
	}
	
	public byte [] generateMask(byte[] mgfSeed, int maskLen) {
		int i = 0;
		
		byte [] Z = new byte[maskLen];
		byte[] C = new byte[4];
		
		int hLen = digest.getDigestLength();
		digest.reset();		
		for (i = 0; i < (maskLen / hLen); i++) {
			I2OSP(i, C);

			digest.update(mgfSeed);
			digest.update(C);

			System.arraycopy(digest.digest(), 0, Z, i * hLen, hLen);
		}
		
		
		// This handles a partial last block. With hLen 20 and maskLen 50, the loop fills 40 bytes
		// and counter 2 supplies the remaining 10.
		if (hLen * i < Z.length) {
			I2OSP(i, C);

			digest.update(mgfSeed);
			digest.update(C);

			System.arraycopy(digest.digest(), 0, Z, hLen * i, Z.length - i * hLen);
		}
		

		return Z;
	}
}
