// Stand-in per la libreria esterna it.csi.crypto, che nessun registry distribuisce:
// solo i membri chiamati da UserIdentityManager, con il lavoro vero fatto dal JDK.
package it.csi.crypto;

import java.util.Base64;

public class CryptoUtils{

	public static String encodeB64(byte[] data){
		return Base64.getEncoder().encodeToString(data);
	}

}
