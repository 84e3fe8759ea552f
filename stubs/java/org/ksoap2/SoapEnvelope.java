/*
 * Stand-in for the SOAP client library (org.ksoap2), which no registry here serves: only the
 * members that the app calls, doing the real SOAP 1.1 work.
 */
package org.ksoap2;

public class SoapEnvelope {

	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;

	public SoapEnvelope(int version) {
		// Only the version is kept, while ksoap2's constructor also sets its namespace fields from
		// it.
		this.version = version;
	}
}
