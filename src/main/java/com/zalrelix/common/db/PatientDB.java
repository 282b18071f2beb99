/*
 * Carries a patient's profile in fields that mirror the patient table's columns, with defaults
 * meaning "not set". setPatientDB copies another instance field by field, and the static helpers
 * read province name, city name and city number out of the address, which is stored as JSON text.
 */
package com.zalrelix.common.db;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 病人(用户本人)的基本资料。字符串的缺省值是"TBD"(address是空串，SelectAddressDialog据此从第一个省开始)，身高、体重、血型、性别的缺省值是-1，都表示未设置。
 */
public class PatientDB {
	private int userid = 0;
	private int type = 0;
	private String name = "TBD";
	private int gender = -1;
	private String birthday = "TBD";
	private int height = -1;
	private int weight = -1;
	private int bloodtype = -1;
	private String address = "";
	private String telephone = "TBD";
	private String mobile = "TBD";
	private String email = "TBD";
	private String membershiptype = "TBD";
	private boolean valid = true;

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public int getBloodtype() {
		return bloodtype;
	}

	public void setBloodtype(int bloodtype) {
		this.bloodtype = bloodtype;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMembershiptype() {
		return membershiptype;
	}

	public void setMembershiptype(String membershiptype) {
		this.membershiptype = membershiptype;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	/**
	 * Copies every field including userid and valid; strings are shared as references, and String
	 * is immutable.
	 */
	public void setPatientDB(PatientDB patient) {
		userid = patient.userid;
		type = patient.type;
		name = patient.name;
		gender = patient.gender;
		birthday = patient.birthday;
		height = patient.height;
		weight = patient.weight;
		bloodtype = patient.bloodtype;
		address = patient.address;
		telephone = patient.telephone;
		mobile = patient.mobile;
		email = patient.email;
		membershiptype = patient.membershiptype;
		valid = patient.valid;
	}

	/**
	 * address是JSON文本{provname, cityname, city_num}；没有设置(或不是JSON)时返回"TBD"或0。
	 */
	private static JSONObject parseAddress(String address) {
		// Any text that fails to parse, including the default empty address, yields an empty
		// object, so the getters below fall back to their defaults instead of throwing.
		try {
			return new JSONObject(address);
		} catch (JSONException e) {
			return new JSONObject();
		} catch (NullPointerException e) {
			return new JSONObject();
		}
	}

	public static String getProvName(String address) {
		// Each getter reparses the whole address text, so reading all three parts parses it three
		// times.
		return parseAddress(address).optString("provname", "TBD");
	}

	public static String getCityName(String address) {
		return parseAddress(address).optString("cityname", "TBD");
	}

	public static long getCityNum(String address) {
		// optLong yields 0 when city_num is missing or the address does not parse.
		return parseAddress(address).optLong("city_num", 0);
	}

}
