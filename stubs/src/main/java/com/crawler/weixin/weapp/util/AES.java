// Stand-in for the maker's AES helper: AES-128-CBC/PKCS7 decryption of the mini program's encryptedData.
package com.crawler.weixin.weapp.util;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AES {

	/**
	 * @return the plain bytes, or null when the data do not decrypt with this key
	 */
	public byte[] decrypt(byte[] content, byte[] keyByte, byte[] ivByte) throws InvalidAlgorithmParameterException {
		try {
			// PKCS5Padding on 16-byte AES blocks is PKCS#7
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyByte, "AES"), new IvParameterSpec(ivByte));
			return cipher.doFinal(content);
		} catch (InvalidAlgorithmParameterException e) {
			throw e;
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			return null;
		}
	}
}
