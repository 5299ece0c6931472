/*
 * Contract for collecting named trace values and writing them out per session.
 */
package it.csi.jstattrace;

import javax.servlet.http.HttpSession;

public interface CustomStatTrace{

	public void insertParameter(String nome,String valore);
	public void removeParameter(String nome);
	public void saveTrace(HttpSession session);

}
