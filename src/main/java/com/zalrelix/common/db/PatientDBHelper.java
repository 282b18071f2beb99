/*
 * Reads and writes rows of the patient table through the inherited database handle, which is used
 * for raw queries, inserts and updates. PatientDB objects are the unit of exchange: insertPatient
 * and updatePatient flatten one into fourteen named columns, and readPatient rebuilds one from a
 * matching row. findPatient is the shared existence check behind updatePatient and the four
 * single-column updaters, which update when a row with the userid exists and insert otherwise.
 * Every method that opens a cursor for its own use closes it before returning, while findPatient
 * and getAllPatients hand theirs to the caller.
 */
package com.zalrelix.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

public class PatientDBHelper extends _WeCareDBHelper{
	
    public PatientDBHelper(Context context) {
        super(context);
    }
    
    /**
     * Runs a parameterised query for rows whose userid equals user_id, with the id bound as a
     * string argument. The returned cursor is open and positioned before the first row, and the
     * caller must close it.
     */
    public Cursor findPatient(int user_id)
    {
    	String queryString = "SELECT * FROM patient WHERE userid= ?";
	    String[] whereArgs = {String.valueOf(user_id)};
	    Cursor c_r = database.rawQuery(queryString, whereArgs);
	    return c_r;
    }
 
    /**
     * Copies all fourteen columns from the PatientDB getters into one ContentValues and inserts a
     * new row without first looking for an existing userid. Calling it twice with the same id
     * therefore adds two rows, while updatePatient checks for an existing row first.
     */
    public void insertPatient(PatientDB patient) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("userid", patient.getUserid());
        contentValues.put("type", patient.getType());
        contentValues.put("name", patient.getName());
        contentValues.put("gender", patient.getGender());
        contentValues.put("birthday", patient.getBirthday());
        contentValues.put("height", patient.getHeight());
        contentValues.put("weight", patient.getWeight());
        contentValues.put("bloodtype", patient.getBloodtype());
        contentValues.put("address", patient.getAddress());
        contentValues.put("telephone", patient.getTelephone());
        contentValues.put("mobile", patient.getMobile());
        contentValues.put("email", patient.getEmail());
        contentValues.put("membershiptype", patient.getMembershiptype());
        // valid is stored from a Boolean, and readPatient later reads a stored 1 as true and any
        // other value as false.
        contentValues.put("valid", patient.isValid());
 
