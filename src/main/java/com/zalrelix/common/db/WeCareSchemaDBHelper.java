/*
 * Reads and writes rows of the wecareschema SQLite table through the inherited `database` handle,
 * and seeds it with ten fixed schemas. The find methods run parameterised raw queries and hand
 * back open cursors. The read methods wrap them, copy the first row (or every row) into
 * WeCareSchemaDB objects, parse the schema column from JSON and close the cursor.
 * updateWeCareSchema is an upsert keyed on courseschemaid, and generateWeCareSchemas calls it once
 * per built-in schema, so seeding can run again without adding duplicate rows.
 */
package com.zalrelix.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalrelix.R;

/**
 * Every query and write goes through `database`, which this class never assigns; it comes from the
 * superclass set up in the constructor.
 */
public class WeCareSchemaDBHelper extends _WeCareDBHelper {

    public WeCareSchemaDBHelper(Context context) {
        super(context);
    }

    /**
     * Returns the cursor still open, so the caller must close it, as the read and update methods
     * here do. If several rows share the id, all are returned and readWeCareSchema(int) keeps only
     * the first.
     */
    public Cursor findWeCareSchema(int schemaid) {

        String queryString = "SELECT * FROM wecareschema WHERE courseschemaid= ?";
        // rawQuery binds only strings, so the int is passed as its decimal text; for example, 3
        // becomes "3".
        String[] whereArgs = new String[] {
                String.valueOf(schemaid)
        };
        Cursor c_r = database.rawQuery(queryString, whereArgs);

        return c_r;
    }

    /**
     * Matches on the ctype/subtype pair. In the seeded data each pair maps to one id; for example,
     * (1, 2) is courseschemaid 6.
     */
    public Cursor findWeCareSchema(int type, int subtype)
    {
    	 String queryString = "SELECT * FROM wecareschema WHERE ctype= ? AND subtype= ?";
         String[] whereArgs = new String[] {
        		 String.valueOf(type),
        		 String.valueOf(subtype)
         };
         Cursor c_r = database.rawQuery(queryString, whereArgs);

         return c_r;
    }
    
    /**
     * No WHERE or ORDER BY, so every row comes back in whatever order SQLite yields them.
     */
    public Cursor findWeCareSchemas() {

        String queryString = "SELECT * FROM wecareschema";
        Cursor c_r = database.rawQuery(queryString, null);

        return c_r;
    }
    
    /**
     * Returns null when no row has this courseschemaid, so callers must check before use. Only the
     * first matching row is mapped.
     */
    public WeCareSchemaDB readWeCareSchema(int schemaid) {

        WeCareSchemaDB r_wecareschema = null;
        Cursor r_cursor = findWeCareSchema(schemaid);
        // moveToFirst is false on an empty cursor, which leaves the result null.
        if (r_cursor.moveToFirst()) {
            r_wecareschema = new WeCareSchemaDB();
            int r_id = r_cursor.getInt(r_cursor.getColumnIndex("_id"));
            int r_schemaid = r_cursor.getInt(r_cursor.getColumnIndex("courseschemaid"));
            String r_name =  r_cursor.getString(r_cursor.getColumnIndex("name"));
            String r_description = r_cursor.getString(r_cursor.getColumnIndex("description"));
            // The schema column holds JSON text written by schema2JsonString in
            // updateWeCareSchema, and jsonString2Schema turns it back into a Schema object.
            String r_schema = r_cursor.getString(r_cursor.getColumnIndex("schema"));
            int r_ctype = r_cursor.getInt(r_cursor.getColumnIndex("ctype"));
            int r_subtype = r_cursor.getInt(r_cursor.getColumnIndex("subtype"));
            int r_crttime = r_cursor.getInt(r_cursor.getColumnIndex("crttime"));

            r_wecareschema._id = r_id;
            r_wecareschema.courseschemaid = r_schemaid;
            r_wecareschema.name = r_name;
            r_wecareschema.description = r_description;
            r_wecareschema.schema = r_wecareschema.jsonString2Schema(r_schema);       
            r_wecareschema.ctype = r_ctype;
            r_wecareschema.subtype = r_subtype;
            r_wecareschema.crttime = r_crttime;
            
            // The cursor is closed in both branches before returning, so no path leaves it open.
            if (!r_cursor.isClosed())
                r_cursor.close();
        } else {
            if (!r_cursor.isClosed())
                r_cursor.close();
        }

        return r_wecareschema;
    }

