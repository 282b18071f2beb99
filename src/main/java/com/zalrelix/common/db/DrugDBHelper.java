/*
 * Reads and writes drug records in the drugs table through the database inherited from
 * _WeCareDBHelper, converting between cursor rows, ContentValues and DrugDB objects. Lookups by
 * drugid or drugtype_id return raw cursors that the read methods walk and then close. insertDrug
 * and updateDrug both work as upserts keyed on drugid: they query first, then update matching rows
 * or insert a new one. Two bulk loaders feed that upsert, one with fixed sample rows and one from
 * the first sheet of an Excel file read with the jxl library.
 */
package com.zalrelix.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.util.MyFileUtility;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

public class DrugDBHelper extends _WeCareDBHelper {

	/**
	 * The context goes to the base class; the database and context fields used below are inherited
	 * from it.
	 */
	public DrugDBHelper(Context context) {
		super(context);
	}
	
	/**
	 * Returns a record built from the first row whose drugid matches, or null when none does; the
	 * cursor is closed on both branches. The id comes from the argument rather than the column,
	 * _id stays 0, and valid is set to true without reading the valid column, unlike readDrugs.
	 */
	public DrugDB readDrug( int drugid) {
		
		DrugDB r_drug = null;
		Cursor r_cursor = findDrug( drugid);
		if(r_cursor.moveToFirst()){
			r_drug = new DrugDB();
			int drugtype_id = r_cursor.getInt( r_cursor.getColumnIndex("drugtype_id"));
			// A column holding SQL NULL comes back as a null string here, replacing the empty
			// default from the DrugDB constructor.
			String drugname = r_cursor.getString(r_cursor.getColumnIndex("drugname"));
			String drugenglishname = r_cursor.getString(r_cursor.getColumnIndex("drugenglishname"));
			String productname = r_cursor.getString(r_cursor.getColumnIndex("productname"));
			String productenglishname = r_cursor.getString(r_cursor.getColumnIndex("productenglishname"));
			String drugcode = r_cursor.getString(r_cursor.getColumnIndex("drugcode"));
			String drugcodeinter = r_cursor.getString(r_cursor.getColumnIndex("drugcodeinter"));
			String barcode = r_cursor.getString(r_cursor.getColumnIndex("barcode"));
			String productcode = r_cursor.getString(r_cursor.getColumnIndex("productcode"));
			String productcodeinter = r_cursor.getString(r_cursor.getColumnIndex("productcodeinter"));
			String nickname = r_cursor.getString(r_cursor.getColumnIndex("nickname"));
			String abbrev = r_cursor.getString(r_cursor.getColumnIndex("abbrev"));
			String type = r_cursor.getString(r_cursor.getColumnIndex("type"));
			String description = r_cursor.getString(r_cursor.getColumnIndex("description"));
			String functionality = r_cursor.getString(r_cursor.getColumnIndex("functionality"));
			int cat1 = r_cursor.getInt(r_cursor.getColumnIndex("cat1"));
			int cat2 = r_cursor.getInt(r_cursor.getColumnIndex("cat2"));
			int cat3 = r_cursor.getInt(r_cursor.getColumnIndex("cat3"));
			boolean valid = true;
			
			r_drug.setDrugtype_id(drugtype_id);
			r_drug.setDrugid(drugid);
			r_drug.setDrugname(drugname);
			r_drug.setDrugenglishname(drugenglishname);
			r_drug.setProductname(productname);
			r_drug.setProductenglishname(productenglishname);
			r_drug.setDrugcode(drugcode);
			r_drug.setDrugcodeinter(drugcodeinter);
			r_drug.setBarcode(barcode);
			r_drug.setProductcode(productcode);
			r_drug.setProductcodeinter(productcodeinter);
			r_drug.setNickname(nickname);
			r_drug.setAbbrev(abbrev);
			r_drug.setType(type);
			r_drug.setDescription(description);
			r_drug.setFunctionality(functionality);
			r_drug.setCat1(cat1);
			r_drug.setCat2(cat2);
			r_drug.setCat3(cat3);
			
			r_drug.setValid(valid);

			if( !r_cursor.isClosed()) r_cursor.close();
		}
		else {
			if( !r_cursor.isClosed()) r_cursor.close();
		}
		
		return r_drug;
	}
	
	/**
	 * drugid is bound as a query argument rather than spliced into the SQL text; the caller owns
	 * the returned cursor and must close it.
	 */
	public Cursor findDrug( int drugid) {
		String queryString = "SELECT * FROM drugs WHERE drugid= ?";
		String[] whereArgs = { String.valueOf( drugid) };
		
		Cursor cursor = database.rawQuery(queryString, whereArgs);
		return cursor;
	}

