package it.csi.jstattrace;

import org.apache.log4j.Logger;

public class DefaultStatTraceLog4jImpl{
	

	/**
	 * Scrive il tracciato sul logger di traccia.
	 */
	public static void saveTrace(String parameters,Logger logger){
		// Every trace is written at INFO, so the trace logger must be enabled at that level.
		logger.info(parameters);
	}

}
