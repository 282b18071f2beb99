/*
 * Shows the details of one drug. onCreate sets the layout and creates the drug database helpers,
 * setContents binds four text views, and each onStart reads the drug id and name from the
 * launching Intent, loads the record through DrugDBHelper and writes its fields into those views,
 * so the views must be bound before onStart runs.
 */
package com.zalrelix.function.drugs;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.db.DrugDB;
import com.zalrelix.common.db.DrugDBHelper;
import com.zalrelix.common.db.MyDrugsDBHelper;

public class DisplayDrugActivity extends WeCareBaseActivity
{
	private DrugDB drug;
	private DrugDBHelper mDrugsDBHelper;
	private MyDrugsDBHelper mMyDrugsDBHelper;

	/**
	 * Only a "fromDisplayMyDrugsActivity" extra equal to "yes" sets this true.
	 */
	private boolean isfromDisplayMyDrugsActivity;

	private TextView tv_drugname;
	private TextView tv_drugtype;
	private TextView tv_drug_description;
	private TextView tv_drug_functionality;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.drug_display_frame);
		isfromDisplayMyDrugsActivity = false;
		mMyDrugsDBHelper = new MyDrugsDBHelper(mContext);
		mDrugsDBHelper = new DrugDBHelper(mContext);
	}

	@Override
	public void onBackPressed()
	{
		finish();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		setTitle(R.string.drugs_detail_info, false, false);
		// Runs on every start, so returning to this screen reloads the drug from the database.
		displayDrugDetail();
	}

	@Override
	public void setContents()
	{
		super.setContents();

		tv_drugname = (TextView) findViewById(R.id.tv_drugname);
		tv_drugtype = (TextView) findViewById(R.id.tv_drugtype);
		tv_drug_description = (TextView) findViewById(R.id.tv_drug_description);
		tv_drug_functionality = (TextView) findViewById(R.id.tv_drug_functionality);
	}

	@Override
	public void setListeners()
	{
		super.setListeners();
	}

	public void displayDrugDetail()
	{
		Intent data = getIntent();
		String str_fromDisplayMyDrugsActivity = data.getStringExtra("fromDisplayMyDrugsActivity");

		// The null check comes first because the extra may be absent; both branches set the same
		// title.
		if (str_fromDisplayMyDrugsActivity != null && str_fromDisplayMyDrugsActivity.equals("yes"))
		{
			isfromDisplayMyDrugsActivity = true;
			setTitle(R.string.drugs_detail_info, false, false);
		}
		else
		{
			isfromDisplayMyDrugsActivity = false;
			setTitle(R.string.drugs_detail_info, false, false);
		}

		// A missing id gives -1; when readDrug returns null the views keep their previous text.
		int r_drugid = data.getIntExtra("drugid", -1);
		// The shown name comes from the Intent rather than the database record, and string
		// concatenation renders a missing extra as "null".
		String drugname = data.getStringExtra("tv_drugname");

		drug = mDrugsDBHelper.readDrug(r_drugid);

		if (drug != null)
		{
			String s1 = getString(R.string.drugs_drug_drugname);
			String s2 = getString(R.string.drugs_drug_productname);
			String s3 = getString(R.string.drugs_drug_nickname);
			String s4 = getString(R.string.drugs_drug_abbrev);
			// Builds four lines of the form "label: value", each ending in a newline.
			String drug_fullname = s1 + ": " + drugname + "\n" + s2 + ": " + drug.getProductname() + "\n"
					+ s3 + ": " + drug.getNickname() + "\n" + s4 + ": " + drug.getAbbrev() + "\n";
			tv_drugname.setText(drug_fullname);
			tv_drugtype.setText(drug.getType());
			tv_drug_description.setText(drug.getDescription());
			tv_drug_functionality.setText(drug.getFunctionality());
		}
	}
}
