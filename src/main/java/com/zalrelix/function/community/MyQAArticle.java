/*
 * Holds one question-and-answer post as plain strings and builds lists of such posts from server
 * XML. MyQAParseXML walks a QueryResult document row by row and copies each recognised column into
 * a fresh MyQAArticle. The static text helpers prepare strings for display: one strips markup and
 * shortens the text, and the other converts plain text so that line breaks and spaces survive HTML
 * rendering.
 */
package com.zalrelix.function.community;

import android.text.Html;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MyQAArticle {
	/**
	 * Fields start as empty strings and the three counts start as "0", so a row that lacks a
	 * column still leaves a usable value.
	 */
	public String PostId = "";
	public String Parentid = "";
	public String CategoryId = "";
	public String Category = "";
	public String Title = "";
	public String Content = "";
	public String AuthorId = "";
	public String Author = "";
	public String CreateDate = "";
	public String ThumbNail = "";
	public String NumOfVote = "0";
	public String UserVote = "0";
	public String AnswerCount = "0";
	
	/**
	 * Html.fromHtml drops markup and decodes entities, and the result is trimmed and cut to 15
	 * characters for titles or 45 otherwise. For example, a 20-character title yields its first 15
	 * characters plus "...", which is 18 in all.
	 */
	public static String getShowText(String str,boolean ArticleTitle)
	{
		String retStr = Html.fromHtml(str.trim()).toString().trim();
		
		int maxLen = ArticleTitle?15:45;
		
		if(retStr.length()>maxLen)
		{
			return new StringBuilder().append(retStr.subSequence(0, maxLen).toString()).append("...").toString();
		}
		else
		{
			return retStr.toString();
		}
		
	}
	
	/**
	 * Applies the 15-character title limit.
	 */
	public static String getShowText(String str)
	{
		return getShowText(str,true);
	}	
	
	/**
	 * Copies only the characters outside angle brackets, so "<b>hi</b>" gives "hi". A stray '>' is
	 * dropped, and everything after an unclosed '<' is lost.
	 */
	private static String removeHtmlTags(String str){
		 String strTmp = str.trim();
		 String strResult = "";
		 boolean inTag = false;
		
		 for(int i=0; i<strTmp.length(); i++){
			 if(strTmp.charAt(i) == '<'){
				 inTag=true;
			 }
			 else if(strTmp.charAt(i) == '>'){
		     	   inTag = false;
			 } 
			 else if(inTag == false)
			 {
		         strResult += strTmp.charAt(i);
			 }
		 }
	
	     return strResult;	
	}
	
	/**
	 * Newlines become <br> before the scan, so those brackets are copied through as tag
	 * characters. Spaces outside tags become &nbsp; so HTML does not collapse them, while spaces
	 * inside tags stay to keep attributes apart. For example, "a  b\nc" gives
	 * "a&nbsp;&nbsp;b<br>c".
	 */
	public static String TranslateStringToHtml(String str)
	{
		String strTmp = str;
		
		strTmp = strTmp.replace("\n", "<br>");	
		
        String strHtml = new String();
        
        boolean isInsideTag = false;
        
        int i;

        for (i = 0; i < strTmp.length(); i++)
        {
        	if(strTmp.charAt(i) == '<'){
        		isInsideTag = true;
        		strHtml += strTmp.charAt(i);
        	}
			else if(strTmp.charAt(i) == '>'){
		     	   isInsideTag = false;
		     	  strHtml += strTmp.charAt(i);
			} 
        	else if(strTmp.charAt(i) == ' ' && isInsideTag==false)
        	{
        		strHtml += "&nbsp;";
        	}
        	else
			{
		          strHtml += strTmp.charAt(i);
			}
        }
        

        return strHtml;
	}
    /**
     * Expects QueryResult, then row elements, each holding an id element followed by col elements
     * that contain two child elements: the column name, then its value.
     */
    public static LinkedList<MyQAArticle> MyQAParseXML(InputStream is)
    {
    	LinkedList<MyQAArticle> result = new LinkedList<MyQAArticle>();
    	// no answer from the server (CallServer gave null): no rows
    	if (is == null)
    		return result;

    	try {
    	    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
    	    XmlPullParser pullParser = factory.newPullParser();

    	    pullParser.setInput(is, "UTF-8");

    	    int eventType = pullParser.nextTag();

    	    // Any other root element makes require throw, and the catch below then returns an
    	    // empty list.
    	    pullParser.require(XmlPullParser.START_TAG, null, "QueryResult");

    	    eventType = pullParser.nextTag();

    	    String name = pullParser.getName();
    	    
	   	    // Stops at the first tag not named row, normally the closing QueryResult tag.
	   	    while(name.equals("row"))
	        {
	   	    	MyQAArticle item = new MyQAArticle();
	        	
	   	    	eventType = pullParser.nextTag();

    	   	    String id = pullParser.getName();  	    	    
    	   	    // Each row must open with an id element; nextText leaves the parser on its end
    	   	    // tag.
    	   	    pullParser.require(XmlPullParser.START_TAG, null, "id");
    	   	    String value = pullParser.nextText();
    	   	    
    	   	    eventType = pullParser.nextTag();

    	   	    name = pullParser.getName();
                // Ends on the row's own closing tag, whose name is row rather than col.
                while(name.equals("col"))
                {
                	
                    //2. get column name and value
                	eventType = pullParser.nextTag();
                    // The first child's element name is not checked; only its text is used as the
                    // column name.
                    pullParser.getName();
                    
                    String colname = pullParser.nextText();
                    
                    eventType = pullParser.nextTag();
                    
                    String colvalue = pullParser.nextText();
                    
                    // Unknown column names are ignored. Both handle and username fill Author, so
                    // whichever comes later in the row wins.
                    if(colname.equals("postid")){
                    	item.PostId = colvalue;
                    }
                    else if(colname.equals("parentid")){
                    	item.Parentid = colvalue;
                    }
                    else if(colname.equals("categoryid")){
                    	item.CategoryId = colvalue;
                    }
                    else if(colname.equals("category")){
                    	item.Category = colvalue;
                    }
                    else if(colname.equals("title")){
                    	item.Title = colvalue;
                    }
                    else if(colname.equals("content")){
                    	item.Content = colvalue;
                    }
                    else if(colname.equals("userid")){
                    	item.AuthorId = colvalue;
                    }
                    else if(colname.equals("handle"))
                    {
                    	item.Author = colvalue;                    		
                    }                    
                    else if(colname.equals("username"))
                    {
                    	item.Author = colvalue;
                    }
                    else if(colname.equals("created")){
                    	item.CreateDate = colvalue;
                    }
                    else if(colname.equals("ThumbNail")){
                    	item.ThumbNail = colvalue;
                    }
                    else if(colname.equals("acount")){
                    	item.AnswerCount = colvalue;
                    }
                    else if(colname.equals("upvotes")){
                    	item.NumOfVote = colvalue;
                    }
                    else if(colname.equals("uservote")){
                    	// An empty uservote keeps the numeric default of "0".
                    	if(colvalue.equals(""))
                    		colvalue = "0";
                    	item.UserVote = colvalue;
                    }
                    //3. validate end tag
                    
                    eventType = pullParser.nextTag();
                    // A col holding more than two children fails here.
                    pullParser.require(XmlPullParser.END_TAG, null, "col");
                    
                    //4. to next tags
                    eventType = pullParser.nextTag();
                    name = pullParser.getName();
                }
             
	            // A row is added only after its closing tag is reached, so an error partway
	            // through a row drops that row but keeps the earlier ones.
	            result.add(item);
	            
	            eventType = pullParser.nextTag();
	            name = pullParser.getName();	            
	        }

    	} catch (XmlPullParserException e) {
    	    // Errors are only printed, and the caller receives the rows parsed so far.
    	    e.printStackTrace();
    	} catch (IOException e) {
    	    e.printStackTrace();
    	}
		return result;
    	
    }
}