	/**
	 * Works like findDrug but matches every row of one drug type; readDrugs(int) consumes and
	 * closes this cursor.
	 */
	public Cursor findDrugType( int drugtype_id) {
		String queryString = "SELECT * FROM drugs WHERE drugtype_id= ?";
		String[] whereArgs = { String.valueOf( drugtype_id) };
		
		Cursor cursor = database.rawQuery(queryString, whereArgs);
		return cursor;
	}
	
	/**
	 * The array is sized from getCount, and each row fills one slot in cursor order. An empty
	 * table yields a zero-length array, never null.
	 */
	public DrugDB[] readDrugs() {
		DrugDB r_drugs[];
		int r_i = 0;

		Cursor r_cursor = getAllDrugs();
		r_drugs = new DrugDB[r_cursor.getCount()];
		if(r_cursor.moveToFirst()){
			do{
				r_drugs[r_i] = new DrugDB();
				
				int r_drugtype_id = r_cursor.getInt( r_cursor.getColumnIndex("drugtype_id"));
				int r_drugid = r_cursor.getInt( r_cursor.getColumnIndex("drugid"));
				String drugname = r_cursor.getString(r_cursor.getColumnIndex("drugname"));
				String drugenglishname = r_cursor.getString(r_cursor.getColumnIndex("drugenglishname"));
				String productname = r_cursor.getString(r_cursor.getColumnIndex("productname"));
				String productenglishname = r_cursor.getString(r_cursor.getColumnIndex("productenglishname"));
				String drugcode = r_cursor.getString(r_cursor.getColumnIndex("drugcode"));
				String drugcodeinter = r_cursor.getString(r_cursor.getColumnIndex("drugcodeinter"));
				String barcode = r_cursor.getString(r_cursor.getColumnIndex("barcode"));
				String productcode = r_cursor.getString(r_cursor.getColumnIndex("productcode"));
				String productcodeinter = r_cursor.getString(r_cursor.getColumnIndex("productcodeinter"));
				String nickname = r_cursor.getString(r_cursor.getColumnIndex("nickname"));
				String abbrev = r_cursor.getString(r_cursor.getColumnIndex("abbrev"));
				String type = r_cursor.getString(r_cursor.getColumnIndex("type"));
				String description = r_cursor.getString(r_cursor.getColumnIndex("description"));
				String functionality = r_cursor.getString(r_cursor.getColumnIndex("functionality"));
				int cat1 = r_cursor.getInt(r_cursor.getColumnIndex("cat1"));
				int cat2 = r_cursor.getInt(r_cursor.getColumnIndex("cat2"));
				int cat3 = r_cursor.getInt(r_cursor.getColumnIndex("cat3"));
				boolean r_valid;
				// valid is read as an integer and only 1 maps to true; for example 0, or a NULL
				// read as 0, gives false.
				int valid = r_cursor.getInt(r_cursor.getColumnIndex("valid"));
				if( valid == 1) 
					r_valid = true;
				else 
					r_valid = false;
				
				r_drugs[r_i].setDrugtype_id(r_drugtype_id);
				r_drugs[r_i].setDrugid(r_drugid);
				r_drugs[r_i].setDrugname(drugname);
				r_drugs[r_i].setDrugenglishname(drugenglishname);
				r_drugs[r_i].setProductname(productname);
				r_drugs[r_i].setProductenglishname(productenglishname);
				r_drugs[r_i].setDrugcode(drugcode);
				r_drugs[r_i].setDrugcodeinter(drugcodeinter);
				r_drugs[r_i].setBarcode(barcode);
				r_drugs[r_i].setProductcode(productcode);
				r_drugs[r_i].setProductcodeinter(productcodeinter);
				r_drugs[r_i].setNickname(nickname);
				r_drugs[r_i].setAbbrev(abbrev);
				r_drugs[r_i].setType(type);
				r_drugs[r_i].setDescription(description);
				r_drugs[r_i].setFunctionality(functionality);
				r_drugs[r_i].setCat1(cat1);
				r_drugs[r_i].setCat2(cat2);
				r_drugs[r_i].setCat3(cat3);
				
				r_drugs[r_i].setValid(r_valid);

				r_i ++;
			}while(r_cursor.moveToNext());
		}
		if( !r_cursor.isClosed()) r_cursor.close();
		
		return r_drugs;
	}
	/**
	 * The caller must close the returned cursor, as readDrugs does.
	 */
	public Cursor getAllDrugs() {
		return database.rawQuery("select * from drugs", null);
	}

