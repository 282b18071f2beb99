/*
 * Talks to the forum server over HTTP POST with XML bodies. CallServer sends a request and hands
 * back the raw response stream, and GetCategories builds the category request, then walks the XML
 * reply with a pull parser into MyQACategory objects. It closes the stream on every path.
 * inputStreamToString reads a whole stream into one string.
 */
package com.zalrelix.function.community;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class RemoteServer {

	private static String ServerUri = "http://www.forum.example/question2answer/myQA/Server.php";
	public static String RPC_URI = "http://www.forum.example/question2answer/index.php/xml-rpc";
	/**
	 * Returns the open response body only for a 2xx status. For other statuses it shuts the
	 * connection manager down and returns null, and on a protocol or IO error it also returns
	 * null. The caller owns the returned stream and must close it.
	 */
	public static InputStream CallServer(String strRequestXML)
	{
		URI uri = URI.create(ServerUri);
		HttpPost postMethod = new HttpPost(uri);
		postMethod.addHeader("Content-Type", "text/xml");
		postMethod.addHeader("charset", "UTF-8");
		postMethod.addHeader("User-Agent", "bp-android/0.7");
		// Turning off Expect: 100-continue sends the body together with the headers instead of
		// waiting for the server's go-ahead.
		HttpProtocolParams.setUseExpectContinue(postMethod.getParams(), false);
		try {
			HttpEntity entity = new StringEntity(strRequestXML);
			postMethod.setEntity(entity);
		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpResponse response = httpClient.execute(postMethod);
            int statusCode = response.getStatusLine().getStatusCode();
            HttpEntity responseEntity = response.getEntity();
            if (statusCode < 200 || statusCode >= 300) {
                httpClient.getConnectionManager().shutdown();
                return null;
            }
            InputStream is = responseEntity.getContent();
            return is;
        }
		catch (ClientProtocolException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	public static Vector<MyQACategory> GetCategories()
	{
		String strRequest = "<?xml version='1.0' ?><methodCall><methodName>GetCategories</methodName></methodCall>";
		InputStream is = CallServer(strRequest);
		// no answer from the server: null, which the knowledge base reports as an error
		if (is == null)
			return null;
		Vector<MyQACategory> vectorCategories = new Vector<MyQACategory>();
		XmlPullParser parser;
			try {
				parser = XmlPullParserFactory.newInstance().newPullParser();
				parser.setInput(is, "UTF-8");
				// Expected reply: a QueryResult root holding row elements; each row starts with an
				// id element followed by col elements, each with two child elements giving a name
				// and a value.
				parser.nextTag();
				parser.require(XmlPullParser.START_TAG, null, "QueryResult");
				parser.nextTag();
				String tagName = parser.getName();
				String categoryid = "-1";
				while( tagName.equals("row") ){
					parser.nextTag();
					parser.getName();
					parser.require(XmlPullParser.START_TAG, null, "id");
					parser.nextText();
					parser.nextTag();				
					tagName = parser.getName();
					// Inside a col: the first child's text gives the name and the second's the
					// value, then nextTag must land on </col>, then the next <col> or </row>.
					while( tagName.equals("col") )
					{
						parser.nextTag();
						parser.getName();
					    String strtitle = parser.nextText();
					    parser.nextTag();
					    String content = parser.nextText();
	                    if (strtitle.equals("categoryid"))
	                    {
	                        // categoryid is not reset between rows, so a categoryid col must come
	                        // before the category col of the same row. Otherwise the category
	                        // pairs with the previous row's id or "-1". For example, categoryid
	                        // "3" then category "Health" gives MyQACategory("3", "Health").
	                        categoryid = content;
	                    }
	                    else  if (strtitle.equals("category"))
	                    {
	                        MyQACategory myCategory = new MyQACategory(categoryid, content);
	                        vectorCategories.add(myCategory);
	                    }
					    parser.nextTag();
					    parser.require(XmlPullParser.END_TAG, null, "col");
	                    parser.nextTag();
	                    tagName = parser.getName();
					}
					// After the last col the parser sits on </row>; this moves to the next <row>
					// or to </QueryResult>, which ends the loop. An empty QueryResult ends it at
					// once and yields an empty vector.
					parser.nextTag();
					tagName = parser.getName();
				}
			}
			catch (XmlPullParserException e) {
				e.printStackTrace();
				return null;
			}
			catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			finally {
				try {
					is.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		return vectorCategories;		
		
	}
	
	/**
	 * readLine drops line terminators, so lines are joined with nothing between them: "a\nb"
	 * becomes "ab". An IOException gives null, and bytes are decoded with the platform default
	 * charset.
	 */
	public static String inputStreamToString(InputStream is) {
		 String line = "";
		 String total = "";
		 BufferedReader rd = new BufferedReader(new InputStreamReader(is));
		 try {
		   while ((line = rd.readLine()) != null) {
		     total += line; 
		   }
		 }catch (IOException ee) {
		   return null;
		 }
		 // Return full string
		 
		 return total;
		}
}
