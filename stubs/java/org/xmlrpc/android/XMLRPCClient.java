// Stand-in for the android-xmlrpc client org.xmlrpc.android.XMLRPCClient (no registry serves it),
// written from its callers (MyQANewQuestionActivity, MyQAContentActivity,
// MyQAKnowledgeBaseContentActivity, MyQAAllMineArrayAdapter): hands on to Apache's
// org.apache.xmlrpc:xmlrpc-client:3.1.3, with HTTP basic authentication (username, access token).
package org.xmlrpc.android;

import java.net.MalformedURLException;
import java.net.URI;

import org.apache.xmlrpc.XmlRpcException;
import org.apache.xmlrpc.client.XmlRpcClient;
import org.apache.xmlrpc.client.XmlRpcClientConfigImpl;

public class XMLRPCClient {
	private final URI uri;
	private final XmlRpcClientConfigImpl config = new XmlRpcClientConfigImpl();

	public XMLRPCClient(URI uri, String username, String password) {
		this.uri = uri;
		config.setBasicUserName(username);
		config.setBasicPassword(password);
	}

	/** Calls method with params (strings, integers, HashMap structs) and answers the server's result. */
	public Object call(String method, Object[] params) throws XMLRPCException {
		try {
			config.setServerURL(uri.toURL());
			return new XmlRpcClient().execute(config, method, params);
		} catch (XmlRpcException | MalformedURLException | IllegalArgumentException e) {
			throw new XMLRPCException(e);
		}
	}
}
