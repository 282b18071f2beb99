/*
 * One drug category row: an id (-1 until set) and a name.
 */
package com.zalrelix.common.db;

/**
 * 药品类别(drugtype表的一行)。
 */
public class DrugTypeDB {

	public int drugtype_id = -1;
	public String drugtype_name = "";

}
