package com.LorvoVia.sdk.utils;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Saved passwords are kept sealed: AES-GCM under a key that stays in the Android key store, stored
 * as Base64 of the 12-byte IV and the sealed bytes. A value that can't be sealed is not saved, and
 * one that can't be opened (saved in plain text by an older version) reads as empty.
 */
public class Auto_SecretUtil {
	private static final String KEY_STORE = "AndroidKeyStore";
	private static final String KEY_ALIAS = "saved_password";
	private static final String TRANSFORMATION = "AES/GCM/NoPadding";

	private static synchronized SecretKey key() throws Exception {
		KeyStore store = KeyStore.getInstance(KEY_STORE);
		store.load(null);
		if (store.containsAlias(KEY_ALIAS)) {
			return (SecretKey) store.getKey(KEY_ALIAS, null);
		}
		KeyGenerator generator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEY_STORE);
		generator.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
				KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
				.setBlockModes(KeyProperties.BLOCK_MODE_GCM)
				.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE).build());
		return generator.generateKey();
	}

	/** The password as it is to be saved; null and "" stay as they are. */
	public static String seal(String plain) {
		if (plain == null || plain.length() == 0) {
			return plain;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, key());
			byte[] iv = cipher.getIV();
			byte[] sealed = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
			byte[] out = new byte[iv.length + sealed.length];
			System.arraycopy(iv, 0, out, 0, iv.length);
			System.arraycopy(sealed, 0, out, iv.length, sealed.length);
			return Base64.encodeToString(out, Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** The saved password; null and "" stay as they are. */
	public static String open(String saved) {
		if (saved == null || saved.length() == 0) {
			return saved;
		}
		try {
			byte[] in = Base64.decode(saved, Base64.NO_WRAP);
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, in, 0, 12));
			return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}
}