	// Returns true only when a new row was inserted; an update of an existing row returns false
	public boolean insertDrug(DrugDB drug) {
		boolean r_successful = false;
		
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("drugtype_id", drug.getDrugtype_id());
		initialValues.put("drugid", drug.getDrugid());
		initialValues.put("drugname", drug.getDrugname());
		initialValues.put("drugenglishname", drug.getDrugenglishname());
		initialValues.put("productname", drug.getProductname());
		initialValues.put("productenglishname", drug.getProductenglishname());
		initialValues.put("drugcode", drug.getDrugcode());
		initialValues.put("drugcodeinter", drug.getDrugcodeinter());
		initialValues.put("barcode", drug.getBarcode());
		initialValues.put("productcode", drug.getProductcode());
		initialValues.put("productcodeinter", drug.getProductcodeinter());
		initialValues.put("nickname", drug.getNickname());
		initialValues.put("abbrev", drug.getAbbrev());
		initialValues.put("type", drug.getType());
		initialValues.put("description", drug.getDescription());
		initialValues.put("functionality", drug.getFunctionality());
		initialValues.put("cat1", drug.getCat1());
		initialValues.put("cat2", drug.getCat2());
		initialValues.put("cat3", drug.getCat3());
		
		// The boolean goes into the row as 1 or 0, which readDrugs turns back into true or false.
		initialValues.put("valid", drug.isValid());
		
		// The existence check decides between update and insert, and the cursor is closed before
		// either write.
		Cursor r_cursor = findDrug(drug.getDrugid());
		if(r_cursor.moveToFirst()){ /* update */
			if( !r_cursor.isClosed()) r_cursor.close();
			// Every row with this drugid is overwritten, drugid included with the same value.
			// r_successful stays false on this path whatever update returns.
			database.update("drugs", initialValues, "drugid=?",new String[]{String.valueOf(drug.getDrugid())});
		}
		else { /* insert */
			if( !r_cursor.isClosed()) r_cursor.close();
			
			// insert returns -1 when the row cannot be written, so only a real new row id counts
			// as success.
			if(database.insert("drugs", null, initialValues) != -1)
				r_successful = true;
		}
		
		return r_successful;
	}

	/**
	 * Performs the same upsert as insertDrug but returns nothing, so callers cannot tell an update
	 * from an insert or from a failed insert.
	 */
	public void updateDrug( DrugDB drug) {
		ContentValues initialValues = new ContentValues();
		
		initialValues.put("drugtype_id", drug.getDrugtype_id());
		initialValues.put("drugid", drug.getDrugid());
		initialValues.put("drugname", drug.getDrugname());
		initialValues.put("drugenglishname", drug.getDrugenglishname());
		initialValues.put("productname", drug.getProductname());
		initialValues.put("productenglishname", drug.getProductenglishname());
		initialValues.put("drugcode", drug.getDrugcode());
		initialValues.put("drugcodeinter", drug.getDrugcodeinter());
		initialValues.put("barcode", drug.getBarcode());
		initialValues.put("productcode", drug.getProductcode());
		initialValues.put("productcodeinter", drug.getProductcodeinter());
		initialValues.put("nickname", drug.getNickname());
		initialValues.put("abbrev", drug.getAbbrev());
		initialValues.put("type", drug.getType());
		initialValues.put("description", drug.getDescription());
		initialValues.put("functionality", drug.getFunctionality());
		initialValues.put("cat1", drug.getCat1());
		initialValues.put("cat2", drug.getCat2());
		initialValues.put("cat3", drug.getCat3());
		
		initialValues.put("valid", drug.isValid());
		
		Cursor r_cursor = findDrug(drug.getDrugid());
		if(r_cursor.moveToFirst()){ /* update */
			if( !r_cursor.isClosed()) r_cursor.close();
			database.update("drugs", initialValues, "drugid=?",new String[]{String.valueOf(drug.getDrugid())});
		}
		else { /* insert */
			if( !r_cursor.isClosed()) r_cursor.close();
			
			database.insert("drugs", null, initialValues);
		}
	}
	
