/*
 * A family-member link as a mutable row object. It holds the owning user's id and name, the
 * member's id, name and nickname, and a relationship code. Ids start at -1, meaning not yet set.
 * Strings start empty rather than null, and the relationship code starts at 0.
 */
package com.zalrelix.common.db;

/**
 * 家庭成员(members表的一行)。
 */
public class MembersDB {
	/**
	 * -1 until the object carries a database row id.
	 */
	private int _id = -1;
	private int my_userid = -1;
	private String my_username = "";
	/**
	 * Kept apart from my_userid, so one object links two users: the owner and the member.
	 */
	private int member_userid = -1;
	private String member_username = "";
	private String member_nickname = "";
	private int relationship = 0;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getMy_userid() {
		return my_userid;
	}

	public void setMy_userid(int my_userid) {
		this.my_userid = my_userid;
	}

	public String getMy_username() {
		return my_username;
	}

	public void setMy_username(String my_username) {
		this.my_username = my_username;
	}

	public int getMember_userid() {
		return member_userid;
	}

	public void setMember_userid(int member_userid) {
		this.member_userid = member_userid;
	}

	public String getMember_username() {
		return member_username;
	}

	public void setMember_username(String member_username) {
		this.member_username = member_username;
	}

	public String getMember_nickname() {
		return member_nickname;
	}

	public void setMember_nickname(String member_nickname) {
		this.member_nickname = member_nickname;
	}

	public int getRelationship() {
		return relationship;
	}

	public void setRelationship(int relationship) {
		this.relationship = relationship;
	}


}
