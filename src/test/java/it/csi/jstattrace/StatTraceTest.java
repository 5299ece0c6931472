/*
 * Drives a servlet filter and the session-level trace helpers against Spring mock servlet objects,
 * and checks each XML trace line they write to the "test.trace" log4j logger. setUp writes a
 * Base64 key file and points the context's init parameters at it, then attaches a capturing
 * appender to that logger. The request helper builds the filter on first use, sends one GET
 * through it and returns the line it logged, if any. Tests that need another configuration replace
 * the context before that first request.
 */
package it.csi.jstattrace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.mock.web.MockServletContext;

public class StatTraceTest{

	/**
	 * 24 bytes, the key length DESede takes; setUp stores them Base64-encoded and userIdentity
	 * decrypts with the same bytes.
	 */
	private static final byte[] KEY = "chiave-di-prova-24-byte!".getBytes();
	/**
	 * Regex for the default timestamp, e.g. "2024/01/31 - 09:05:00"; dateTemplateAndFallback also
	 * expects it when the template is rejected.
	 */
	private static final String TS = "\\d{4}/\\d\\d/\\d\\d - \\d\\d:\\d\\d:\\d\\d";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Filled by the appender below; request() and the custom-trace tests read the newest entry.
	 */
	private final List<String> traces = new ArrayList<String>();
	/**
	 * Keeps only the rendered message, so assertions compare the bare XML line with no layout
	 * around it.
	 */
	private final AppenderSkeleton appender = new AppenderSkeleton(){
		protected void append(LoggingEvent event){
			traces.add(event.getRenderedMessage());
		}
		public boolean requiresLayout(){
			return false;
		}
		public void close(){
		}
	};

	private MockServletContext context;
	private MockHttpSession session;
	private StatWebFilter filter;

	@Before
	public void setUp() throws Exception{
		File keystore = tmp.newFile("keystore.properties");
		FileWriter w = new FileWriter(keystore);
		w.write("mykey="+Base64.getEncoder().encodeToString(KEY)+"\n");
		w.close();

		context = new MockServletContext();
		context.addInitParameter("ApplName","app");
		context.addInitParameter("Portale","portale");
		context.addInitParameter("LoggerName","test");
		context.addInitParameter("TraceLoggerName","test.trace");
		context.addInitParameter("Keystore",keystore.getPath());
		session = new MockHttpSession(context);
		// The logger is global, so each test instance attaches its own appender here.
		Logger.getLogger("test.trace").addAppender(appender);
	}

	@After
	public void tearDown(){
		// Without removal, appenders from earlier tests would stay attached and keep filling their
		// old lists.
		Logger.getLogger("test.trace").removeAppender(appender);
	}

	/** Una richiesta attraverso il filtro, inizializzato con il contesto corrente: la riga scritta, o null. */
	private String request(String proxyIp) throws Exception{
		// Lazy creation lets a test swap the context first; init reads the context parameters only
		// once, so later changes need filter reset to null.
		if (filter == null){
			filter = new StatWebFilter();
			filter.init(new MockFilterConfig(context));
		}
		MockHttpServletRequest req = new MockHttpServletRequest(context,"GET","/pagina");
		req.setSession(session);
		req.setRemoteAddr("192.0.2.1");
		req.addHeader("User-Agent","agente");
		if (proxyIp != null)
			req.addHeader("WL-Proxy-Client-IP",proxyIp);
		// Counting before and after tells a written line apart from none, so the helper can return
		// null.
		int before = traces.size();
		MockFilterChain chain = new MockFilterChain();
		filter.doFilter(req,new MockHttpServletResponse(),chain);
		// The filter must pass this same request object down the chain, even when it writes no
		// trace.
		assertSame(req,chain.getRequest());
		return traces.size() > before ? traces.get(traces.size()-1) : null;
	}

	private String request() throws Exception{
		return request(null);
	}

	// --- i lavori

	@Test
	public void requestTrace() throws Exception{
		String line = request();
		// Fixed element order: timestamp, session id, application, address, URI, user agent,
		// portal.
		assertTrue(line,line.matches("<TRACE><TIMESTAMP>"+TS+"</TIMESTAMP><SESSIONID>"+session.getId()+"</SESSIONID>"
				+"<APPSERVERID>app</APPSERVERID><REMOTEADDR>192.0.2.1</REMOTEADDR><REQUESTURI>/pagina</REQUESTURI>"
				+"<USERAGENT>agente</USERAGENT><PORTALE>portale</PORTALE></TRACE>"));
	}

	@Test
	public void sessionParameters() throws Exception{
		DefaultStatTrace.insertParameters("pagina","home",session);
		// Session parameters go after PORTALE, as elements named by their key.
		assertTrue(request().endsWith("<PORTALE>portale</PORTALE><pagina>home</pagina></TRACE>"));
		DefaultStatTrace.removeParameters("pagina",session);
		assertFalse(request().contains("<pagina>"));
	}

