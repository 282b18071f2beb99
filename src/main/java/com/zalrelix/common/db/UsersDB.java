/*
 * Holds one row of the users table as plain fields with getters and setters, which UsersDBHelper
 * fills when reading and unpacks into ContentValues when writing. The no-argument constructor
 * gives every field a default; the copy constructor and setUserDB(UsersDB) copy all twelve fields,
 * and the ten-argument setUserDB sets the account fields while marking _id as -1.
 */
package com.zalrelix.common.db;

public class UsersDB {			//数据库：用户名DB
	/**
	 * _id is the row key; UsersDBHelper never writes it, and readUser leaves it at the
	 * constructor's 0.
	 */
	private int _id;
	private String uri_profile;
	private int userid;
	private String username;
	private String pwd;
	private String salt;
	private int role;
	private int orgid;
	private String loginip;
	private long createtime;
	private long lasttime;
	private boolean valid;
	
	/**
	 * Constructor
	 * 初始化
	 */
	public UsersDB() {
		_id = 0;
		// Every string field starts non-null, so a default object written by insertUser stores
		// empty text instead of NULL in those columns.
		uri_profile = "ic_default_profile";
		userid = 0;
		username = "";
		pwd = "";
		salt = "";
		role = 0;
		orgid = 0;
		loginip = "";
		createtime = 0;
		lasttime = 0;
		valid = true;
	}
	
	/**
	 * Constructor
	 * 用USERDB来初始化
	 * @param usersdb USERSDB 类型
	 */
	public UsersDB(UsersDB usersdb) {
		// Field-by-field copy; the String fields end up referring to the same immutable objects as
		// the source.
		_id = usersdb.get_id();
		uri_profile = usersdb.getUri_profile();
		userid = usersdb.getUserid();
		username = usersdb.getUsername();
		pwd = usersdb.getPwd();
		salt = usersdb.getSalt();
		role = usersdb.getRole();
		orgid = usersdb.getOrgid();
		loginip = usersdb.getLoginip();
		createtime = usersdb.getCreatetime();
		lasttime = usersdb.getLasttime();
		valid = usersdb.isValid();
	}
	
	/**
	 * Overwrites this object in place from another one, including its _id and uri_profile, unlike
	 * the ten-argument overload.
	 */
	public void setUserDB(UsersDB usersdb) {
		_id = usersdb.get_id();
		uri_profile = usersdb.getUri_profile();
		userid = usersdb.getUserid();
		username = usersdb.getUsername();
		pwd = usersdb.getPwd();
		salt = usersdb.getSalt();
		role = usersdb.getRole();
		orgid = usersdb.getOrgid();
		loginip = usersdb.getLoginip();
		createtime = usersdb.getCreatetime();
		lasttime = usersdb.getLasttime();
		valid = usersdb.isValid();
	}
	/**
	 * Sets _id to -1 and leaves uri_profile untouched, so an object made with new UsersDB() keeps
	 * ic_default_profile; generateTestingUser builds its user through this overload.
	 */
	public void setUserDB(int user_id,String user_name,String key_password,String salt_password,int char_role,int organization_id,String ip_address,long create_ms,long last_ms, boolean flag_valid) {
		_id = -1;
		userid = user_id;
		username = user_name;
		pwd = key_password;
		salt = salt_password;
		role = char_role;
		orgid = organization_id;
		loginip = ip_address;
		createtime = create_ms;
		lasttime = last_ms;
		valid = flag_valid;
	}
	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPwd() {
		return pwd;
	}
	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
	public String getSalt() {
		return salt;
	}
	public void setSalt(String salt) {
		this.salt = salt;
	}
	public int getRole() {
		return role;
	}
	public void setRole(int role) {
		this.role = role;
	}
	public int getOrgid() {
		return orgid;
	}
	public void setOrgid(int orgid) {
		this.orgid = orgid;
	}
	public String getLoginip() {
		return loginip;
	}
	public void setLoginip(String loginip) {
		this.loginip = loginip;
	}
	public long getCreatetime() {
		return createtime;
	}
	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
	public long getLasttime() {
		return lasttime;
	}
	public void setLasttime(long lasttime) {
		this.lasttime = lasttime;
	}
	public boolean isValid() {
		return valid;
	}
	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getUri_profile() {
		return uri_profile;
	}

	public void setUri_profile(String uri_string) {
		this.uri_profile = uri_string;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}
}
