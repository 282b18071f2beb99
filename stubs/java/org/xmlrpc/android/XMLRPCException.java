// Stand-in for android-xmlrpc's org.xmlrpc.android.XMLRPCException (see XMLRPCClient): a failed call.
package org.xmlrpc.android;

public class XMLRPCException extends Exception {
	private static final long serialVersionUID = 1L;

	public XMLRPCException(Throwable cause) {
		super(cause);
	}
}
