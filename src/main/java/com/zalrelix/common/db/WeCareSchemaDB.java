/*
 * Holds one course schema record and converts its 7×7 grid of time-period flags to and from JSON.
 * schema2JsonString writes an object whose "schema" array has one object per row, each with keys
 * flag_timeperiod0 to flag_timeperiod6. jsonString2Schema reads the same layout back into a fresh
 * Schema. Both methods print the stack trace on errors instead of throwing.
 */
package com.zalrelix.common.db;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeCareSchemaDB {

	/**
	 * Inner non-static class, so each Schema needs an enclosing WeCareSchemaDB instance; every
	 * flag starts false.
	 */
	public class Schema {
		public boolean[][] flag_timeperiods = { 							//模板时间 		
		        { false, false, false, false, false, false, false },
		        { false, false, false, false, false, false, false },
		        { false, false, false, false, false, false, false },
		        { false, false, false, false, false, false, false },
		        { false, false, false, false, false, false, false },
		        { false, false, false, false, false, false, false },
		        { false, false, false, false, false, false, false } };
		
	};
	
	public int _id;	
	public int courseschemaid = 0;     						//schema id   
	public String name = "";                                //schema name 
	public String description  = "";                        //模板描述            
	public Schema schema = new Schema();                    //模板时间
	public int ctype = 0;                                   //问卷类型 
	public int subtype = 0;                                 //问卷子类型 
	public int crttime = 0;                                 //创建时间   

	public String schema2JsonString() {
		try {					    
		    JSONArray r_array = new JSONArray();
	        JSONObject r_jsonobject = new JSONObject();		    
		    
			for (int i = 0; i < 7; ++i) {		
			    JSONObject r_schema_object = new JSONObject();				    
				for (int j = 0; j < 7; ++j) {		
					String tmp_key = "flag_timeperiod"+j;
					r_schema_object.put(tmp_key, schema.flag_timeperiods[i][j]); 					
				}		
				
				r_array.put(r_schema_object);
			}						
			
			r_jsonobject.put("schema", r_array);		
			
			return r_jsonobject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Reached only when building the JSON throws, so callers get an empty string on failure.
		return "";
	}
	
    // 将 JSON 字符串解析为 Schema
    public Schema jsonString2Schema(String json_string) {	
    	// The grid starts all false. On any exception, the flags copied so far are kept: a missing
    	// key in row 2 leaves rows 0 and 1 filled, row 2 filled up to that key, and later rows
    	// false.
    	Schema r_schema = new Schema();
    	
        try {
        	JSONObject r_jsonobject = new JSONObject(json_string);  
        	
        	if(!r_jsonobject.isNull("schema")) {
        	    // The array is read back as text and then parsed again into a JSONArray.
        	    String r_string = r_jsonobject.getString("schema");
        	    
        	    JSONArray r_jsonarray = new JSONArray(r_string); 
        	    
        		int length = r_jsonarray.length();   		
        		
        		// The row count comes from the JSON, but the grid has seven rows; an eighth
        		// element throws, the exception is caught, and the first seven rows are kept.
        		for(int i=0; i<length; ++i) {
        			
        			JSONObject r_schema_jsonobject = r_jsonarray.getJSONObject(i);
        			for(int j=0; j<7; ++j) {
        				String tmp_key = "flag_timeperiod"+j;
        				r_schema.flag_timeperiods[i][j] = r_schema_jsonobject.getBoolean(tmp_key);
        			}
        			
        		}
        		
        	}
        	
        } catch (Exception e) {
            e.printStackTrace();
        }   
        
        return r_schema;
	}
			
}
