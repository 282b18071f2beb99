/*
 * Encrypts or decrypts a whole file in one pass: crypt reads the file fully into memory, runs the
 * cipher once with doFinal, and the result is either written to a destination file or decoded as
 * UTF-8 text. The key bytes are fixed at construction and a fresh cipher is built for each call,
 * so one instance can serve several files.
 */
package com.zalrelix.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * 用DES(ECB, PKCS5Padding)加密和解密文件；密钥取字符串的前8个字节(不足8个时补0)。
 */
public class DESUtility {
	private final byte[] mKey;

	public DESUtility(String key) {
		// getBytes uses the platform default charset, and copyOf truncates or pads to exactly 8
		// bytes, the key length DESKeySpec reads.
		mKey = Arrays.copyOf(key.getBytes(), 8);
	}

	private byte[] crypt(int mode, String filename) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(mKey)));
		InputStream in = new FileInputStream(filename);
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			// doFinal applies or removes the padding over the whole input, which is why the file
			// is collected in full first.
			return cipher.doFinal(bytes.toByteArray());
		} finally {
			in.close();
		}
	}

	private static void write(byte[] data, String filename) throws Exception {
		OutputStream out = new FileOutputStream(new File(filename));
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public void encryptFile(String file, String destFile) throws Exception {
		write(crypt(Cipher.ENCRYPT_MODE, file), destFile);
	}

	public void decryptFile(String file, String destFile) throws Exception {
		write(crypt(Cipher.DECRYPT_MODE, file), destFile);
	}

	public void decryptBinaryFile(String file, String destFile) throws Exception {
		// Same as decryptFile; the decrypted bytes are written unchanged either way.
		decryptFile(file, destFile);
	}

	public String decryptFile2String(String file) throws Exception {
		return new String(crypt(Cipher.DECRYPT_MODE, file), "UTF-8");
	}
}
