/*
 * Reads and writes drug categories in the drugtype table through the database that _WeCareDBHelper
 * opens. Rows are upserted by drugtype_id: an update is tried first, and an insert follows only
 * when no row matched. Every read goes through query, which returns rows sorted by id. Categories
 * come either from a spreadsheet file or from a fixed test set with ids 1-4.
 */
package com.zalrelix.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.util.MyFileUtility;

/**
 * 药品类别表drugtype的存取；类别从resource/drugtype.xls导入。
 */
public class DrugTypeDBHelper extends _WeCareDBHelper {

	public DrugTypeDBHelper(Context context) {
		super(context);
	}

	/**
	 * 按drugtype_id插入或更新。
	 */
	public void insertDrugType(DrugTypeDB drugtype) {
		ContentValues values = new ContentValues();
		values.put("drugtype_id", drugtype.drugtype_id);
		values.put("drugtype_name", drugtype.drugtype_name);
		String[] where_args = { String.valueOf(drugtype.drugtype_id) };
		// update returns the number of rows changed, and 0 means the id is new. So calling this
		// twice with the same id updates the row rather than adding a duplicate.
		if (database.update("drugtype", values, "drugtype_id=?", where_args) == 0) {
			database.insert("drugtype", null, values);
		}
	}

	public DrugTypeDB[] readDrugType() {
		// A null where clause with null args selects every row.
		return query(null, null);
	}

	public DrugTypeDB readDrugType(int drugtype_id) {
		DrugTypeDB[] r_drugtypes = query("drugtype_id=?", new String[] { String.valueOf(drugtype_id) });
		return r_drugtypes.length > 0 ? r_drugtypes[0] : null;
	}

	private DrugTypeDB[] query(String where, String[] args) {
		Cursor cursor = database.query("drugtype", null, where, args, null, null, "drugtype_id ASC");
		// The array is sized from the cursor's row count and filled in cursor order, so its length
		// always equals the number of matching rows.
		DrugTypeDB[] r_drugtypes = new DrugTypeDB[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++) {
			r_drugtypes[i] = new DrugTypeDB();
			r_drugtypes[i].drugtype_id = cursor.getInt(cursor.getColumnIndex("drugtype_id"));
			r_drugtypes[i].drugtype_name = cursor.getString(cursor.getColumnIndex("drugtype_name"));
		}
		cursor.close();
		return r_drugtypes;
	}

	/**
	 * 从resource/drugtype.xls导入；文件不存在或读不出时返回false。
	 */
	public boolean importDrugTypeDB() {
		DrugTypeDB[] r_drugtypes = MyFileUtility.readDrugTypeFromExcel(context,
				MyFileUtility.getFullFileName(context, WeCareConstants.MY_SDCARD_FILEPATH_RESOURCE, WeCareConstants.WECARE_DRUGTYPE_FILENAME));
		// Returns false for both a null result and an empty one, so no rows are written in either
		// case.
		if (r_drugtypes == null || r_drugtypes.length == 0) {
			return false;
		}
		for (DrugTypeDB drugtype : r_drugtypes) {
			insertDrugType(drugtype);
		}
		return true;
	}

	/**
	 * 测试用的药品类别1-4(DrugDBHelper.generateTestingDrugs用这些类别)。
	 */
	public void generateTestingDrugType() {
		// Ids 1 to 4 are upserted, so running this again renames the same four rows instead of
		// adding more.
		for (int i = 1; i <= 4; i++) {
			DrugTypeDB drugtype = new DrugTypeDB();
			drugtype.drugtype_id = i;
			drugtype.drugtype_name = "药品类别" + i;
			insertDrugType(drugtype);
		}
	}
}