    /**
     * Same row-to-object mapping as readWeCareSchema(int), but the row is chosen by type pair;
     * null when no row matches.
     */
    public WeCareSchemaDB readWeCareSchema(int type, int subtype) {

        WeCareSchemaDB r_wecareschema = null;
        Cursor r_cursor = findWeCareSchema(type, subtype);
        if (r_cursor.moveToFirst()) {
            r_wecareschema = new WeCareSchemaDB();
            int r_id = r_cursor.getInt(r_cursor.getColumnIndex("_id"));
            int r_schemaid = r_cursor.getInt(r_cursor.getColumnIndex("courseschemaid"));
            String r_name =  r_cursor.getString(r_cursor.getColumnIndex("name"));
            String r_description = r_cursor.getString(r_cursor.getColumnIndex("description"));
            String r_schema = r_cursor.getString(r_cursor.getColumnIndex("schema"));
            int r_ctype = r_cursor.getInt(r_cursor.getColumnIndex("ctype"));
            int r_subtype = r_cursor.getInt(r_cursor.getColumnIndex("subtype"));
            int r_crttime = r_cursor.getInt(r_cursor.getColumnIndex("crttime"));

            r_wecareschema._id = r_id;
            r_wecareschema.courseschemaid = r_schemaid;
            r_wecareschema.name = r_name;
            r_wecareschema.description = r_description;
            r_wecareschema.schema = r_wecareschema.jsonString2Schema(r_schema);      
            r_wecareschema.ctype = r_ctype;
            r_wecareschema.subtype = r_subtype;
            r_wecareschema.crttime = r_crttime;
            
            if (!r_cursor.isClosed())
                r_cursor.close();
        } else {
            if (!r_cursor.isClosed())
                r_cursor.close();
        }

        return r_wecareschema;
    }
    
    /**
     * Returns null rather than an empty array when the table has no rows, so callers must handle
     * null.
     */
    public WeCareSchemaDB[] readWeCareSchemas() {

        WeCareSchemaDB[] r_schemas = null;
        Cursor r_cursor = findWeCareSchemas();
        if (r_cursor.getCount() <= 0) {
            if (!r_cursor.isClosed())
                r_cursor.close();
            
        } else {
            // The array is sized from getCount, so each row gets one slot and r_i runs from 0 to
            // count - 1.
            r_schemas = new WeCareSchemaDB[r_cursor.getCount()];
            int r_i = 0;
            // Guards the do/while loop, which would otherwise read the first row before checking
            // that the cursor could move to it.
            if (r_cursor.moveToFirst()) {
                do {
                	r_schemas[r_i] = new WeCareSchemaDB();
                    int r_id = r_cursor.getInt(r_cursor.getColumnIndex("_id"));
                    int r_schemaid = r_cursor.getInt(r_cursor.getColumnIndex("courseschemaid"));
                    String r_name =  r_cursor.getString(r_cursor.getColumnIndex("name"));
                    String r_description = r_cursor.getString(r_cursor.getColumnIndex("description"));
                    String r_schema = r_cursor.getString(r_cursor.getColumnIndex("schema"));
                    int r_ctype = r_cursor.getInt(r_cursor.getColumnIndex("ctype"));
                    int r_subtype = r_cursor.getInt(r_cursor.getColumnIndex("subtype"));
                    int r_scrttime = r_cursor.getInt(r_cursor.getColumnIndex("crttime"));

                    r_schemas[r_i]._id = r_id;
                    r_schemas[r_i].courseschemaid = r_schemaid;
                    r_schemas[r_i].name = r_name;
                    r_schemas[r_i].description = r_description;
                    // Each element parses its own copy of the JSON, so no Schema object is shared
                    // between array entries.
                    r_schemas[r_i].schema = r_schemas[r_i].jsonString2Schema(r_schema);      
                    r_schemas[r_i].ctype = r_ctype;
                    r_schemas[r_i].subtype = r_subtype;
                    r_schemas[r_i].crttime = r_scrttime;
                    r_i++;
                } while (r_cursor.moveToNext());
            }           
            
            if (!r_cursor.isClosed())
                r_cursor.close();

        }
        return r_schemas;
    }