        database.insert("patient", null, contentValues);
    }
    
    /**
     * Walks every row from getAllPatients, compares each userid with user_id, builds a PatientDB
     * from the first match and stops. It returns null when the table is empty or no row matches.
     * Columns are looked up by name with getColumnIndex, so the reads depend on the same column
     * names that insertPatient and updatePatient write.
     */
    public PatientDB readPatient(int user_id)
    {
    	PatientDB r_patient = null;
        Cursor r_cursor = getAllPatients();
        // moveToFirst returns false on an empty result, which skips the loop and leaves r_patient
        // null.
        if (r_cursor.moveToFirst()) {
            do {
            	int r_id = r_cursor.getInt(r_cursor.getColumnIndex("userid"));
            	if( r_id == user_id)
            	{
                    r_patient = new PatientDB();
	            	int type = r_cursor.getInt(r_cursor.getColumnIndex("type"));
	                String name = r_cursor.getString(r_cursor.getColumnIndex("name"));
	                int gender = r_cursor.getInt(r_cursor.getColumnIndex("gender"));
	                String birthday = r_cursor.getString(r_cursor.getColumnIndex("birthday"));
	                int height = r_cursor.getInt(r_cursor.getColumnIndex("height"));
	                int weight = r_cursor.getInt(r_cursor.getColumnIndex("weight"));
	                int bloodtype = r_cursor.getInt(r_cursor.getColumnIndex("bloodtype"));
	                String address = r_cursor.getString(r_cursor.getColumnIndex("address"));
	                String telephone = r_cursor.getString(r_cursor.getColumnIndex("telephone"));
	                String mobile = r_cursor.getString(r_cursor.getColumnIndex("mobile"));
                    String email = r_cursor.getString(r_cursor.getColumnIndex("email"));
                    String membershiptype = r_cursor.getString(r_cursor.getColumnIndex("membershiptype"));
                    // Example: a stored valid of 1 gives true, while 0 or any other integer gives
                    // false.
                    boolean valid = false;
                    if( r_cursor.getInt(r_cursor.getColumnIndex("valid"))==1)
                        valid = true;
                    else
                        valid = false;
	
                    r_patient.setUserid(user_id);
                    r_patient.setType(type);
                    r_patient.setName(name);
                    r_patient.setGender(gender);
                    r_patient.setBirthday(birthday);
                    r_patient.setHeight(height);
                    r_patient.setWeight(weight);
                    r_patient.setBloodtype(bloodtype);
                    r_patient.setAddress(address);
                    r_patient.setTelephone(telephone);
                    r_patient.setMobile(mobile);
                    r_patient.setEmail(email);
                    r_patient.setMembershiptype(membershiptype);
                    r_patient.setValid(valid);
                    
                    // Closing before the break releases the cursor on the match path, and the
                    // check after the loop closes it when the loop ends with no match.
                    if( !r_cursor.isClosed() )
                    	r_cursor.close();
            		break;
            	}
            } while (r_cursor.moveToNext());
        }
        if( !r_cursor.isClosed() )
        	r_cursor.close();
        return r_patient;
    }
    
    /**
     * Returns a cursor over all patient rows that the caller must close; readPatient closes the
     * one it opens here.
     */
    public Cursor getAllPatients() {
        return database.rawQuery( "select * from patient", null );
    }
    
    /**
     * Builds the same fourteen-column values as insertPatient, then upserts by userid. If
     * findPatient yields at least one row, every row with that userid is updated; otherwise a new
     * row is inserted. The lookup cursor is closed on both paths.
     */
    public void updatePatient(PatientDB patient)
    {
    	ContentValues contentValues = new ContentValues();
        contentValues.put("userid", patient.getUserid());
        contentValues.put("type", patient.getType());
        contentValues.put("name", patient.getName());
        contentValues.put("gender", patient.getGender());
        contentValues.put("birthday", patient.getBirthday());
        contentValues.put("height", patient.getHeight());
        contentValues.put("weight", patient.getWeight());
        contentValues.put("bloodtype", patient.getBloodtype());
        contentValues.put("address", patient.getAddress());
        contentValues.put("telephone", patient.getTelephone());
        contentValues.put("mobile", patient.getMobile());
        contentValues.put("email", patient.getEmail());
        contentValues.put("membershiptype", patient.getMembershiptype());
        contentValues.put("valid", patient.isValid());
        
        Cursor r_cursor = findPatient(patient.getUserid());
        if (r_cursor.moveToFirst()) {
           	// The userid is passed as a bound argument rather than written into the where text.
           	database.update("patient", contentValues, "userid=?", new String[]{String.valueOf(patient.getUserid())});
        }
        else
        {
        	database.insert("patient", null, contentValues);
        }
        if( !r_cursor.isClosed() )
        	r_cursor.close();
    }
    
	/**
	 * update patient address
	 * @param userid: user ID used to update patient
	 * @param address: user address
	 */
	public void updateAddress(int userid, String address) 
	{
    	// Upserts a single column. Only userid and address are put into the values, so an update
    	// changes address alone, and an insert creates a row in which no other column is given a
    	// value.
    	ContentValues contentValues = new ContentValues();
        Cursor r_cursor = findPatient(userid);
        
        if ( r_cursor != null) {
            contentValues.put("userid", userid);
            contentValues.put("address", address);
            // The cursor is closed on each branch, and on the insert branch it is closed before
            // the insert runs.
            if (r_cursor.moveToFirst()) {
                database.update("patient", contentValues, "userid=?", new String[]{String.valueOf(userid)});
                if( !r_cursor.isClosed() )
                	r_cursor.close();
            }
            else
            {
            	if( !r_cursor.isClosed() )
            		r_cursor.close();
            	database.insert("patient", null, contentValues);
            }
        }
	}

	/**
	 * update patient telephone
	 * @param userid: user ID used to update patient
	 * @param telephone: user telephone
	 */
	public void updateTelephone(int userid, String telephone) 
	{
    	// Same upsert as updateAddress, with telephone as the only column written besides userid.
    	ContentValues contentValues = new ContentValues();
        Cursor r_cursor = findPatient(userid);
        
        if ( r_cursor != null) {
            contentValues.put("userid", userid);
            contentValues.put("telephone", telephone);
            if (r_cursor.moveToFirst()) {
                database.update("patient", contentValues, "userid=?", new String[]{String.valueOf(userid)});
                if( !r_cursor.isClosed() )
                	r_cursor.close();
            }
            else
            {
            	if( !r_cursor.isClosed() )
            		r_cursor.close();
            	database.insert("patient", null, contentValues);
            }
        }
	}

	/**
	 * update patient mobile
	 * @param userid: user ID used to update patient
	 * @param mobile: user mobile
	 */
	public void updateMobile(int userid, String mobile) 
	{
    	// Same upsert as updateAddress, with mobile as the only column written besides userid.
    	ContentValues contentValues = new ContentValues();
        Cursor r_cursor = findPatient(userid);
        
        if ( r_cursor != null) {
            contentValues.put("userid", userid);
            contentValues.put("mobile", mobile);
            if (r_cursor.moveToFirst()) {
                database.update("patient", contentValues, "userid=?", new String[]{String.valueOf(userid)});
                if( !r_cursor.isClosed() )
                	r_cursor.close();
            }
            else
            {
            	if( !r_cursor.isClosed() )
            		r_cursor.close();
            	database.insert("patient", null, contentValues);
            }
        }
	}

	/**
	 * update patient email
	 * @param userid: user ID used to update patient
	 * @param email: user email
	 */
	public void updateEmail(int userid, String email) 
	{
    	// Same upsert as updateAddress, with email as the only column written besides userid.
    	ContentValues contentValues = new ContentValues();
        Cursor r_cursor = findPatient(userid);
        
        if ( r_cursor != null) {
            contentValues.put("userid", userid);
            contentValues.put("email", email);
            if (r_cursor.moveToFirst()) {
                database.update("patient", contentValues, "userid=?", new String[]{String.valueOf(userid)});
                if( !r_cursor.isClosed() )
                	r_cursor.close();
            }
            else
            {
            	if( !r_cursor.isClosed() )
            		r_cursor.close();
            	database.insert("patient", null, contentValues);
            }
        }
	}

	/**
	 * Inserts a row with the given userid and whatever a freshly constructed PatientDB returns
	 * from its other getters. Because it goes through insertPatient, repeating the call with the
	 * same id adds another row.
	 */
	public void generateTestingPatient(int userid) 
	{
		PatientDB r_patient = new PatientDB();
		r_patient.setUserid(userid);
		insertPatient(r_patient);
	}

}
