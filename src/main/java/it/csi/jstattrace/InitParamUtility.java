/*
 * Reads the tracing settings from servlet context init parameters. Each getter returns null when
 * its parameter is absent, except getDateFormat, which always returns a formatter.
 */
package it.csi.jstattrace;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.ServletContext;

public class InitParamUtility {
	
	
	private static String PORTALE = "Portale"; 
	private static String APPL_NAME = "ApplName";
	private static String LOGGERNAME = "LoggerName";
	private static String TRACELOGGERNAME = "TraceLoggerName";
	private static String DATETEMPLATE = "DFTemplate";
	private static String KEYSTORE = "Keystore";
	private static String PASSKEYSTORE = "PassKeystore";
	private static String PASSPRIVATEKEY = "PassPrivateKey";
	
	public static String getLogger(ServletContext context){
		String lg = context.getInitParameter(LOGGERNAME);
		// The suffix puts the library's service logs under a child of the application logger, e.g.
		// LoggerName app.web gives app.web.jstatTrace.
		if ( lg != null )
			lg = lg+".jstatTrace";
			
		return lg;
	}
	
	public static String getTraceLogger(ServletContext context){
		return context.getInitParameter(TRACELOGGERNAME);
	}

	public static String getKeyStore(ServletContext context){
		return context.getInitParameter(KEYSTORE);
	}
	
	public static String getAppName(ServletContext context){
		return context.getInitParameter(APPL_NAME);
	}

	public static String getPortale(ServletContext context){
		return context.getInitParameter(PORTALE);
	}

	public static SimpleDateFormat getDateFormat(ServletContext context){
		
	
		String dfTemplate = context.getInitParameter(DATETEMPLATE);

		SimpleDateFormat df = null;
		
		if (dfTemplate == null)
			dfTemplate = "yyyy/MM/dd - HH:mm:ss";
		
		// The SimpleDateFormat constructor throws on an invalid pattern, so a bad DFTemplate falls
		// back to the default pattern.
		try{
			df = new SimpleDateFormat(dfTemplate);
			df.format(new Date());
		}catch (Exception ex1){
			df = new SimpleDateFormat("yyyy/MM/dd - HH:mm:ss");
		}

		return df;
	}

}