    /**
     * Writes every field except _id. An existing row keeps its _id and all other columns are
     * overwritten.
     */
    public void updateWeCareSchema(WeCareSchemaDB wecareschema) {
        ContentValues contentValues = new ContentValues();      
        
        contentValues.put("courseschemaid", wecareschema.courseschemaid);
        contentValues.put("name", wecareschema.name);        
        contentValues.put("description", wecareschema.description);
        // The Schema object is serialised to JSON here. readWeCareSchema reverses this with
        // jsonString2Schema.
        contentValues.put("schema", wecareschema.schema2JsonString());
        contentValues.put("ctype", wecareschema.ctype);
        contentValues.put("subtype", wecareschema.subtype);
        contentValues.put("crttime", wecareschema.crttime);

        // This lookup only decides between update and insert. Its rows are never read.
        Cursor r_cursor = findWeCareSchema(wecareschema.courseschemaid);
        if (r_cursor.moveToFirst()) {
            // The lookup cursor is closed before the write so it is not left open across the
            // update.
            if (!r_cursor.isClosed())
                r_cursor.close();

            // Updates every row whose courseschemaid matches, so any duplicates all receive the
            // same values.
            database.updateWithOnConflict("wecareschema", contentValues, "courseschemaid=?", new String[] {
                String.valueOf(wecareschema.courseschemaid)
            }, SQLiteDatabase.CONFLICT_REPLACE);
        } else {
            if (!r_cursor.isClosed())
                r_cursor.close();

            // Inserts a new row when none has this courseschemaid.
            database.insert("wecareschema", null, contentValues);

        }

    }