	@Test
	public void changePortale() throws Exception{
		DefaultStatTrace.changePortale("intranet",session);
		assertTrue(request().contains("<PORTALE>intranet</PORTALE>"));
	}

	@Test
	public void userIdentity() throws Exception{
		UserIdentityManager.setUserIdentity("mario",session);
		String user = (String)session.getAttribute("STATTRACE_USER");
		// Decrypting proves the session attribute holds Base64 DESede/ECB/PKCS5Padding ciphertext
		// of the name.
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE,new SecretKeySpec(KEY,"DESede"));
		assertEquals("mario",new String(cipher.doFinal(Base64.getDecoder().decode(user))));
		// The stored ciphertext appears in the trace exactly as kept in the session.
		assertTrue(request().contains("<STATTRACE_USER>"+user+"</STATTRACE_USER>"));

		UserIdentityManager.removeUserIdentity(session);
		assertNull(session.getAttribute("STATTRACE_USER"));
		assertFalse(request().contains("STATTRACE_USER"));
	}

	@Test
	public void customTrace(){
		CustomStatTrace custom = CustomStatTraceFactory.createCustomStatTrace(context);
		custom.insertParameter("azione","stampa");
		custom.insertParameter("x","y");
		custom.removeParameter("x");
		DefaultStatTrace.changePortale("intranet",session);
		custom.saveTrace(session);
		// saveTrace logs at once, so the newest captured line is its output.
		String line = traces.get(traces.size()-1);
		// Without a request there are no address, URI or user-agent elements; the portal comes
		// from the session.
		assertTrue(line,line.matches("<TRACE><TIMESTAMP>"+TS+"</TIMESTAMP><SESSIONID>"+session.getId()+"</SESSIONID>"
				+"<APPSERVERID>app</APPSERVERID><PORTALE>intranet</PORTALE><azione>stampa</azione></TRACE>"));
	}

	// --- le regole su cui poggiano

	@Test
	public void remoteAddrFromProxyHeaderWhenSet() throws Exception{
		assertTrue(request("203.0.113.7").contains("<REMOTEADDR>203.0.113.7</REMOTEADDR>"));
		assertTrue(request("").contains("<REMOTEADDR>192.0.2.1</REMOTEADDR>"));
	}

	@Test
	public void dateTemplateAndFallback() throws Exception{
		// Set before the first request, since filter is still null and init has not run.
		context.addInitParameter("DFTemplate","yyyy");
		assertTrue(request().matches("<TRACE><TIMESTAMP>\\d{4}</TIMESTAMP>.*"));

		// The new context has only the logger name and a pattern that date formatting rejects; the
		// default format is expected.
		filter = null;
		context = new MockServletContext();
		context.addInitParameter("TraceLoggerName","test.trace");
		context.addInitParameter("DFTemplate","qqq");
		assertTrue(request().matches("<TRACE><TIMESTAMP>"+TS+"</TIMESTAMP>.*"));
	}

	@Test
	public void withoutTraceLoggerTheRequestGoesOn() throws Exception{
		// Without TraceLoggerName nothing is logged, yet request() still checks the chain ran.
		context = new MockServletContext();
		assertNull(request());
	}

	@Test
	public void nullOrEmptyArgumentsIgnored() throws Exception{
		DefaultStatTrace.insertParameters(null,"v",session);
		DefaultStatTrace.insertParameters("n",null,session);
		DefaultStatTrace.removeParameters(null,session);
		DefaultStatTrace.changePortale(null,session);
		UserIdentityManager.setUserIdentity("",session);
		UserIdentityManager.setUserIdentity(null,session);
		// No call above stored anything in the session.
		assertFalse(session.getAttributeNames().hasMoreElements());
		assertTrue(request().endsWith("<PORTALE>portale</PORTALE></TRACE>"));

		CustomStatTrace custom = CustomStatTraceFactory.createCustomStatTrace(context);
		custom.insertParameter("n",null);
		custom.insertParameter(null,"v");
		custom.removeParameter(null);
		custom.saveTrace(session);
		assertTrue(traces.get(traces.size()-1).endsWith("<PORTALE>portale</PORTALE></TRACE>"));
	}

	@Test
	public void missingKeystoreLeavesNoUser(){
		context = new MockServletContext();
		// A path to a file that does not exist in the temp folder; setUserIdentity must not throw
		// and sets no attribute.
		context.addInitParameter("Keystore",new File(tmp.getRoot(),"assente.properties").getPath());
		session = new MockHttpSession(context);
		UserIdentityManager.setUserIdentity("mario",session);
		assertNull(session.getAttribute("STATTRACE_USER"));
	}

}
