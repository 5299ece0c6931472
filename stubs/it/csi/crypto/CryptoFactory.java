// Stand-in per la libreria esterna it.csi.crypto, che nessun registry distribuisce:
// solo i membri chiamati da UserIdentityManager, con il lavoro vero fatto dal JDK.
package it.csi.crypto;

public class CryptoFactory{

	/**
	 * Restituisce un SymmetricCrypto per l'algoritmo della chiave e la trasformazione del Cipher.
	 */
	public static SymmetricCrypto getSymmetricCrypto(String algorithm,String transformation,boolean useProvider){
		return new SymmetricCrypto(algorithm,transformation);
	}

}
