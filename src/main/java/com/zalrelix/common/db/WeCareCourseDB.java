/*
 * Plain record of one questionnaire course, with one field for each wecarecourse column that
 * WeCareCourseDBHelper reads and writes.
 */
package com.zalrelix.common.db;

public class WeCareCourseDB {
	public int _id = 0;
	public int coursedataid = 0;          	//课程模板ID
	public int patientuserid = 0;     		//对应Patient的主键ID   
	
	public int ctype = 0;   	  			//问卷类型 
	public int subtype = 0;  				//问卷的子类型，根据不同的问卷而变 
	public String startdate = "";    		//问卷开始日期 
	public String enddate = "";      		//问卷结束日期 
	public int crttime = 0;  				//问卷施行次数 
		                
	public int schemedataid = 1;
	
}
