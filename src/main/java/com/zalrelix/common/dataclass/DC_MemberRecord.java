/*
 * Holds one member entry: a user id, two names, and a relationship name and type. It converts the
 * entry to and from a JSON object. setDataClass(String) reads the same keys that getJsonString
 * writes, so the two round-trip. relationship_name travels under the key "name" and relationship
 * under "type".
 */
package com.zalrelix.common.dataclass;

import org.json.JSONException;
import org.json.JSONObject;

public class DC_MemberRecord {
	// field
	private int member_userid = 0;
	private String member_username = "";
	private String member_nickname = "";
	private String relationship_name = "";
	/**
	 * Stays -1 until set, and keeps that value if JSON parsing fails before the "type" key is
	 * read.
	 */
	private int relationship = -1;
	
	// function
	public void setDataClass(int member_userid, String member_username,
			String member_nickname, String relationship_name, int relationship) {
		this.member_userid = member_userid;
		this.member_username = member_username;
		this.member_nickname = member_nickname;
		this.relationship_name = relationship_name;
		this.relationship = relationship;
	}

	/**
	 * Fields are assigned one by one, so a missing or mistyped key stops the read at that point.
	 * Earlier fields take the new values, later ones keep their old ones, and the exception is
	 * only printed.
	 */
	public void setDataClass(String json_string) {
		JSONObject r_jsonObject;
		try {
			r_jsonObject = new JSONObject(json_string);
			this.member_userid = r_jsonObject.getInt("member_userid");
			this.member_username = r_jsonObject.getString("member_username");
			this.member_nickname = r_jsonObject.getString("member_nickname");
			this.relationship_name = r_jsonObject.getString("name");
			this.relationship = r_jsonObject.getInt("type");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getJsonString() {
		JSONObject r_jsonObject = new JSONObject();
		
		try {
			r_jsonObject.put("member_userid", member_userid);
			r_jsonObject.put("member_username", member_username);
			r_jsonObject.put("member_nickname", member_nickname);
			r_jsonObject.put("name", relationship_name);
			r_jsonObject.put("type", relationship);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// If a put fails, the partly filled object is still returned as text.
		return r_jsonObject.toString();
	}

	// get/set function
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

	public String getRelationship_name() {
		return relationship_name;
	}

	public void setRelationship_name(String relationship_name) {
		this.relationship_name = relationship_name;
	}

	public int getRelationship() {
		return relationship;
	}

	public void setRelationship(int relationship) {
		this.relationship = relationship;
	}
	
	
}
