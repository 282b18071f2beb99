/*
 * Holds one row of the test type table in public fields, every string defaulting to empty and _id
 * to 0.
 */
package com.zalrelix.common.db;

/**
 * 检测类型(wecaretesttype表的一行)。
 */
public class WeCareTestTypeDB {

	public int _id = 0;
	public String wecaretesttype_id = "";
	public String wecaretesttype_name_c = "";
	public String wecaretesttype_name_e = "";
	public String field1 = "";
	public String field2 = "";
	public String field3 = "";
	public String field4 = "";

}
