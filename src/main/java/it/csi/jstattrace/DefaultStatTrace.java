package it.csi.jstattrace;

import java.util.Hashtable;

import javax.servlet.http.HttpSession;

/**
 * Static helpers that keep trace data in the session, where StatWebFilter reads it on each
 * request.
 */
public class DefaultStatTrace{
	
	public static final String STATTRACE_PARAM = "STATTRACE_PARAM";
		
	public DefaultStatTrace(){}
	
	/**
	 * Inserisce il parametro passato come argomento nell'oggetto di sessione.
	 * Qualora gi&agrave; presente un valore per la coppia [nome-hashKey] questo viene sostituito.
	 */
	public static void insertParameters(String nome,String valore,HttpSession session){
		
		if ((nome == null)||(valore == null))
			return;
		
		Hashtable hs = (Hashtable)session.getAttribute(STATTRACE_PARAM);
		if (hs == null)
			hs = new Hashtable(6);
		
		hs.put(nome,valore);
		// Rebinding stores a newly created map and notifies session listeners of the change.
		session.setAttribute(STATTRACE_PARAM,hs);
	}
	
	
	/**
	 * Rimuove il parametro passato come argomento dall'oggetto di sessione.
	 * 
	 * @param nome - nome parametro da rimuovere
	 */
	public static void removeParameters(String nome,HttpSession session){
		
		if (nome == null)
			return;
		
		Hashtable hs = (Hashtable)session.getAttribute(STATTRACE_PARAM);
		if (hs != null){
			hs.remove(nome);
			session.setAttribute(STATTRACE_PARAM,hs);
		}
	}
	
	
	/**
	 * Cambia il portale abilitando una valorizzazione specifica del valore "portale" nel tracciato.
	 * Se non si modifica il portale viene valorizzato con il parametro di init "Portale".
	 */
	public static void changePortale(String valorePortale,HttpSession session){
		
		// A null portale is ignored. An empty string is stored, but the trace then falls back to
		// the init default.
		if (valorePortale == null)
			return;
		
		session.setAttribute("STATTRACE_PORTALE",valorePortale);
	}

}
