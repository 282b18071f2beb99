/*
 * Reads and writes rows of the users table for login checks and profile data, using the database
 * field inherited from _WeCareDBHelper. Lookups by username or userid mostly scan the whole table
 * through getAllUsers and stop at the first match. findUser runs a parameterized query that drives
 * updateUser, updateUserPassword and updateUriProfile, which find a row by username and then write
 * keyed by userid. Each method that consumes a cursor closes it before returning.
 */
package com.zalrelix.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class UsersDBHelper extends _WeCareDBHelper {
	/**
	 * Result codes returned by checkUsernameAndPassword.
	 */
	public static final int USERNAME_PASSWORD_OK = 0;
	public static final int USERNAME_NOT_EXIST = 1;
	public static final int WRONG_PASSWORD = 2;

	/**
	 * Usersdb框架中的构造类，用于更该数据库操作
	 * @param context
	 */
	public UsersDBHelper(Context context) {
		super(context);
	}
	
	/**
	 * 将USERSDB中的每一个数据插入到数据库中
	 * @param user USERSDB的类型
	 */
	public void insertUser(UsersDB user) {
		// Always inserts a new row without checking for an existing username or userid; _id is
		// left out of the values.
		ContentValues values = new ContentValues();
		
		values.put("uri_profile", user.getUri_profile());
		values.put("userid", user.getUserid());
		values.put("username", user.getUsername());
		values.put("pwd", user.getPwd());
		values.put("salt", user.getSalt());
		values.put("role", user.getRole());
		values.put("orgid", user.getOrgid());
		values.put("loginip", user.getLoginip());
		values.put("createtime", user.getCreatetime());
		values.put("lasttime", user.getLasttime());
		// valid goes in as a Boolean, which readUser later reads back as an int compared with 1.
		values.put("valid", user.isValid());
				
		
		database.insert("users",null, values);
				
	}
	
	/**
	 * 将USERSDB中的内容插入或更新到数据库中，如果存在了，就更新，不存在，就插入
	 * @param user
	 */
	public void updateUser(UsersDB user) {
		
		ContentValues values = new ContentValues();
		
		values.put("uri_profile", user.getUri_profile());
		values.put("userid", user.getUserid());
		values.put("username", user.getUsername());
		values.put("pwd", user.getPwd());
		values.put("salt", user.getSalt());
		values.put("role", user.getRole());
		values.put("orgid", user.getOrgid());
		values.put("loginip", user.getLoginip());
		values.put("createtime", user.getCreatetime());
		values.put("lasttime", user.getLasttime());
		values.put("valid", user.isValid());
		
		Cursor r_cursor;		
		// Existence is tested by username, but the update below matches rows by the object's
		// userid, so both must identify the same row for the update to change it.
		r_cursor = findUser(user.getUsername());
		if ((r_cursor != null) && r_cursor.moveToFirst() ) {
			String user_id_string = String.valueOf(user.getUserid());
			String where_clause = "userid=?";
			String[] where_args = {user_id_string};
			database.update("users", values, where_clause, where_args);
			if (!r_cursor.isClosed()) {
				r_cursor.close();
			}
		}
		else {
			//insert into database
			database.insert("users", null, values);
			if (r_cursor != null) {
				r_cursor.close();
			}
		}
	}	
	/**
	 * 检查用户名和密码是否匹配
	 * @param str_userName
	 * @param str_pwd
	 * @return USERNAME_PASSWORD_OK 用户名和密码匹配；WRONG_PASSWORD 用户名存在但密码错误；USERNAME_NOT_EXIST 用户名不存在
	 */
	public int checkUsernameAndPassword(String str_userName, String str_pwd) {
		String r_userName;
		String r_pwd;
		// Starts as USERNAME_NOT_EXIST, so an empty table or a name with no row falls through to
		// that code.
		int ret = UsersDBHelper.USERNAME_NOT_EXIST;
		Cursor r_cursor = getAllUsers();
		if (r_cursor.moveToFirst()) {
	        do {
				r_userName = r_cursor.getString(r_cursor.getColumnIndex("username"));
				r_pwd = r_cursor.getString(r_cursor.getColumnIndex("pwd"));
				// The first row whose username matches decides the result and ends the loop; the
				// password is compared as exact text. Example: with stored u1/abc, checking u1/abd
				// gives WRONG_PASSWORD and checking u2/abc gives USERNAME_NOT_EXIST.
				if (r_userName.equals(str_userName)) {
					if (r_pwd.equals(str_pwd)) ret = UsersDBHelper.USERNAME_PASSWORD_OK;
					else ret = UsersDBHelper.WRONG_PASSWORD;
					break;
				}
			} while (r_cursor.moveToNext());
		}
		if (!r_cursor.isClosed()) {
			r_cursor.close();
		}
		return ret;
	}
	/**
	 * 查看用户名是否存在，在本地数据库中
	 * @param str_userName
	 * @return 如果当前的用户名存在于本地数据库，就会返回TRUE，如果不存在，就会返回FALSE
	 */
	public boolean doesUsernameExist(String str_userName) {
		String r_userName;
		boolean ret = false;
		// Scans every row and compares with case-sensitive equals, so "User" and "user" count as
		// different names.
		Cursor r_cursor = getAllUsers();
		if (r_cursor.moveToFirst()) {
	        do {
				r_userName = r_cursor.getString(r_cursor.getColumnIndex("username"));
				if (r_userName.equals(str_userName)) {
					ret = true;
					break;
				}
			} while (r_cursor.moveToNext());
		}
		if (!r_cursor.isClosed()) {
			r_cursor.close();
		}
		return ret;
	}
	/**
	 * 
	 * @param str_userName
	 * @return 返回用户的USERID
	 */
	public int getUserID(String str_userName) {
		String r_userName;
		// -1 is returned when no row has the name, including when the table is empty.
		int ret = -1;
		Cursor r_cursor = getAllUsers();
		if ((r_cursor != null) && r_cursor.moveToFirst()) {
			if (r_cursor.moveToFirst()) {
		        do {
					r_userName = r_cursor.getString(r_cursor.getColumnIndex("username"));
						if (r_userName.equals(str_userName)) {
							// Example: with rows (u1, 3) and (u2, 7), looking up u2 skips the
							// first row and returns 7.
							ret = r_cursor.getInt(r_cursor.getColumnIndex("userid"));
							break;
						}
				} while (r_cursor.moveToNext());
			}
			if (!r_cursor.isClosed()) {
				r_cursor.close();
			}
		}
		else if (r_cursor != null) {
			r_cursor.close();
		}
		
		return ret;
	}
	/**
	 * Gets the user's name from USERID
	 * @param userid 用户的ID
	 * @return 返回用户的用户名
	 */
	public String getUsername(int userid) {
		int r_userid;
		String r_userName = "";
		Cursor r_cursor = getAllUsers();
		
		if ((r_cursor != null) && r_cursor.moveToFirst()) {
			if (r_cursor.moveToFirst()) {
		        do {
		        	r_userid = r_cursor.getInt(r_cursor.getColumnIndex("userid"));
					r_userName = r_cursor.getString(r_cursor.getColumnIndex("username"));
					if (r_userid == userid) {
						// Closes here because the early return skips the cleanup after the loop.
						if (!r_cursor.isClosed()) {
							r_cursor.close();
						}
						return r_userName;
					}
				} while (r_cursor.moveToNext());
			}
			if (!r_cursor.isClosed()) {
				r_cursor.close();
			}
			// Needed because the loop assigns each row's name before testing its id, so after a
			// full scan without a match r_userName would still hold the last row's name.
			r_userName = "";
		}
		else {
			r_userName = "";
			if (r_cursor != null) {
				r_cursor.close();
			}
		}
		
		return r_userName;
	}
	/**
	 * 
	 * @return 返回 USERSTABLE 游标
	 */
	public Cursor getAllUsers(){

		// Unfiltered query; callers scan it row by row and must close the returned cursor.
		return database.rawQuery("select * from users", null);
	}
	/**
	 * 根据用户名参数，找到游标
	 * @param name
	 * @return
	 */
	
	public Cursor findUser(String name){

		// The name is bound as a parameter, so any quote characters in it are matched literally;
		// the caller owns and closes the returned cursor.
		String sql = "SELECT * FROM users WHERE username= ?";
					 
		String[] name_values = {name};
		Cursor c_r = database.rawQuery(sql, name_values);
			return c_r;
	}
	/**
	 * 每次更新密码时， 使密码、用户信息能更新到数据库中
	 * @param strUsername
	 * @param str_pwd
	 */
	public void updateUserPassword(String strUsername, String str_pwd) {
		int userid = -1;
		
		Cursor r_cursor;
		r_cursor = findUser(strUsername);
		// Does nothing when the name has no row; only userid, username and pwd are written, so
		// other columns such as salt keep their stored values.
		if ((r_cursor != null) && r_cursor.moveToFirst() ) {
			userid = (r_cursor.getInt(r_cursor.getColumnIndex("userid")));
			
			ContentValues values = new ContentValues();
			
			values.put("userid", userid);
			values.put("username", strUsername);
			values.put("pwd", str_pwd);
			
			String r_where_clause = "userid=?";
			String[] r_where_args =  {String.valueOf(userid)};
			database.update("users", values, r_where_clause, r_where_args);
			}
		if (r_cursor != null) {
			r_cursor.close();
		}
		
	}
	
	/**
	 * Returns null when no row has the userid; only the first match is copied, and _id is never
	 * set, so it stays 0.
	 */
	public UsersDB readUser(int userid)	{
   		UsersDB user = null;
   		Cursor r_cursor;
   		r_cursor = getAllUsers();
   		
  	   String r_uri_profile = "";
  	   String r_username = "";
  	   String r_pwd = "";
  	   String r_salt = "";
  	   int r_role = 0;
  	   int r_orgid = 0;
  	   String r_loginip = "";
  	   long r_createtime = 0;
  	   long r_lasttime = 0;
  	   int r_userid = 0;
  	   boolean r_valid =false;
  	   
		if (r_cursor.moveToFirst()) {
	        do {
	        	r_userid = r_cursor.getInt(r_cursor.getColumnIndex("userid"));
	        	if (r_userid == userid) {
	        		user = new UsersDB();
					r_uri_profile = r_cursor.getString(r_cursor.getColumnIndex("uri_profile"));
					r_username = r_cursor.getString(r_cursor.getColumnIndex("username"));
					r_pwd = r_cursor.getString(r_cursor.getColumnIndex("pwd"));
					r_salt = r_cursor.getString(r_cursor.getColumnIndex("salt"));
					r_role = r_cursor.getInt(r_cursor.getColumnIndex("role"));
					r_orgid = r_cursor.getInt(r_cursor.getColumnIndex("orgid"));
					r_loginip = r_cursor.getString(r_cursor.getColumnIndex("loginip"));
					r_createtime = r_cursor.getLong(r_cursor.getColumnIndex("createtime"));
					r_lasttime = r_cursor.getLong(r_cursor.getColumnIndex("lasttime"));
					// Any stored value other than 1 reads as false.
					r_valid = r_cursor.getInt(r_cursor.getColumnIndex("valid")) == 1;
				  
				  user.setUserid(r_userid);
				  user.setUri_profile(r_uri_profile);
				  user.setUsername(r_username);
				  user.setPwd(r_pwd);
				  user.setSalt(r_salt);
				  user.setRole(r_role);
				  user.setOrgid(r_orgid);
				  user.setLoginip(r_loginip);
				  user.setCreatetime(r_createtime);
				  user.setLasttime(r_lasttime);
				  user.setValid(r_valid);
				  
					break;
	        	}
				
			} while (r_cursor.moveToNext());
		}
		if (!r_cursor.isClosed()) {
			r_cursor.close();
		}
		
   		return user;
		
	}
	public void updateUriProfile(String strUsername, String uri_profile) {
		int userid = -1;
		Cursor r_cursor = findUser(strUsername);
		// Only uri_profile, userid and username are written, and an unknown name leaves the table
		// unchanged.
		if ((r_cursor != null) && r_cursor.moveToFirst() ) {
			userid = (r_cursor.getInt(r_cursor.getColumnIndex("userid")));
			ContentValues values = new ContentValues();
			values.put("uri_profile", uri_profile);
			values.put("userid", userid);
			values.put("username", strUsername);
			String user_id_string = String.valueOf(userid);
			String where_clause = "userid=?";
			String[] where_args = {user_id_string};
			database.update("users", values, where_clause, where_args);
		}
		if (r_cursor != null) {
			r_cursor.close();
		}
		
		
	}
	
	/**
	 * Inserts a valid account whose password equals its name, with empty salt, role and orgid 0, a
	 * loopback login address and zero timestamps; since insertUser does no duplicate check, a
	 * second call for the same id attempts another insert.
	 */
	public void generateTestingUser(int user_id, String name) {
		UsersDB user = new UsersDB();
		user.setUserDB(user_id,name,name,"",0,0,"127.0.0.1",0,0,true);
		insertUser(user);
	}
}
