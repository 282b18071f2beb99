/*
 * Holds one drug record as a mutable bean whose fields mirror the columns of the drugs table that
 * DrugDBHelper reads and writes. The no-argument constructor gives a blank record with empty
 * strings and zero ids. The other constructor copies another record field by field. Both leave the
 * record marked valid, and each private field is reached through its own getter and setter pair.
 */
package com.zalrelix.common.db;

public class DrugDB {
	/**
	 * _id is copied by the copy constructor, but DrugDBHelper neither writes it to nor reads it
	 * from the table, so records built there keep 0.
	 */
	private int _id;
	private String drugname;
	private String drugenglishname;
	private String productname;
	private String productenglishname;
	private String drugcode;
	private String drugcodeinter;
	private String productcode;
	private String productcodeinter;
	private String nickname;
	private String abbrev;
	private String description;
	private String functionality;
	/**
	 * DrugDBHelper persists valid as a column; readDrugs maps a stored 1 to true and any other
	 * value to false, while readDrug always sets true.
	 */
	private boolean valid;
	
	private String barcode;
	
	private String type;
	
	/**
	 * drugid is the key DrugDBHelper uses to look up rows and to choose between update and insert;
	 * it is separate from _id.
	 */
	private int drugid;
	
	/**
	 * cat1 to cat3 are plain ints; both the sample data and the spreadsheet import in DrugDBHelper
	 * set them to 1, 2 and 3.
	 */
	private int cat1;
	private int cat2;
	private int cat3;
	
	/**
	 * drugtype_id groups drugs; DrugDBHelper.readDrugs(int) selects rows by it.
	 */
	private int drugtype_id;
	
	/**
	 * Copies every field of the given record except valid, which becomes true even when the source
	 * is marked invalid. A null argument throws NullPointerException at the first getter call.
	 */
	public DrugDB(DrugDB drug) {
		set_id(drug.get_id());
		setDrugtype_id(drug.getDrugtype_id());
		setDrugid(drug.getDrugid());
		setDrugname(drug.getDrugname());
		setDrugenglishname(drug.getDrugenglishname());
		setProductname(drug.getProductname());
		setProductenglishname(drug.getProductenglishname());
		setDrugcode(drug.getDrugcode());
		setDrugcodeinter(drug.getDrugcodeinter());
		setBarcode(drug.getBarcode());
		setProductcode(drug.getProductcode());
		setProductcodeinter(drug.getProductcodeinter());
		setNickname(drug.getNickname());
		setAbbrev(drug.getAbbrev());
		setType(drug.getType());
		setDescription(drug.getDescription());
		setFunctionality(drug.getFunctionality());
		setCat1(drug.getCat1());
		setCat2(drug.getCat2());
		setCat3(drug.getCat3());
		
		setValid(true);
	}
	/**
	 * Strings start as empty strings rather than null, and ids and categories start at 0, so a
	 * fresh record has a value for every column DrugDBHelper writes.
	 */
	public DrugDB() {
		set_id(0);
		setDrugtype_id(0);
		setDrugid(0);
		setDrugname("");
		setDrugenglishname("");
		setProductname("");
		setProductenglishname("");
		setDrugcode("");
		setDrugcodeinter("");
		setBarcode("");
		setProductcode("");
		setProductcodeinter("");
		setNickname("");
		setAbbrev("");
		setType("");
		setDescription("");
		setFunctionality("");
		setCat1(0);
		setCat2(0);
		setCat3(0);
		
		setValid(true);
	}

	public int get_id() {
		return _id;
	}
	public void set_id(int _id) {
		this._id = _id;
	}
	public String getDrugname() {
		return drugname;
	}
	public void setDrugname(String drugname) {
		this.drugname = drugname;
	}
	public String getDrugenglishname() {
		return drugenglishname;
	}
	public void setDrugenglishname(String drugenglishname) {
		this.drugenglishname = drugenglishname;
	}
	public String getProductname() {
		return productname;
	}
	public void setProductname(String productname) {
		this.productname = productname;
	}
	public String getProductenglishname() {
		return productenglishname;
	}
	public void setProductenglishname(String productenglishname) {
		this.productenglishname = productenglishname;
	}
	public String getDrugcode() {
		return drugcode;
	}
	public void setDrugcode(String drugcode) {
		this.drugcode = drugcode;
	}
	public String getDrugcodeinter() {
		return drugcodeinter;
	}
	public void setDrugcodeinter(String drugcodeinter) {
		this.drugcodeinter = drugcodeinter;
	}
	public String getProductcode() {
		return productcode;
	}
	public void setProductcode(String productcode) {
		this.productcode = productcode;
	}
	public String getProductcodeinter() {
		return productcodeinter;
	}
	public void setProductcodeinter(String productcodeinter) {
		this.productcodeinter = productcodeinter;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getAbbrev() {
		return abbrev;
	}
	public void setAbbrev(String abbrev) {
		this.abbrev = abbrev;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getFunctionality() {
		return functionality;
	}
	public void setFunctionality(String functionality) {
		this.functionality = functionality;
	}
	public boolean isValid() {
		return valid;
	}
	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getBarcode() {
		return barcode;
	}
	public void setBarcode(String barcode) {
		this.barcode = barcode;
	}

	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public int getDrugid() { return drugid; }
	public void setDrugid(int drugid) { this.drugid = drugid; }
	public int getCat1() { return cat1; }
	public void setCat1(int cat1) { this.cat1 = cat1; }
	public int getCat2() { return cat2; }
	public void setCat2(int cat2) { this.cat2 = cat2; }
	public int getCat3() { return cat3; }
	public void setCat3(int cat3) { this.cat3 = cat3; }
	public int getDrugtype_id() { return drugtype_id; }
	public void setDrugtype_id(int drugtype_id) { this.drugtype_id = drugtype_id; }

}
