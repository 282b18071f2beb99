/*
 * Shows test-board configuration files picked from the app's config directory, and converts them
 * between plain and DESUtility-encrypted form. Each of the three themed buttons opens the same
 * file-picker dialog and passes the chosen path to its own handler. One handler parses and prints
 * the file. One decrypts it to a sibling ".D" file and then prints that copy. One encrypts it to a
 * sibling ".E" file. Parsed text and status lines all land in the single scrolling view tv_2,
 * while a version mismatch is reported in a dialog instead.
 */
package com.zalrelix.function.engineering;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.zalrelix.R;
import com.zalrelix.common.baseclass.WeCareBaseActivity;
import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.dialog.MyFileManagerDialog;
import com.zalrelix.common.dialog.MyMessageDialog;
import com.zalrelix.common.testboard.TestBoard;
import com.zalrelix.common.util.DESUtility;
import com.zalrelix.common.util.MyFileUtility;

public class DisplayConfigFileActivity extends WeCareBaseActivity
{
	private static String TAG_DisplayConfigFileActivity = "DisplayConfigFileActivity";
	/* Contents */
	private TextView tv_11;
	private TextView tv_12;
	private TextView tv_13;
	private TextView tv_2;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display_configfile_frame);
	}
	
	@Override
	protected void onStart() 
	{
		super.onStart();
		
		setTitle(R.string.info_txt_read_configfile, false, false);
	}
	
	@Override
	public void setContents()
	{
		super.setContents();
		
		tv_11 = (TextView)findViewById(R.id.tv_11);
		tv_12 = (TextView)findViewById(R.id.tv_12);
		tv_13 = (TextView)findViewById(R.id.tv_13);
		tv_2 = (TextView)findViewById(R.id.tv_2);
		// A dump can run far past the screen height, so the view scrolls itself and keeps its
		// scrollbar visible instead of fading it.
		tv_2.setMovementMethod(ScrollingMovementMethod.getInstance());
		tv_2.setScrollbarFadingEnabled(false);
        
		// The three action views take their rounded selector and text color from the user's
		// current theme, while the output area keeps a fixed green-on-black look.
		tv_11.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_11.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_12.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_12.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
		tv_13.setBackground(getResources().getDrawable(mLocalUserDataService.mWeCareTheme.mSelectorRound));
		tv_13.setTextColor(getResources().getColor(mLocalUserDataService.mWeCareTheme.mTextColorNormal));
        
        tv_2.setBackgroundColor(getResources().getColor(R.color.black));
        tv_2.setTextColor(getResources().getColor(R.color.green));
	}
	
	/**
	 * The listeners dereference the views found in setContents, so setContents must already have
	 * run before clicks can be wired.
	 */
	@Override
	public void setListeners()
	{
		super.setListeners();
		tv_11.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				displayConfigFile();
			}
		});
		
		tv_12.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				decryptConfigFile();
			}
		});
		
		tv_13.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				encryptConfigFile();
			}
		});
	}
	
    /**
     * Back always ends the screen with RESULT_CANCELED, handing back the intent that started it.
     */
    @Override
	public void onBackPressed() {
        setResult(RESULT_CANCELED, getIntent());
        finish();
    }
    
    
    
    /**
     * Parses configfile and writes a readable dump into tv_2. The version stored in the file is
     * checked before the full parse. On a mismatch, a warning dialog shows the version that was
     * read, e.g. "(3)" when 3 was found, and tv_2 keeps its previous text.
     */
    public void readConfigFile(String configfile)
    {
    	int r_config_ver = TestBoard.readConfigVersion(mContext, configfile);
    	if (r_config_ver != TestBoard.CONFIG_VERSION) {
			MyMessageDialog mMyMessageDialog = new MyMessageDialog(mContext, 
					R.style.style_dialog, R.string.info_warning, mContext.getResources().getString(R.string.info_config_file_error) + "(" + r_config_ver + ")");
			mMyMessageDialog.show();
			return;
		}
    	
    	// The dump always starts with the path, so even a failed parse shows which file was read.
    	String tmp_string = configfile + "\n";
    	
        TestBoard testBoard = new TestBoard();
    	if (testBoard.readConfigFile(configfile) == true)
    	{ 
    		tmp_string += "\nConfigVersion: " + testBoard.mConfigVersion + "\n";
    		
    		// global parameter
    		tmp_string += "\nGlobalParams\n" + "imageW=" + testBoard.mGlobalParams.imageW + ", imageH=" + testBoard.mGlobalParams.imageH
    				+ "\nedgeThresh=" + testBoard.mGlobalParams.edgeThresh + "\nlineThresh=" + testBoard.mGlobalParams.lineThresh
    				+ "\nwinW=" + testBoard.mGlobalParams.winW + ", winH=" + testBoard.mGlobalParams.winH
    				+ "\nHalfHeight=" + testBoard.mGlobalParams.halfheight + "\n";
    		
    		// test board parameter
    		tmp_string += "\nTestBoard"
    				+ "\n--TestTypeId=" + testBoard.testTypeId
    				+ "\n--TestType=" + testBoard.testType
    				+ "\n--TestCode=" + testBoard.testCode
    				+ "\n--TestLot=" + testBoard.testLot
    				+ "\n--ExpirationDate=" + testBoard.expirationDate
    				+ "\n--TestTimer=" + testBoard.testTimer;
    				
    		// The loops are bounded by stripCount and each strip's lineCount as read from the
    		// file, so testStrip and testLine must hold at least that many entries.
    		tmp_string += "\n--StripCount=" + testBoard.stripCount + "\n\n";
    		for (int i=0; i<testBoard.stripCount; i++)
    		{
    			tmp_string += "TestStrip " + i
    					+ "\n StripName=" + testBoard.testStrip[i].stripName
    					+ "\n stripIndex=" + testBoard.testStrip[i].stripIndex
    					+ "\n lineCount=" + testBoard.testStrip[i].lineCount + "\n\n";
    			
    			// Control Line parameter
    			tmp_string += "ControlLine "
    					+ "\n TestType=" + testBoard.testStrip[i].controlLine.testType
    					+ "\n TestUnit=" + testBoard.testStrip[i].controlLine.testUnit
    					+ "\n lowLimit=" + testBoard.testStrip[i].controlLine.lowLimit
    					+ "\n LineIndex=" + testBoard.testStrip[i].controlLine.lineIndex
    					+ "\n _CheckArea=(" + testBoard.testStrip[i].controlLine.checkarea.checkXl
    					+ ", " + testBoard.testStrip[i].controlLine.checkarea.checkYt
    					+ ", " + testBoard.testStrip[i].controlLine.checkarea.checkXr
    					+ ", " + testBoard.testStrip[i].controlLine.checkarea.checkYb + ")\n\n";
    			
    			// Each test line also prints its value strings and value table, one element per
    			// row with a trailing comma; an empty array yields just the brackets.
    			for (int j=0; j<testBoard.testStrip[i].lineCount; j++)
    			{
    				tmp_string +=  "TestLine " + j
    						+ "\n TestType=" + testBoard.testStrip[i].testLine[j].testType
    						+ "\n TestUnit=" + testBoard.testStrip[i].testLine[j].testUnit
    						+ "\n lowLimit=" + testBoard.testStrip[i].testLine[j].lowLimit
    						+ "\n LineIndex=" + testBoard.testStrip[i].testLine[j].lineIndex
    						+ "\n _CheckArea=(" + testBoard.testStrip[i].testLine[j].checkarea.checkXl
        					+ ", " + testBoard.testStrip[i].testLine[j].checkarea.checkYt
        					+ ", " + testBoard.testStrip[i].testLine[j].checkarea.checkXr
        					+ ", " + testBoard.testStrip[i].testLine[j].checkarea.checkYb + ")\n";
    				
    				tmp_string += "  ValueString=[\n";
    				for (int k=0; k<testBoard.testStrip[i].testLine[j].valueString.length; k++)
    				{
    					tmp_string += testBoard.testStrip[i].testLine[j].valueString[k] + ",\n";
    				}
    				tmp_string += "]\n";
    				
    				tmp_string += "  ValueTable=[\n";
    				for (int k=0; k<testBoard.testStrip[i].testLine[j].valueTable.length; k++)
    				{
    					tmp_string += testBoard.testStrip[i].testLine[j].valueTable[k] + ",\n";
    				}
    				tmp_string += "]\n\n";
    			}
    		}
    	}
    	else {
    		// When the version matches but the parse fails, the output is only the path followed
    		// by "read ERROR".
    		tmp_string += "read ERROR";
    	}
    	
    	tv_2.setText(tmp_string);
    }
    
    public void displayConfigFile()
    {
		// The picker lists the config directory; the chosen file is parsed and shown as it is,
		// without decryption.
		MyFileManagerDialog mMyFileManagerDialog = new MyFileManagerDialog(mContext,
				R.style.style_dialog, R.string.info_configfile, 
				MyFileUtility.getFilePath(mContext, WeCareConstants.MY_SDCARD_FILEPATH_CONFIG), 
				new MyFileManagerDialog.MyFileManagerDialogListener()
				{
					public void selectedFile(String filename)
					{
						readConfigFile(filename);
					}
		});
		mMyFileManagerDialog.show();
    }
    
    public void encryptConfigFile()
    {
		MyFileManagerDialog mMyFileManagerDialog = new MyFileManagerDialog(mContext,
				R.style.style_dialog, R.string.info_configfile, 
				MyFileUtility.getFilePath(mContext, WeCareConstants.MY_SDCARD_FILEPATH_CONFIG), 
				new MyFileManagerDialog.MyFileManagerDialogListener()
				{
					public void selectedFile(String filename)
					{
						// The encrypted copy is written beside the source with ".E" appended, e.g.
						// "board.cfg" becomes "board.cfg.E"; only a status line is shown, not the
						// contents.
						String tmp_encoded_config_file = filename + ".E";
						boolean result = encoderConfigFile(filename, tmp_encoded_config_file);
				    	if (result) tv_2.setText("SUCCESS: encoderConfigFile");
				    	else tv_2.setText("ERROR: encoderConfigFile");
					}
		});
		mMyFileManagerDialog.show();
    }
    
    public void decryptConfigFile()
    {
		MyFileManagerDialog mMyFileManagerDialog = new MyFileManagerDialog(mContext,
				R.style.style_dialog, R.string.info_configfile, 
				MyFileUtility.getFilePath(mContext, WeCareConstants.MY_SDCARD_FILEPATH_CONFIG), 
				new MyFileManagerDialog.MyFileManagerDialogListener()
				{
					public void selectedFile(String filename)
					{
						// Decryption writes to the name with ".D" appended. Only a successful run
						// hands that new file to readConfigFile, which still applies the version
						// check.
						String tmp_decoded_config_file = filename + ".D";
				    	boolean result = decoderConfigFile(filename, tmp_decoded_config_file);
				    	if (result) {
				    		readConfigFile(tmp_decoded_config_file);
				    	}
				    	else {
				    		tv_2.setText("ERROR: decoderConfigFile");
				    	}
					}
		});
		mMyFileManagerDialog.show();   	
    }
    
	/**
	 * Encrypts file into encoded_file. Any exception from DESUtility is printed and turned into
	 * false, so callers see only success or failure.
	 */
	public boolean encoderConfigFile(String file, String encoded_file)
	{
    	boolean b = true;
		DESUtility mDESCoder= new DESUtility("CHANGEME");
		
		try {
			mDESCoder.encryptFile(file, encoded_file);
		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}
        
    	return b;
	}
		
	/**
	 * Decrypts file into decoded_file, with the same rule that any exception is printed and
	 * becomes false.
	 */
	public boolean decoderConfigFile(String file, String decoded_file)
	{
 
    	boolean b = true;
		DESUtility mDESCoder= new DESUtility("CHANGEME");

		try {
			mDESCoder.decryptFile(file, decoded_file);
		} catch (Exception e) {
			e.printStackTrace();
			b = false;
		}
		
		return b;
	}
	
}
