/*
 * Servlet filter that logs one TRACE record per request to the trace logger, then passes the
 * request on. Each record holds timestamp, session id, application name, client address, URI, user
 * agent, portal, optional user and session-held parameters. Settings are read once in init. The
 * portal, user and parameter fields come from session attributes written by DefaultStatTrace and
 * UserIdentityManager.
 */
package it.csi.jstattrace;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

public class StatWebFilter implements Filter {

	//elementi obbligatori
	private String SESSION_ID = "SessionId";
	private String REMOTE_HOST = "RemoteHost";
	private String REMOTE_ADDR = "RemoteAddr";
	private String REQUEST_URI = "RequestURI";
	private String USER_AGENT = "User-Agent";


	/**
	 * These names must match the session attributes written by DefaultStatTrace and
	 * UserIdentityManager.
	 */
	private static String STATTRACE_PARAM = "STATTRACE_PARAM";
	private static String STATTRACE_USER = "STATTRACE_USER";
	private static String STATTRACE_PORTALE = "STATTRACE_PORTALE";

	//parametri di init
	private String applName;

	//logger SERVIZIO
	private Logger logger;
	// logger di traccia
	private Logger traceLogger;

	//formatta la data
	private SimpleDateFormat df;

	//parametri per manipolazione UserId
	private String keyStore = null;
	private String passKeystore = null;
	private String passPrivateKey = null;
	private String portale = null;

	public StatWebFilter() {
	}

