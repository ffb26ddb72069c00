/*
 * Stand-in for the phone's key store: Android's "AndroidKeyStore" security provider, which the
 * JVM lacks. It holds AES keys by alias, in memory for as long as the phone runs, and makes them
 * from a KeyGenParameterSpec; the JDK's own cipher works with them. Registered by phone.security
 * (-Djava.security.properties) for the phone and the tests.
 */
import java.security.Key;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGenerator;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;

public class PhoneKeyStore extends Provider {
	private static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

	public PhoneKeyStore() {
		super("AndroidKeyStore", "1.0", "the phone's key store (stand-in)");
		put("KeyStore.AndroidKeyStore", Store.class.getName());
		put("KeyGenerator.AES", AesGenerator.class.getName());
	}

	/** Makes an AES key under the spec's alias (KeyGenParameterSpec.getKeystoreAlias). */
	public static class AesGenerator extends KeyGeneratorSpi {
		private String alias;

		@Override
		protected void engineInit(SecureRandom random) {
			throw new IllegalStateException("a KeyGenParameterSpec is needed");
		}

		@Override
		protected void engineInit(AlgorithmParameterSpec spec, SecureRandom random) {
			try {
				alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
			} catch (ReflectiveOperationException e) {
				throw new IllegalArgumentException(e);
			}
		}

		@Override
		protected void engineInit(int keysize, SecureRandom random) {
			engineInit(random);
		}

		@Override
		protected SecretKey engineGenerateKey() {
			try {
				KeyGenerator generator = KeyGenerator.getInstance("AES");
				generator.init(256);
				SecretKey key = generator.generateKey();
				KEYS.put(alias, key);
				return key;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The keys by alias; certificates and entries set from outside are not kept. */
	public static class Store extends KeyStoreSpi {
		@Override
		public Key engineGetKey(String alias, char[] password) {
			return KEYS.get(alias);
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return KEYS.containsKey(alias);
		}

		@Override
		public void engineDeleteEntry(String alias) {
			KEYS.remove(alias);
		}

		@Override
		public Enumeration<String> engineAliases() {
			return Collections.enumeration(KEYS.keySet());
		}

		@Override
		public int engineSize() {
			return KEYS.size();
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			return KEYS.containsKey(alias);
		}

		@Override
		public void engineLoad(java.io.InputStream stream, char[] password) {
		}

		@Override
		public void engineStore(java.io.OutputStream stream, char[] password) {
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			return null;
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			return null;
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			return null;
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
			throw new UnsupportedOperationException();
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			return null;
		}
	}
}
