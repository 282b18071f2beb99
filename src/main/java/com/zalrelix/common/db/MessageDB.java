/*
 * A message as a mutable row object: a row id, a user id and a message id (each -1 until set), a
 * type code that starts at 0, and text that starts empty rather than null.
 */
package com.zalrelix.common.db;

/**
 * 消息(messages表的一行)。
 */
public class MessageDB {
	private int _id = -1;
	private int userid = -1;
	private int msgid = -1;
	private int msgtype = 0;
	private String msgtext = "";

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getMsgid() {
		return msgid;
	}

	public void setMsgid(int msgid) {
		this.msgid = msgid;
	}

	public int getMsgtype() {
		return msgtype;
	}

	public void setMsgtype(int msgtype) {
		this.msgtype = msgtype;
	}

	public String getMsgtext() {
		return msgtext;
	}

	public void setMsgtext(String msgtext) {
		this.msgtext = msgtext;
	}


}