	/**
	 * Every setting is optional. A missing service logger falls back to the root logger, other
	 * gaps are only logged, and any exception is printed instead of failing filter startup.
	 */
	public void init(FilterConfig filterConfig) throws ServletException {

		System.out.println("[StartWebFilter::init] -- start");
		
		try{

			String lg = InitParamUtility.getLogger(filterConfig.getServletContext());
			if ( lg == null ){
				System.out.println("[StartWebFilter::init] ATTENZIONE !! NON HO UN LOGGER DI SERVIZIO DOVE SCRIVERE, UTILIZZO IL ROOTLOGGER!!!");
				logger = Logger.getRootLogger();
			}else{
				logger = Logger.getLogger(lg);
				logger.info("[StartWebFilter::init] -- logger applicativo :"+lg);
			}

			String tlg = InitParamUtility.getTraceLogger(filterConfig.getServletContext());
			// Without a trace logger name, traceLogger stays null, so each trace write in doFilter
			// fails inside its try and is logged as an error.
			if ( tlg == null ){
				logger.error("[StartWebFilter::init] ATTENZIONE !! NON HO UN LOGGER DOVE SCRIVERE I TRACELOG !!!");
			}else{
				logger.info("[StartWebFilter::init] -- traceLogger :"+tlg);			
				traceLogger = Logger.getLogger(tlg);
			}

			keyStore = InitParamUtility.getKeyStore(filterConfig.getServletContext());
			if ( keyStore == null ){
				logger.warn("[StartWebFilter::init] ATTENZIONE !! NON E' STATO DEFINITO IL KEYSTORE !! NON POTRO' CRIPTARE LO USERNAME");
			}else{
				logger.info("[StartWebFilter::init] -- keyStore :"+keyStore);
			}
	
			passKeystore = null;
			passPrivateKey = null; 


			applName = InitParamUtility.getAppName(filterConfig.getServletContext());
			if ( applName == null ){
				logger.warn("[StartWebFilter::init] ATTENZIONE !! application name non trovato nei parametri di init");
			}else{
				logger.info("[StartWebFilter::init] -- applName :"+applName);
			}

			portale = InitParamUtility.getPortale(filterConfig.getServletContext());
			if ( portale == null ){
				logger.warn("[StartWebFilter::init] ATTENZIONE !! portale non trovato nei parametri di init");
			}else{
				logger.info("[StartWebFilter::init] -- portale :"+portale);
			}


			// getDateFormat never returns null, so df is set whenever init reaches this step.
			df = InitParamUtility.getDateFormat(filterConfig.getServletContext());
		
		}catch (Exception ex){
			ex.printStackTrace();
		}
	}


	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws ServletException, IOException {


		try{
			logger.debug("[StartWebFilter::doFilter] -- doFilter():");
	
			StringBuffer userParameters =new StringBuffer("<TRACE>");
			HttpServletRequest req = (HttpServletRequest) request;
		
			userParameters.append("<TIMESTAMP>");
			// A clone is formatted because SimpleDateFormat is not thread-safe and this one
			// instance is shared by concurrent requests.
			userParameters.append(((SimpleDateFormat) df.clone()).format(new Date()));
			userParameters.append("</TIMESTAMP>");

			// getSession() creates a session if none exists, so every traced request has a session
			// id.
			HttpSession session = req.getSession();
			userParameters.append("<SESSIONID>");
			userParameters.append(session.getId());
			userParameters.append("</SESSIONID>");
			userParameters.append("<APPSERVERID>");
			userParameters.append(applName);
			userParameters.append("</APPSERVERID>");

			//usa l'header "WL-Proxy-Client-IP" se valorizzato,
			//altrimenti l'indirizzo remoto della richiesta

			userParameters.append("<REMOTEADDR>");
			// The header value is checked for empty as well as null, so a blank header still falls
			// back to the socket address.
			if (  (req.getHeader("WL-Proxy-Client-IP") != null) && (!req.getHeader("WL-Proxy-Client-IP").equals("")) )  {
				userParameters.append(req.getHeader("WL-Proxy-Client-IP"));
			}else{
				userParameters.append(req.getRemoteAddr());
			}
			userParameters.append("</REMOTEADDR>");
			userParameters.append("<REQUESTURI>");
			userParameters.append(req.getRequestURI());
			userParameters.append("</REQUESTURI>");

			userParameters.append("<USERAGENT>");
			// A missing User-Agent header is appended as the text null.
			userParameters.append(req.getHeader(USER_AGENT));
			userParameters.append("</USERAGENT>");


			// An empty or missing session portal falls back to the Portale value read in init.
			String portaleChanged = (String)session.getAttribute(STATTRACE_PORTALE);
			if ((portaleChanged == null) || (portaleChanged.equals("")))
				portaleChanged = portale;

			userParameters.append("<PORTALE>");
			userParameters.append(portaleChanged);
			userParameters.append("</PORTALE>");


			String user = (String)session.getAttribute(STATTRACE_USER);
			// Present only after UserIdentityManager has stored an encrypted identity.
			if (user != null){
				userParameters.append("<"+STATTRACE_USER+">");
				userParameters.append(user);
				userParameters.append("</"+STATTRACE_USER+">");
			}

			Hashtable parameter = (Hashtable)session.getAttribute(STATTRACE_PARAM);
			if (parameter != null) {
								
				String min = "<";
				String magg = ">";
				String chius = "</";
			
				String s;
				String target;

				// Each stored pair becomes an element named after its key, e.g. lang=it adds
				// <lang>it</lang>; the order is not fixed.
				for(Enumeration e=parameter.keys(); e.hasMoreElements();){
					s = (String) e.nextElement();
					target = (String)parameter.get(s);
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

			DefaultStatTraceLog4jImpl.saveTrace(userParameters.toString(),traceLogger); 

		}catch (Exception ex){
			// logger is null only if init did not run or failed before assigning it, so the stack
			// trace is printed instead.
			if (logger != null) 
				logger.error("[StartWebFilter::doFilter]-- Exception :"+ex.getMessage(),ex);
			else
				ex.printStackTrace();
		}

		// This call sits outside the try, so the request proceeds even when tracing throws.
		chain.doFilter(request, response);
	}


	/**
	 * The filter holds nothing that needs releasing.
	 */
	public void destroy(){
		
	}	
}
