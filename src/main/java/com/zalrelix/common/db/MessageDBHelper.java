/*
 * Stores and reads per-user messages in the messages table, keyed by userid and msgid, through the
 * inherited database handle. The findMessage overloads return open cursors, one for all of a
 * user's messages and one for a single message; getMessageCount and readMessages consume those
 * cursors and close them. insertMessage upserts on the (userid, msgid) pair, updateMessage
 * delegates to it, and generateTestingMessage feeds three fixed messages through it.
 */
package com.zalrelix.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class MessageDBHelper extends _WeCareDBHelper {
	
	public MessageDBHelper(Context context) {
		super(context);
	}
	
	public Cursor getAllMessages() {
		
		return database.rawQuery( "select * from messages", null );
	}
	
	public Cursor findMessage(int userid) {
		String r_queryString = "SELECT * FROM messages WHERE userid= ?";
		String[] r_whereArgs = new String[]{ String.valueOf(userid) };
		Cursor r_cursor = database.rawQuery(r_queryString, r_whereArgs);
		return r_cursor;
	}
	
	public Cursor findMessage(int userid, int msgid) {
		String r_queryString = "SELECT * FROM messages WHERE "
								+ "userid= ? AND msgid=?";
		String[] r_whereArgs = new String[]{ String.valueOf(userid), 
											 String.valueOf(msgid)  };
		Cursor r_cursor = database.rawQuery(r_queryString, r_whereArgs);
		return r_cursor;
	}
	
	/**
	 * Counts rows by running the full per-user query and then closing the cursor.
	 */
	public int getMessageCount(int userid) {
		Cursor r_cursor = findMessage(userid);
		int r_count = r_cursor.getCount();
		if(!r_cursor.isClosed()){
			r_cursor.close();
		}
		return r_count;
	}
	
	public MessageDB[] readMessages(int userid) {
		MessageDB[] r_msgs = null;  
		int i = 0;
		Cursor r_cursor = findMessage(userid);
		
		// A user with no rows gets null rather than an empty array, unlike readMembers, so callers
		// must check for null.
		if(r_cursor.getCount() <= 0) {
			r_msgs = null;
			if(!r_cursor.isClosed()){
				r_cursor.close();
			}
		} else {
		
			r_msgs = new MessageDB [r_cursor.getCount()];
			if (r_cursor.moveToFirst()) {
				do {
					r_msgs[i] = new MessageDB();
				
					int r_id = r_cursor.getInt(r_cursor.getColumnIndex("_id"));
					int r_userid = r_cursor.getInt(r_cursor.getColumnIndex("userid"));
					int r_msgid = r_cursor.getInt(r_cursor.getColumnIndex("msgid"));
					int r_msgtype = r_cursor.getInt(r_cursor.getColumnIndex("msgtype"));
					String r_msgtext = r_cursor.getString(r_cursor.getColumnIndex("msgtext"));
					
					r_msgs[i].set_id(r_id);
					r_msgs[i].setUserid(r_userid);
					r_msgs[i].setMsgid(r_msgid);
					r_msgs[i].setMsgtype(r_msgtype);
					r_msgs[i].setMsgtext(r_msgtext);
					
					i++;
				} while (r_cursor.moveToNext());
				
			} 
			if(!r_cursor.isClosed()){
				r_cursor.close();
			}
		}
		return r_msgs;
	}
	
	
	/**
	 * Returns false only when the insert path fails; the update path reports true whatever the
	 * update affected.
	 */
	public boolean insertMessage(MessageDB msg) {
		boolean r_isSuccess = true;
		ContentValues values = new ContentValues();
		values.put("userid", msg.getUserid());
		values.put("msgid", msg.getMsgid());
		values.put("msgtype", msg.getMsgtype());
		values.put("msgtext", msg.getMsgtext());
		
		// When the (userid, msgid) pair already exists, its type and text are overwritten instead
		// of a second row being added.
		Cursor r_cursor = findMessage(msg.getUserid(), msg.getMsgid());
		if (r_cursor.moveToFirst()) {
			if(!r_cursor.isClosed()){
				r_cursor.close();
			}
			String r_queryString = "userid= ? AND msgid=?";
			String[] r_whereArgs = new String[]{ String.valueOf(msg.getUserid()), 
												 String.valueOf(msg.getMsgid())  };
			database.update("messages", values, r_queryString, r_whereArgs);
		} else {
			if(!r_cursor.isClosed()){
				r_cursor.close();
			}
			if(database.insert("messages", null, values)==-1) {
				r_isSuccess = false;
			}
		}
		
		return r_isSuccess;
	}
	
	
	public void updateMessage(MessageDB msg) {
		this.insertMessage(msg);
	}
	
	/**
	 * One MessageDB object is reused for all three inserts, which works because insertMessage
	 * copies its fields into ContentValues before returning. Calling this again for the same user
	 * updates msgids 1 to 3 rather than adding rows.
	 */
	public void generateTestingMessage(int userid) {
		MessageDB r_msg = new MessageDB();
		int[] r_msgtype = {1, 1, 2 };
		int[] r_msgid = { 1, 2, 3 };
		String[] r_msgtext = {"hello world", "you have a new message", "msg" };
		for(int i=0 ; i<r_msgtype.length ; i++) {
			r_msg.setUserid(userid);
			r_msg.setMsgid( r_msgid[i] );
			r_msg.setMsgtype( r_msgtype[i] );
			r_msg.setMsgtext( r_msgtext[i] );
			insertMessage(r_msg);
		}
	} 
}