	/**
	 * Uses the same row mapping as readDrugs() but only for one drug type through findDrugType. A
	 * type with no drugs gives an empty array.
	 */
	public DrugDB[] readDrugs( int drugtype_id) {
		DrugDB r_drugs[];
		int r_i = 0;

		Cursor r_cursor = findDrugType( drugtype_id);
		r_drugs = new DrugDB[r_cursor.getCount()];
		if(r_cursor.moveToFirst()){
			do{
				r_drugs[r_i] = new DrugDB();
				
				int r_drugtype_id = r_cursor.getInt( r_cursor.getColumnIndex("drugtype_id"));
				int r_drugid = r_cursor.getInt( r_cursor.getColumnIndex("drugid"));
				String drugname = r_cursor.getString(r_cursor.getColumnIndex("drugname"));
				String drugenglishname = r_cursor.getString(r_cursor.getColumnIndex("drugenglishname"));
				String productname = r_cursor.getString(r_cursor.getColumnIndex("productname"));
				String productenglishname = r_cursor.getString(r_cursor.getColumnIndex("productenglishname"));
				String drugcode = r_cursor.getString(r_cursor.getColumnIndex("drugcode"));
				String drugcodeinter = r_cursor.getString(r_cursor.getColumnIndex("drugcodeinter"));
				String barcode = r_cursor.getString(r_cursor.getColumnIndex("barcode"));
				String productcode = r_cursor.getString(r_cursor.getColumnIndex("productcode"));
				String productcodeinter = r_cursor.getString(r_cursor.getColumnIndex("productcodeinter"));
				String nickname = r_cursor.getString(r_cursor.getColumnIndex("nickname"));
				String abbrev = r_cursor.getString(r_cursor.getColumnIndex("abbrev"));
				String type = r_cursor.getString(r_cursor.getColumnIndex("type"));
				String description = r_cursor.getString(r_cursor.getColumnIndex("description"));
				String functionality = r_cursor.getString(r_cursor.getColumnIndex("functionality"));
				int cat1 = r_cursor.getInt(r_cursor.getColumnIndex("cat1"));
				int cat2 = r_cursor.getInt(r_cursor.getColumnIndex("cat2"));
				int cat3 = r_cursor.getInt(r_cursor.getColumnIndex("cat3"));
				boolean r_valid;
				int valid = r_cursor.getInt(r_cursor.getColumnIndex("valid"));
				if( valid == 1) 
					r_valid = true;
				else 
					r_valid = false;
				
				r_drugs[r_i].setDrugtype_id(r_drugtype_id);
				r_drugs[r_i].setDrugid(r_drugid);
				r_drugs[r_i].setDrugname(drugname);
				r_drugs[r_i].setDrugenglishname(drugenglishname);
				r_drugs[r_i].setProductname(productname);
				r_drugs[r_i].setProductenglishname(productenglishname);
				r_drugs[r_i].setDrugcode(drugcode);
				r_drugs[r_i].setDrugcodeinter(drugcodeinter);
				r_drugs[r_i].setBarcode(barcode);
				r_drugs[r_i].setProductcode(productcode);
				r_drugs[r_i].setProductcodeinter(productcodeinter);
				r_drugs[r_i].setNickname(nickname);
				r_drugs[r_i].setAbbrev(abbrev);
				r_drugs[r_i].setType(type);
				r_drugs[r_i].setDescription(description);
				r_drugs[r_i].setFunctionality(functionality);
				r_drugs[r_i].setCat1(cat1);
				r_drugs[r_i].setCat2(cat2);
				r_drugs[r_i].setCat3(cat3);
				
				r_drugs[r_i].setValid(r_valid);

				r_i ++;
			}while(r_cursor.moveToNext());
		}
		if( !r_cursor.isClosed()) r_cursor.close();
		
		return r_drugs;
	}
	
	/**
	 * Upserts sample drugs. The loop runs over the ten type ids, so only ids 2000 to 2009 and the
	 * first ten names are used. A second run updates those rows instead of adding copies.
	 */
	public void generateTestingDrugs() {
		
		int r_drugtype_id[] = { 1, 1, 1, 2, 3, 3, 3, 3, 4, 4, };
		int r_drugid[] = { 2000, 2001, 2002, 2003, 2004, 2005, 2006, 2007, 2008, 2009, 2010, 2011, };
		String r_drugname[] = { "药品名称1", "药品名称2", "药品名称3", "药品名称4", 
				"药品名称5", "药品名称6", "药品名称7", "药品名称8", 
				"药品名称9", "药品名称10", "药品名称11", "药品名称12", };
		
		// One DrugDB is reused for every row; this works because insertDrug copies each field into
		// new ContentValues before it returns.
		DrugDB r_drug = new DrugDB();
		
		for(int i=0;i<r_drugtype_id.length;i++){
			r_drug.setDrugtype_id(r_drugtype_id[i]);
			r_drug.setDrugid(r_drugid[i]);
			r_drug.setDrugname(r_drugname[i]);
			r_drug.setDrugenglishname("drugenglishname");
			r_drug.setProductname("productname");
			r_drug.setProductenglishname("productenglishname");
			r_drug.setDrugcode("drugcode");
			r_drug.setDrugcodeinter("drugcodeinter");
			r_drug.setBarcode("barcode");
			r_drug.setProductcode("productcode");
			r_drug.setProductcodeinter("productcodeinter");
			r_drug.setNickname("nickname");
			r_drug.setAbbrev("abbrev");
			r_drug.setType("type");
			r_drug.setDescription("description");
			r_drug.setFunctionality("functionality");
			r_drug.setCat1(1);
			r_drug.setCat2(2);
			r_drug.setCat3(3);
			
			r_drug.setValid(true);
			
			insertDrug( r_drug);
		}
	}

