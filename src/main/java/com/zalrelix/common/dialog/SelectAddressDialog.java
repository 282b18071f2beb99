/*
 * Shows a dialog with two spinners for picking a province and then a city, reading both lists from
 * a SQLite file found at construction. On confirm it passes the chosen province name, city name
 * and city number to SelectAddressDialogListener. A stored address string seeds the starting
 * province index and city number. Picking a province reloads the shared city list for that
 * province, rebinds the city spinner and restores the city matching mCityNum; picking a city
 * updates the name and number that confirm reports. When the database file is missing, both lists
 * stay empty and the spinners show nothing.
 */
package com.zalrelix.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.db.PatientDB;
import com.zalrelix.common.util.MyFileUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectAddressDialog implements View.OnClickListener {
    private final static String TAG_SelectAddressDialog = "SelectAddressDialog";

    private Context mContext;
    private SelectAddressDialogListener mListener;

    private AlertDialog.Builder mBuilder;
    private AlertDialog mAlertDialog = null;

    private TextView  tv_province;
    private TextView  tv_city;
    private Spinner   sp_province;
    private Spinner   sp_city;

    /**
     * Both lists are filled from the database and back the spinners by position: spinner index i
     * maps to proset.get(i) and citset.get(i).
     */
    private List<Province> proset = new ArrayList<Province>();
    private List<City>     citset = new ArrayList<City>();
    private String         mProvName;
    private String         mCityName;
    private long           mCityNum;
    /**
     * Zero-based province index, used both as the province spinner position and as the province_id
     * filter when querying cities.
     */
    private int            pro_id;

    private File         mDBFile;

    public interface SelectAddressDialogListener{
        void setAddress(String provname, String cityname, long citynum);
    }

    public class Province{
        public int _id;
        public String name;
    }

    public class City{
        public int _id;
        public int province_id;
        public String name;
        public long city_num;
    }

    /**
     * Context must be an Activity because of the casts here and in show(). The steps run in order:
     * the database file is found before the lists are read, views are bound before listeners
     * attach, and the buttons are set on the builder before show() creates the dialog.
     */
    public SelectAddressDialog(Context context, String address, SelectAddressDialogListener listener){
        mContext = context;
        mListener = listener;

        View layout;

        layout = ((Activity) mContext).getLayoutInflater().inflate(R.layout.dialog_select_address,null);

        mBuilder = new AlertDialog.Builder(mContext);
        mBuilder.setTitle(R.string.str_dlg_address_title);
        mBuilder.setView(layout);

        String tmp_dbfile = MyFileUtility.getFullFileName(mContext, WeCareConstants.MY_SDCARD_FILEPATH_RESOURCE, "db_city.db");
        if (MyFileUtility.isFileExist(tmp_dbfile)) mDBFile = new File(tmp_dbfile);
        else mDBFile = null;

        // An empty address leaves pro_id at its default 0, so the first province's cities load.
        if (address.isEmpty()){
            mProvName = "";
            mCityName = "";
            mCityNum  = 0;
        } else {
            mProvName = PatientDB.getProvName(address);
            mCityName = PatientDB.getCityName(address);
            mCityNum  = PatientDB.getCityNum(address);
            // Example: city number 1302000 gives 1302000/10000 = 130, then 130 % 100 = 30, minus
            // one = 29 as the province index.
            pro_id    = (int)(mCityNum/10000L % 100) - 1;
        }

        getProvinceSet();
        getCitySet(pro_id);

        setContents(layout);

        setListeners();
        refreshDisplay();
    }

    public void show() {
        mAlertDialog = mBuilder.show();
        mAlertDialog.setCancelable(true);
        mAlertDialog.setCanceledOnTouchOutside(true);

        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);

        android.view.WindowManager.LayoutParams params = mAlertDialog.getWindow().getAttributes();
        params.alpha = 1.0f;
        params.flags =  WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.dimAmount = 0.25f;

        mAlertDialog.getWindow().setAttributes(params);
    }

    /**
     * mAlertDialog is assigned only in show(), so dismiss must not run before it.
     */
    public void dismiss(){mAlertDialog.dismiss();}

    @Override
    public void onClick(View view) {
        dismiss();
    }

    private void setContents(View view){
        tv_province  = (TextView)view.findViewById(R.id.tv_province);
        tv_city      = (TextView)view.findViewById(R.id.tv_city);
        sp_province  = (Spinner)view.findViewById(R.id.sp_province);
        sp_city      = (Spinner)view.findViewById(R.id.sp_city);
    }

    private void setListeners(){
        //set confirm button
        mBuilder.setPositiveButton(R.string.info_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
                mListener.setAddress(mProvName, mCityName, mCityNum);
            }
        });

        //set cancel button
        mBuilder.setNegativeButton(R.string.info_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        // Android delivers the province spinner's initial selection here after layout. This is how
        // the stored province's cities and city position are restored when the dialog opens.
        sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i < 0 || i >= proset.size()) return; // no city file yet (empty lists) or no city stored (-1)
                pro_id = i;
                mProvName = proset.get(pro_id).name;
                //Read the City List Sqlite DB.
                getCitySet(pro_id);
                //Set the city adapter.
                sp_city.setAdapter(getCityAdapter());
                // getCityPosition falls back to 0, so a stored number not found in this province
                // selects the first city.
                sp_city.setSelection(getCityPosition(mCityNum));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mCityName = adapterView.getItemAtPosition(i).toString();
                // The number comes from a fresh query rather than from citset, relying on both
                // queries returning rows in the same order.
                mCityNum  = getCityNum(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    // Read the sqlite DB for province.
    public List<Province> getProvinceSet(){
        // Rows are appended to proset without clearing it, so each call adds another full copy;
        // the constructor calls it once.
        if (mDBFile != null) {
            SQLiteDatabase db1   = SQLiteDatabase.openOrCreateDatabase(mDBFile, null);
            // Every province row is read in table order, and that order fixes the spinner
            // positions.
            Cursor cursor        = db1.query("provinces", null, null, null, null, null, null);

            while (cursor.moveToNext()) {
                Province r_province = new Province();

                r_province._id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                r_province.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                proset.add(r_province);
            }

            cursor.close();
            db1.close();
            return proset;
        } else return proset;
    }

    public List<City> getCitySet(int pro_id){
        // Cleared first because citset is shared with the city spinner's names and with
        // getCityPosition; the same list object is returned.
        citset.clear();
        if (mDBFile != null) {
            SQLiteDatabase db1    = SQLiteDatabase.openOrCreateDatabase(mDBFile, null);
            Cursor cursor         = db1.query("citys", null, "province_id=" + pro_id, null, null, null, null);

            while (cursor.moveToNext()) {
                City r_city = new City();

                r_city._id = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                r_city.province_id = cursor.getInt(cursor.getColumnIndexOrThrow("province_id"));
                r_city.name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
                r_city.city_num = cursor.getLong(cursor.getColumnIndexOrThrow("city_num"));
                citset.add(r_city);
            }

            cursor.close();
            db1.close();
            return citset;
        } else return citset;
    }

    /**
     * A new adapter is built on each call from the names in the current citset, in the same order,
     * so adapter positions match citset indexes.
     */
    public ArrayAdapter<String> getCityAdapter(){
        List<String> r_citynames = new ArrayList<String>();

        for (int i=0; i<citset.size(); i++)
            r_citynames.add(citset.get(i).name);

        ArrayAdapter<String> adapter1=new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item,r_citynames);

        return adapter1;
    }

    public long getCityNum(int position){
        long cityNum;

        // Without the database file the number is 0, matching the empty-address default.
        if (mDBFile == null) cityNum = 0;
        else {
            SQLiteDatabase db1 = SQLiteDatabase.openOrCreateDatabase(mDBFile, null);
            Cursor cursor = db1.query("citys", null, "province_id=" + pro_id, null, null, null, null);
            // The city_num column is read as text and parsed, so a non-numeric value throws
            // NumberFormatException.
            cursor.moveToPosition(position);
            cityNum = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("city_num")));

            cursor.close();
            db1.close();
        }

        return cityNum;
    }

    public int getCityPosition(long citynum){
        for (int i=0; i<citset.size(); i++)
            if (citynum == citset.get(i).city_num) return i;

        // When nothing matches, including an empty list, the result is 0.
        return 0;
    }

    public void refreshDisplay(){
        //Set the province adapter
        List<String> r_provnames = new ArrayList<String>();

        for (int i=0; i<proset.size(); i++)
            r_provnames.add(proset.get(i).name);

        ArrayAdapter<String> pro_adapter=new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item,r_provnames);

        sp_province.setAdapter(pro_adapter);
        // pro_id from the constructor picks the starting province. The city adapter set next uses
        // the list loaded for that index and is replaced when the province listener runs.
        sp_province.setSelection(pro_id);

        //Set the city adapter.
        sp_city.setAdapter(getCityAdapter());
    }
}
