/*
 * Builds a CustomStatTraceLog4Impl from servlet context init parameters. When no service logger
 * name is configured, it falls back to the root logger.
 */
package it.csi.jstattrace;

import javax.servlet.ServletContext;

import org.apache.log4j.Logger;

public class CustomStatTraceFactory{

	public static CustomStatTrace createCustomStatTrace(ServletContext context){

		
		CustomStatTraceLog4Impl cs = new CustomStatTraceLog4Impl();
		String lg = InitParamUtility.getLogger(context);
		// getLogger returns null only when the LoggerName init parameter is absent.
		if ( lg == null ){
			cs.setLogger(Logger.getRootLogger());
		}else{
			cs.setLogger(Logger.getLogger(lg));
		}
		
		cs.setTraceLogger(Logger.getLogger(InitParamUtility.getTraceLogger(context))); 
		cs.setApplName(InitParamUtility.getAppName(context));
		cs.setDateFormat(InitParamUtility.getDateFormat(context)); 
		cs.setPortaleDefault(InitParamUtility.getPortale(context));
		
		return cs;
	}
	
	

}
