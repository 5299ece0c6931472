package it.csi.jstattrace;

import it.csi.crypto.CryptoFactory;
import it.csi.crypto.CryptoUtils;
import it.csi.crypto.SymmetricCrypto;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class UserIdentityManager{
	
			
	/**
	 * Metodo principale di settaggio dell'identit&agrave; utente nell'oggetto di sessione.
	 * Se l'identit&agrave; &egrave; nulla non viene scritta nulla in sessione.
	 */
	public static void setUserIdentity(String identita,HttpSession session){
		
		// A null or empty identity leaves any identity already in the session unchanged.
		if ((identita == null) || (identita.length() == 0))
			return;
		
		// si cripta l'username e si inserisce all'interno della sessione
		//la chiave in sessione
		session.setAttribute("STATTRACE_USER",cryptIdentity(identita,session.getServletContext()));
	}


	/**
	 * Rimuove l'identit&agrave; utente dall'oggetto di sessione.
	 */
	public static void removeUserIdentity(HttpSession session){
		
		session.removeAttribute("STATTRACE_USER");
	}


	/**
	 * Cripta l'identit&agrave; (DESede) e la restituisce codificata in Base64.
	 */
	private static String cryptIdentity(String identita,ServletContext context){

		Logger log = Logger.getRootLogger();
		try{
			// The key is read with alias "mykey" from the Keystore init parameter on every call.
			SymmetricCrypto myCrypt = CryptoFactory.getSymmetricCrypto("DESede","DESede/ECB/PKCS5Padding",true);
			myCrypt.setKeystoreType ("prop");

			//recupero i dati di init
			String pathKeystore = InitParamUtility.getKeyStore(context); 
			
			String passKeystore = null;

			String passPrivateKey = null;

			String alias = "mykey";


			// Errors raised before this point go to the root logger.
			String loggerName = InitParamUtility.getLogger(context);
			if (loggerName != null)
				log = Logger.getLogger(loggerName);

			byte[] rawKey = myCrypt.readKey(alias, pathKeystore,passKeystore, passPrivateKey);
			// getBytes() uses the platform default charset, so ciphertext for non-ASCII identities
			// depends on the JVM encoding.
			byte[] cipherData = myCrypt.encrypt(rawKey, identita.getBytes());
			return CryptoUtils.encodeB64(cipherData);

		}catch (Exception ex){

			// On failure null is returned. setUserIdentity then stores null, which the servlet API
			// treats as removing STATTRACE_USER.
			log.error("[UserIdentityManager::cryptIdentity] -- EXCEPTION DURANTE IL CRIPTING DELL'IDENTITA :"+ex.getMessage());
		}

		return null;

	}


}