	// Imports drugs from the first sheet of drugs.xls; the first row is a header
	public boolean importDrugDB() {
		boolean r_successful = false;
		// The path to drugs.xls is resolved by MyFileUtility from a resource directory constant. A
		// missing or unreadable file throws inside the try and the method returns false.
		String r_file_fullname = MyFileUtility.getFullFileName( context, WeCareConstants.MY_SDCARD_FILEPATH_RESOURCE, "drugs.xls");
		Workbook book = null;
		try {
			File r_file = new File( r_file_fullname);
			book = Workbook.getWorkbook( r_file);
			Sheet sheet = book.getSheet( 0);
			
			int nRows = sheet.getRows();
			// A sheet holding only the header row, or no rows, imports nothing and the method
			// returns false.
			if( nRows > 1) {
				DrugDB[] r_drugs = new DrugDB[ nRows - 1];
				for(int i=0;i<nRows-1;i++){
					r_drugs[i] = new DrugDB();
					
					// Array index i reads sheet row i + 1, skipping the header; for example index
					// 0 reads row 1. Columns 0 and 1 must hold whole numbers, or Integer.valueOf
					// throws NumberFormatException. That stops the import at that row, leaves
					// earlier rows written and returns false.
					r_drugs[i].setDrugtype_id( Integer.valueOf( sheet.getCell( 0, i + 1).getContents().toString()));
					r_drugs[i].setDrugid( Integer.valueOf( sheet.getCell( 1, i + 1).getContents().toString()));
					r_drugs[i].setDrugname( sheet.getCell( 2, i + 1).getContents().toString());
					r_drugs[i].setDrugenglishname( sheet.getCell( 3, i + 1).getContents().toString());
					r_drugs[i].setProductname( sheet.getCell( 4, i + 1).getContents().toString());
					r_drugs[i].setProductenglishname( sheet.getCell( 5, i + 1).getContents().toString());
					r_drugs[i].setDrugcode( sheet.getCell( 6, i + 1).getContents().toString());
					r_drugs[i].setDrugcodeinter( sheet.getCell( 7, i + 1).getContents().toString());
					r_drugs[i].setBarcode( sheet.getCell( 8, i + 1).getContents().toString());
					r_drugs[i].setProductcode( sheet.getCell( 9, i + 1).getContents().toString());
					r_drugs[i].setProductcodeinter( sheet.getCell( 10, i + 1).getContents().toString());
					r_drugs[i].setNickname( sheet.getCell( 11, i + 1).getContents().toString());
					r_drugs[i].setAbbrev( sheet.getCell( 12, i + 1).getContents().toString());
					r_drugs[i].setType( sheet.getCell( 13, i + 1).getContents().toString());
					// Columns 0 to 14 are read. Functionality is not taken from the sheet and
					// keeps the empty string from the constructor, and the categories are fixed at
					// 1, 2 and 3.
					r_drugs[i].setDescription( sheet.getCell( 14, i + 1).getContents().toString());
					r_drugs[i].setCat1( 1);
					r_drugs[i].setCat2( 2);
					r_drugs[i].setCat3( 3);
					
					r_drugs[i].setValid(true);
					
					// Each row goes through the upsert, so a drugid already in the table is
					// overwritten rather than duplicated. The result of insertDrug is ignored, so
					// an updated or failed row still counts toward overall success.
					insertDrug( r_drugs[i]);
				}
				
				r_successful = true;
			} 
		} catch (Exception e) {
		} finally {
			// Closing in finally releases the workbook on both the success path and the exception
			// path.
			if( book != null) book.close();
		}
		
		return r_successful;
	}

}
