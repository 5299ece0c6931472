<%@ page contentType="text/plain; charset=UTF-8" import="it.csi.jstattrace.*" %><%
	// chiamate della web application, dai parametri della richiesta (i null sono ignorati)
	DefaultStatTrace.insertParameters(request.getParameter("nome"), request.getParameter("valore"), session);
	DefaultStatTrace.removeParameters(request.getParameter("rimuovi"), session);
	DefaultStatTrace.changePortale(request.getParameter("portale"), session);
	UserIdentityManager.setUserIdentity(request.getParameter("utente"), session);
	if (request.getParameter("esci") != null)
		UserIdentityManager.removeUserIdentity(session);

	// traccia personalizzata, tenuta in sessione e salvata a richiesta
	CustomStatTrace custom = (CustomStatTrace) session.getAttribute("customTrace");
	if (custom == null) {
		custom = CustomStatTraceFactory.createCustomStatTrace(application);
		session.setAttribute("customTrace", custom);
	}
	custom.insertParameter(request.getParameter("cnome"), request.getParameter("cvalore"));
	custom.removeParameter(request.getParameter("crimuovi"));
	if (request.getParameter("salva") != null)
		custom.saveTrace(session);
%>sessione: <%= session.getId() %>
STATTRACE_PARAM: <%= session.getAttribute(DefaultStatTrace.STATTRACE_PARAM) %>
STATTRACE_PORTALE: <%= session.getAttribute("STATTRACE_PORTALE") %>
STATTRACE_USER: <%= session.getAttribute("STATTRACE_USER") %>
