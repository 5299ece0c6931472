// Stand-in per la libreria esterna it.csi.crypto, che nessun registry distribuisce:
// solo i membri chiamati da UserIdentityManager, con il lavoro vero fatto dal JDK.
package it.csi.crypto;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStoreException;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SymmetricCrypto{

	private String algorithm;
	private String transformation;
	private String keystoreType;

	SymmetricCrypto(String _algorithm,String _transformation){
		algorithm = _algorithm;
		transformation = _transformation;
	}

	public void setKeystoreType(String _keystoreType){
		keystoreType = _keystoreType;
	}

	/**
	 * Legge la chiave dal keystore di tipo "prop": un file properties in cui l'alias
	 * mappa i byte della chiave in Base64. Le password non servono per questo tipo.
	 */
	public byte[] readKey(String alias,String path,String passKeystore,String passPrivateKey) throws Exception{

		if (!"prop".equals(keystoreType))
			throw new KeyStoreException("tipo di keystore non gestito: "+keystoreType);

		Properties prop = new Properties();
		InputStream in = new FileInputStream(path);
		try{
			prop.load(in);
		}finally{
			in.close();
		}

		String key = prop.getProperty(alias);
		if (key == null)
			throw new KeyStoreException("alias "+alias+" non trovato nel keystore "+path);

		return Base64.getDecoder().decode(key.trim());
	}

	public byte[] encrypt(byte[] key,byte[] data) throws Exception{

		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE,new SecretKeySpec(key,algorithm));
		return cipher.doFinal(data);
	}

}
