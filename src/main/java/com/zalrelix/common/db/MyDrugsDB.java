/*
 * Holds one row of the drug box table, linking a user id, a drug type id and a drug id, with -1 in
 * every field until set.
 */
package com.zalrelix.common.db;

/**
 * 我的药箱里的一种药(mydrugs表的一行)。
 */
public class MyDrugsDB {
	private int _id = -1;
	private int user_id = -1;
	private int drugtype_id = -1;
	private int drug_id = -1;

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getDrugtype_id() {
		return drugtype_id;
	}

	public void setDrugtype_id(int drugtype_id) {
		this.drugtype_id = drugtype_id;
	}

	public int getDrug_id() {
		return drug_id;
	}

	public void setDrug_id(int drug_id) {
		this.drug_id = drug_id;
	}

	/**
	 * Sets the three link ids together and leaves _id alone, so an object read from the table
	 * keeps its key.
	 */
	public void setMyDrugBox(int user_id, int drugtype_id, int drug_id) {
		this.user_id = user_id;
		this.drugtype_id = drugtype_id;
		this.drug_id = drug_id;
	}

}