    /**
     * Seeds ten schemas with courseschemaid 1 to 10. ctype 0 uses subtypes 0 to 2 and ctype 1 uses
     * subtypes 0 to 6. Because each write goes through updateWeCareSchema, calling this again
     * overwrites those rows instead of adding copies.
     */
    public void generateWeCareSchemas(Context context){
        // One object is reused for all ten schemas. This works because updateWeCareSchema copies
        // every field into ContentValues and serialises the schema before it returns, so changing
        // the object afterwards does not touch stored rows.
        WeCareSchemaDB r_wecareschema = new WeCareSchemaDB();
        // Schema is an inner class, so it is created through an existing WeCareSchemaDB instance.
        r_wecareschema.schema = r_wecareschema.new Schema();

        String[] mSchemaTypes     = context.getResources().getStringArray(R.array.schematype_strings);
        String[][] mSchemaNames     = new String[mSchemaTypes.length][];
        mSchemaNames[0]     = context.getResources().getStringArray(R.array.schematype1name_strings);
        mSchemaNames[1]     = context.getResources().getStringArray(R.array.schematype2name_strings);
        
        //add new schema
        {
            r_wecareschema.courseschemaid = 1;
            r_wecareschema.ctype = 0;
            r_wecareschema.subtype = 0;           
            r_wecareschema.crttime = 0;       
            // The name is looked up by [ctype][subtype]. For example, courseschemaid 10 reads
            // mSchemaNames[1][6], so schematype2name_strings needs at least seven entries and
            // schematype1name_strings at least three.
            r_wecareschema.name = mSchemaNames[r_wecareschema.ctype][r_wecareschema.subtype];
            // The description text is stored as is, with no resource lookup, unlike the name.
            r_wecareschema.description = "连续测量7天，每天早上6点～9点间测量一次，每次3遍，取其平均值记录；下午18点～21点之间测量一次，每次3遍，取其平均值记录。点击相应表格点，输入测试数据。";
            // Each schema assigns a fresh 7-by-7 flag array. In this one, columns 0 and 5 are set
            // in every row, giving 14 set cells.
            r_wecareschema.schema.flag_timeperiods 
            = new boolean[][] { 
            		{true, false, false, false, false, true, false},
            		{true, false, false, false, false, true, false},
            		{true, false, false, false, false, true, false},
            		{true, false, false, false, false, true, false},
            		{true, false, false, false, false, true, false},
            		{true, false, false, false, false, true, false},
            		{true, false, false, false, false, true, false}
            };    
            // Stores schema 1 before its fields are overwritten for the next block.
            updateWeCareSchema(r_wecareschema);
        }
        
        {
            r_wecareschema.courseschemaid = 2;
            r_wecareschema.ctype = 0;
            r_wecareschema.subtype = 1;           
            r_wecareschema.crttime = 0;       
            r_wecareschema.name = mSchemaNames[r_wecareschema.ctype][r_wecareschema.subtype];
            r_wecareschema.description = "本监测方案每周测2个时间点，适用于血压得到控制，进行随访性监测。";
            // A new array replaces the previous grid rather than editing it. Only two cells are
            // set here: row 0, column 0 and row 3, column 5.
            r_wecareschema.schema.flag_timeperiods 
            = new boolean[][] { 
            		{true, false, false, false, false, false, false},
            		{false, false, false, false, false, false, false},
            		{false, false, false, false, false, false, false},
            		{false, false, false, false, false, true, false},
            		{false, false, false, false, false, false, false},
            		{false, false, false, false, false, false, false},
            		{false, false, false, false, false, false, false}
            };    
            // Stores schema 2 before the shared object is reused.
            updateWeCareSchema(r_wecareschema);
        }
        
        {
            r_wecareschema.courseschemaid = 3;
            r_wecareschema.ctype = 0;
            r_wecareschema.subtype = 2;           
            r_wecareschema.crttime = 0;       
            r_wecareschema.name = mSchemaNames[r_wecareschema.ctype][r_wecareschema.subtype];
            r_wecareschema.description = "本监测方案用于了解24小时血压波动变化，因此每天测试点较多。";
            // Columns 0, 3 and 5 are set in every row, giving 21 set cells.
            r_wecareschema.schema.flag_timeperiods  				
            = new boolean[][] { 
            		{true, false, false, true, false, true, false},
            		{true, false, false, true, false, true, false},
            		{true, false, false, true, false, true, false},
            		{true, false, false, true, false, true, false},
            		{true, false, false, true, false, true, false},
            		{true, false, false, true, false, true, false},
            		{true, false, false, true, false, true, false}
            };    
            // Stores schema 3, the last one with ctype 0.
            updateWeCareSchema(r_wecareschema);
        }

        {
            r_wecareschema.courseschemaid = 4;
            // The first schema with ctype 1, whose names come from schematype2name_strings.
            r_wecareschema.ctype = 1;
            r_wecareschema.subtype = 0;           
            r_wecareschema.crttime = 0;       
            r_wecareschema.name = mSchemaNames[r_wecareschema.ctype][r_wecareschema.subtype];
            r_wecareschema.description = "本监测方案每周测5个时间点。请在+指示的时间进行血糖指标测试，并点击相应的表格点，输入血糖值。";
            // Five cells are set: columns 0 and 1 in row 0, and columns 3 to 5 in row 2.
            r_wecareschema.schema.flag_timeperiods  				
            = new boolean[][] { 
            		{true, true, false, false, false, false, false},
            		{false, false, false, false, false, false, false},
            		{false, false, false, true, true, true, false},
            		{false, false, false, false, false, false, false},
            		{false, false, false, false, false, false, false},
            		{false, false, false, false, false, false, false},
            		{false, false, false, false, false, false, false},
            };    
            // Stores schema 4 before the shared object is reused.
            updateWeCareSchema(r_wecareschema);
        }
        

        {
            r_wecareschema.courseschemaid = 5;
            r_wecareschema.ctype = 1;
            r_wecareschema.subtype = 1;           
            r_wecareschema.crttime = 0;       
            r_wecareschema.name = mSchemaNames[r_wecareschema.ctype][r_wecareschema.subtype];
            r_wecareschema.description = "本监测方案每天测2个时间点，适用于需要获得充分的血糖数据并采取了相应的治疗措施的糖友。";
            // The row patterns repeat every three rows. Rows 0, 3 and 6 share columns 0 and 1, row
            // 6 drops column 6, rows 1 and 4 set columns 2 and 3, and rows 2 and 5 set columns 4
            // and 5.
            r_wecareschema.schema.flag_timeperiods  				
            = new boolean[][] { 
            		{true, true, false, false, false, false, true},
            		{false, false, true, true, false, false, false},
            		{false, false, false, false, true, true, false},
            		{true, true, false, false, false, false, true},
            		{false, false, true, true, false, false, false},
            		{false, false, false, false, true, true, false},
            		{true, true, false, false, false, false, false},
            };    
            // Stores schema 5 before the shared object is reused.
            updateWeCareSchema(r_wecareschema);
        }
        
        
        {
            r_wecareschema.courseschemaid = 6;
            r_wecareschema.ctype = 1;
            r_wecareschema.subtype = 2;           
            r_wecareschema.crttime = 0;       
            r_wecareschema.name = mSchemaNames[r_wecareschema.ctype][r_wecareschema.subtype];
            // The "\n" in this text is stored as a real line break in the description column.
            r_wecareschema.description = "本方案每周测3天，每周测15个点。\n 本测试方案用于短期对身体的血糖水平进行一个评估。适用于旅行；或者需要正对用药、饮食或运动方案进行调整；刚进入一个新的生活环境等。";
            // Only rows 0 to 4 have set cells; rows 5 and 6 are all false.
            r_wecareschema.schema.flag_timeperiods
            = new boolean[][] { 
            		{false, false, false, false, false, false, true},
            		{true, true, false, true, true, true, false},
            		{true, true, false, true, true, true, true},
            		{true, true, false, true, true, true, false},
            		{false, false, false, false, false, false, true},
            		{false, false, false, false, false, false, false},
            		{false, false, false, false, false, false, false},
            };    
            // Stores schema 6 before the shared object is reused.
            updateWeCareSchema(r_wecareschema);
        }
        
        {
            r_wecareschema.courseschemaid = 7;
            r_wecareschema.ctype = 1;
            r_wecareschema.subtype = 3;           
            r_wecareschema.crttime = 0;       
            r_wecareschema.name = mSchemaNames[r_wecareschema.ctype][r_wecareschema.subtype];
            r_wecareschema.description = "本检测方案主要是测试餐前、餐后的血糖水平，帮助对饮食及相关治疗措施的对血糖水平的影响进行评估。";
            // Three rows each set a pair of adjacent columns: row 0 sets columns 0 and 1, row 2
            // sets columns 2 and 3, and row 5 sets columns 4 and 5.
            r_wecareschema.schema.flag_timeperiods
            = new boolean[][] { 
            		{true, true, false, false, false, false, false},
            		{false, false, false, false, false, false, false},
            		{false, false, true, true, false, false, false},
            		{false, false, false, false, false, false, false},
            		{false, false, false, false, false, false, false},
            		{false, false, false, false, true, true, false},
            		{false, false, false, false, false, false, false},
            };    
            // Stores schema 7 before the shared object is reused.
            updateWeCareSchema(r_wecareschema);
        }
        
        
        {
            r_wecareschema.courseschemaid = 8;
            r_wecareschema.ctype = 1;
            r_wecareschema.subtype = 4;           
            r_wecareschema.crttime = 0;       
            r_wecareschema.name = mSchemaNames[r_wecareschema.ctype][r_wecareschema.subtype];
            r_wecareschema.description = "在治疗开始阶段应每天监测血糖至少5次，包括空腹、早餐后、午餐后、晚餐后和睡前。达到治疗目标后每日监测血糖4次，包括空腹、晚餐前、晚餐后和睡前。对于胰岛素强化治疗的糖友来说午餐前血糖监测很重要，每周至少监测3次。";
            // Column 4 is false in every row, and column 2 is set only in rows 1, 3 and 5. Every
            // other column is set in all seven rows.
            r_wecareschema.schema.flag_timeperiods
            = new boolean[][] { 
            		{true, true, false, true, false, true, true},
            		{true, true, true, true, false, true, true},
            		{true, true, false, true, false, true, true},
            		{true, true, true, true, false, true, true},
            		{true, true, false, true, false, true, true},
            		{true, true, true, true, false, true, true},
            		{true, true, false, true, false, true, true},
            };    
            // Stores schema 8 before the shared object is reused.
            updateWeCareSchema(r_wecareschema);
        }
        
       
        {
            r_wecareschema.courseschemaid = 9;
            r_wecareschema.ctype = 1;
            r_wecareschema.subtype = 5;           
            r_wecareschema.crttime = 0;       
            r_wecareschema.name = mSchemaNames[r_wecareschema.ctype][r_wecareschema.subtype];
            r_wecareschema.description = "在血糖达标前每周监测3次空腹血糖和3次晚餐前血糖，每两周复诊1次，复诊前1天加测5个时间点血糖谱（以星期二复诊为例，星期一加测）；在血糖达标后每周监测3次血糖，即：空腹、晚餐前和晚餐后，每月复诊1次，复诊前1天加测5个时间点血糖谱（以星期二复诊为例，星期一加测）。打预混胰岛素的糖友容易出现午餐前低血糖，因此每周至少还需监测2次午餐前血糖。";
            // Row 0 is the densest, with every column set except column 2. The later rows set at
            // most two cells each.
            r_wecareschema.schema.flag_timeperiods
            = new boolean[][] { 
            		{true, true, false, true, true, true, true},
            		{false, false, true, false, false, false, false},
            		{false, false, false, false, false, false, false},
            		{true, false, false, false, true, false, false},
            		{false, false, true, false, false, false, false},
            		{true, false, false, false, true, false, false},
            		{false, false, false, false, false, false, false},
            };    
            // Stores schema 9 before the shared object is reused.
            updateWeCareSchema(r_wecareschema);
        }
        
        {
            r_wecareschema.courseschemaid = 10;
            r_wecareschema.ctype = 1;
            r_wecareschema.subtype = 6;           
            r_wecareschema.crttime = 0;       
            r_wecareschema.name = mSchemaNames[r_wecareschema.ctype][r_wecareschema.subtype];
            r_wecareschema.description = "在血糖达标前每周监测3天空腹血糖，每两周复诊1次，复诊前1天加测5个时间点血糖谱（以星期二复诊为例，星期一加测）；在血糖达标后每周监测3次血糖，即：空腹、早餐后和晚餐后，每月复诊1次，复诊前1天加测5个时间点血糖谱（以星期二复诊为例，星期一加测）。";
            // Row 0 matches schema 8's row 0. Rows 2, 3 and 5 set only column 0.
            r_wecareschema.schema.flag_timeperiods
            = new boolean[][] { 
            		{true, true, false, true, false, true, true},
            		{false, false, false, false, false, false, false},
            		{true, false, false, false, false, false, false},
            		{true, false, false, false, false, false, false},
            		{false, false, false, false, false, false, false},
            		{true, false, false, false, false, false, false},
            		{false, false, false, false, false, false, false},
            };    
            // Stores schema 10, the last write. The shared object and its arrays are dropped when
            // the method returns.
            updateWeCareSchema(r_wecareschema);
        }

    }
}
