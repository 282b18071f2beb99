/*
 * Reads and writes rows of the members table through the database handle inherited from
 * _WeCareDBHelper. Each row pairs an owner user id (myuserid) with a member user id
 * (memberuserid), plus names, a nickname and a relationship code. The find and getAll methods
 * return open cursors that the caller must close. getMemberID, readMember and readMembers run
 * those queries themselves, copy the columns into MembersDB objects and close the cursor before
 * returning. updateMember and insertMember look up the (myuserid, memberuserid) pair first, then
 * update the matching row if one exists and insert a new row otherwise.
 */
package com.zalrelix.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class MembersDBHelper extends _WeCareDBHelper {

	public MembersDBHelper(Context context) {
		super(context);
	}
	
	/**
	 * Returns every row owned by my_userid; the cursor stays open and closing it is the caller's
	 * job.
	 */
	public Cursor findMembers(int my_userid) {
		String r_queryString = "SELECT * FROM members WHERE myuserid= ?";
		String[] r_whereArgs = new String[]{ String.valueOf(my_userid) };
		Cursor r_cursor = database.rawQuery(r_queryString, r_whereArgs);
		return r_cursor;
	}
	/**
	 * The (myuserid, memberuserid) pair is the lookup key here and in getMemberID, readMember and
	 * the two upsert methods below.
	 */
	public Cursor findMember(int my_userid, int member_userid) {
		String r_queryString = "SELECT * FROM members WHERE "
								+ "myuserid= ? AND "
								+ "memberuserid= ?";
		String[] r_whereArgs = new String[]{ String.valueOf(my_userid), 
											 String.valueOf(member_userid)  };
		Cursor r_cursor = database.rawQuery(r_queryString, r_whereArgs);
		return r_cursor;
	}
	/**
	 * Returns the _id of the first row matching the member's pair, or -1 when no row matches, so
	 * -1 serves as the not-found value.
	 */
	public int getMemberID(MembersDB member) {
		int r_id = -1;
		String r_queryString = "SELECT _id FROM members WHERE "
								+ "myuserid= ? AND "
								+ "memberuserid= ?";
		String[] r_whereArgs = new String[]{ String.valueOf(member.getMy_userid()), 
				 						     String.valueOf(member.getMember_userid()) };
		
		Cursor r_cursor = database.rawQuery(r_queryString, r_whereArgs);
		if (r_cursor.moveToFirst()) {
			r_id = r_cursor.getInt(r_cursor.getColumnIndex("_id"));
		}
		if(!r_cursor.isClosed()){
			r_cursor.close();
		}
		return r_id;
	}
	/**
	 * Returns null when no row matches; when several rows share the pair, only the first is read.
	 */
	public MembersDB readMember(int my_userid, int member_userid) {
		MembersDB r_member = null;
		Cursor r_cursor = findMember(my_userid, member_userid);

		if (r_cursor.moveToFirst()) {
			r_member = new MembersDB();
			
			int r_id = r_cursor.getInt(r_cursor.getColumnIndex("_id"));
			int r_my_userid = r_cursor.getInt(r_cursor.getColumnIndex("myuserid"));
			String r_my_username = r_cursor.getString(r_cursor.getColumnIndex("myusername"));
			int r_member_userid = r_cursor.getInt(r_cursor.getColumnIndex("memberuserid"));
			String r_member_username = r_cursor.getString(r_cursor.getColumnIndex("memberusername"));
			String r_member_nickname = r_cursor.getString(r_cursor.getColumnIndex("membernickname"));
			int r_relationship = r_cursor.getInt(r_cursor.getColumnIndex("relationship"));
			
			r_member.set_id(r_id);
			r_member.setMy_userid(r_my_userid);
			r_member.setMy_username(r_my_username);
			r_member.setMember_userid(r_member_userid);
			r_member.setMember_username(r_member_username);
			r_member.setMember_nickname(r_member_nickname);
			r_member.setRelationship(r_relationship);
		}
		if(!r_cursor.isClosed()){
			r_cursor.close();
		}
		return r_member;
	}
	public MembersDB[] readMembers(int my_userid) {
		int r_i = 0;
		Cursor r_cursor = findMembers(my_userid);
		// The array is sized from the row count before iterating, so an owner with no members
		// yields an empty array rather than null, and r_i, which advances once per row, stays
		// within bounds.
		MembersDB r_members[] = new MembersDB[r_cursor.getCount()];

		if (r_cursor.moveToFirst()) {
			do {
				r_members[r_i] = new MembersDB();
			
				int r_id = r_cursor.getInt(r_cursor.getColumnIndex("_id"));
				int r_my_userid = r_cursor.getInt(r_cursor.getColumnIndex("myuserid"));
				String r_my_username = r_cursor.getString(r_cursor.getColumnIndex("myusername"));
				int r_member_userid = r_cursor.getInt(r_cursor.getColumnIndex("memberuserid"));
				String r_member_username = r_cursor.getString(r_cursor.getColumnIndex("memberusername"));
				String r_member_nickname = r_cursor.getString(r_cursor.getColumnIndex("membernickname"));
				int r_relationship = r_cursor.getInt(r_cursor.getColumnIndex("relationship"));
				
				r_members[r_i].set_id(r_id);
				r_members[r_i].setMy_userid(r_my_userid);
				r_members[r_i].setMy_username(r_my_username);
				r_members[r_i].setMember_userid(r_member_userid);
				r_members[r_i].setMember_username(r_member_username);
				r_members[r_i].setMember_nickname(r_member_nickname);
				r_members[r_i].setRelationship(r_relationship);
				
				r_i++;
			} while (r_cursor.moveToNext());
		}
		if(!r_cursor.isClosed()){
			r_cursor.close();
		}
		return r_members;
	}

	/**
	 * Same upsert logic as insertMember, but it discards the database result.
	 */
	public void updateMember(MembersDB member) {
		ContentValues values = new ContentValues();
		values.put("myuserid", member.getMy_userid());
		values.put("myusername", member.getMy_username());
		values.put("memberuserid", member.getMember_userid());
		values.put("memberusername", member.getMember_username());
		values.put("membernickname", member.getMember_nickname());
		values.put("relationship", member.getRelationship());
		
		// A member_userid of -1 skips the lookup and goes straight to insert, so each such call
		// adds a new row.
		if (member.getMember_userid()!=-1) {
			Cursor r_cursor = findMember(member.getMy_userid(), member.getMember_userid());
			String[] r_whereArgs = { String.valueOf(member.getMy_userid()), 
				 	 				 String.valueOf(member.getMember_userid()) };
			if (r_cursor.moveToFirst()) {
				// Rewrites every column of each row matching the pair, writing the same myuserid
				// and memberuserid back along with the other fields.
				database.update("members", values, "myuserid=?" + " AND " 
						+ "memberuserid= ?", r_whereArgs);
			}
			else {
				database.insert("members", null, values);
			}
			if(!r_cursor.isClosed()){
				r_cursor.close();
			}
		}	
		else {
			database.insert("members", null, values);
		}	
	}

	/**
	 * Returns whatever the chosen database call returns: after an update, the count of affected
	 * rows (e.g. 1 for an existing pair); after an insert, the new row id, or -1 if the insert
	 * fails.
	 */
	public long insertMember(MembersDB member) {
		long r_result;
		ContentValues values = new ContentValues();
		values.put("myuserid", member.getMy_userid());
		values.put("myusername", member.getMy_username());
		values.put("memberuserid", member.getMember_userid());
		values.put("memberusername", member.getMember_username());
		values.put("membernickname", member.getMember_nickname());
		values.put("relationship", member.getRelationship());
		if (member.getMember_userid() != -1) {
			Cursor r_cursor = findMember(member.getMy_userid(),  member.getMember_userid());
			String[] r_whereArgs = { String.valueOf(member.getMy_userid()),
									 String.valueOf(member.getMember_userid()) };
			if (r_cursor.moveToFirst()) {
				r_result = database.update("members", values, "myuserid=?" + " AND "
						+ "memberuserid= ?", r_whereArgs);
			} else {
				r_result = database.insert("members", null, values);
			}
			if(!r_cursor.isClosed()){
				r_cursor.close();
			}
		}
		else {
			r_result = database.insert("members", null, values);
		}
		return r_result;
	}

	/**
	 * Deletes by the table's own _id, such as the value getMemberID returns.
	 */
	public void deleteMember(int _id) {
		String[] whereArgs = new String[] { String.valueOf(_id) };
		database.delete("members", "_id=?", whereArgs);
	}
	
	/**
	 * Removes every member row owned by userid in one call.
	 */
	public void deleteMembers(int userid) {
		String[] whereArgs = new String[] { String.valueOf(userid) };
		database.delete("members", "myuserid=?", whereArgs);
	}
	
	/**
	 * Unfiltered query over all rows; the caller closes the cursor.
	 */
	public Cursor getAllMembers() {
		return database.rawQuery( "select * from members", null );
	}
}
