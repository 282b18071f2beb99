/*
 * Holds a category id and its name, both passed to the constructor.
 */
package com.zalrelix.function.community;

public class MyQACategory {
	public String CategoryId;
	public String Category;
	
	public MyQACategory(String categoryid, String category)
	{
		CategoryId = categoryid;
		Category = category;
	}
}
