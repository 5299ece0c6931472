/*
 * Holds name/value pairs in a table owned by the instance, not the session, so they persist across
 * saveTrace calls until removed. saveTrace writes them with timestamp, session, application,
 * portal and user as one TRACE record on the trace logger. setLogger must run before
 * insertParameter. The other setters must run before saveTrace, or saveTrace only logs the
 * failure.
 */
package it.csi.jstattrace;

import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class CustomStatTraceLog4Impl implements CustomStatTrace{

	private Hashtable hs = null;
	private Logger logger = null;
	private Logger traceLogger = null;
	private String applName = null;
	private DateFormat df = null;
	private String portaleDf = null;
	
		
	public CustomStatTraceLog4Impl(){
		
		
	}
	
	public void insertParameter(String nome,String valore){
		
		// The table is created on first insert, which is why removeParameter and saveTrace check
		// it for null.
		if ( hs == null ) hs = new Hashtable(6);
		logger.debug("[CustomStatTraceLog4Impl :: insertParameter] "+hs);
		
		// Null names or values are dropped because Hashtable rejects nulls; an existing name gets
		// the new value.
		if ( (nome != null) && (valore != null) )
			hs.put(nome,valore);
	}
	
	public void removeParameter(String nome){
		
		if ( nome != null){
			if ( hs != null )
				hs.remove(nome);
		}
	}
	
	public void saveTrace(HttpSession session){
				
		try{

			StringBuffer userParameters =new StringBuffer("<TRACE>");

			userParameters.append("<TIMESTAMP>");
			userParameters.append(df.format(new Date()));
			userParameters.append("</TIMESTAMP>");

			userParameters.append("<SESSIONID>");
			userParameters.append(session.getId());
			userParameters.append("</SESSIONID>");
			userParameters.append("<APPSERVERID>");
			userParameters.append(applName);
			userParameters.append("</APPSERVERID>");
												
			// A non-empty STATTRACE_PORTALE session attribute, as set by
			// DefaultStatTrace.changePortale, overrides the configured default portal.
			String portaleChanged = (String)session.getAttribute("STATTRACE_PORTALE");
			if ((portaleChanged == null) || (portaleChanged.equals("")))
				portaleChanged = portaleDf;

			userParameters.append("<PORTALE>");
			userParameters.append(portaleChanged);
			userParameters.append("</PORTALE>");


			// The user element appears only when STATTRACE_USER is in the session, such as the
			// encrypted identity stored by UserIdentityManager.
			String user = (String)session.getAttribute("STATTRACE_USER");
			if (user != null){
				userParameters.append("<STATTRACE_USER>");
				userParameters.append(user);
				userParameters.append("</STATTRACE_USER>");
			}


			//<!--- PARAMETRI DA INSERIRE NEL TRACK --->
			String min = "<";
			String magg = ">";
			String chius = "</";

			if (hs != null) {
				String s;
				String target;
				// Each entry becomes an element named by its key, e.g. page=home gives
				// <page>home</page>; Hashtable enumeration order is not fixed.
				for(Enumeration e=hs.keys(); e.hasMoreElements();){
					s = (String) e.nextElement();
					target = (String)hs.get(s);
					userParameters.append(min);
					userParameters.append(s);
					userParameters.append(magg);
					userParameters.append(target);
					userParameters.append(chius);
					userParameters.append(s);
					userParameters.append(magg);
					
				}
			}

			userParameters.append("</TRACE>");

			
			traceLogger.info(userParameters);
					
		}catch (Exception ex){
			// Any failure, such as a null session or unset formatter, is logged here and not
			// thrown to the caller.
			logger.error("[CustomStatTrace::saveTrace]-- Exception :"+ex.getMessage());
		}

	}
	
	
	public void setLogger(Logger _logger){
		logger = _logger;
	}
	
	public void setTraceLogger(Logger _traceLogger){
		traceLogger = _traceLogger;
	}
	
	public void setApplName(String _applName){
		applName = _applName;
	}
	
	public void setDateFormat(DateFormat _df){
		df = _df;
	}
	
	public void setPortaleDefault(String _portaleDf){
		portaleDf = _portaleDf;
	}
	

}
