/*
 * Holds the layout and calibration of a test board with up to three strips, each with a control
 * line and up to three test lines, and turns measured line areas into verdicts. readConfigFile
 * fills this fixed, preallocated structure from a JSON config file, decrypting it first when
 * MyFileUtility reports it encrypted; the static readers fetch the raw text or just check the
 * version. Once areaAll is stored in each line's mTestResult, the getTestResult methods compare it
 * with the control-line baseline and the line's ValueTable thresholds to produce a code or a
 * ValueString label.
 */
package com.zalrelix.common.testboard;

import android.content.Context;

import com.zalrelix.common.baseclass.WeCareConstants;
import com.zalrelix.common.util.DESUtility;
import com.zalrelix.common.util.MyFileUtility;
import com.zalrelix.common.util.MyStringUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestBoard {
	/**
	 * readConfigVersion returns this value for a usable file and one of the negative codes below
	 * otherwise, so any negative result means the file cannot be used.
	 */
	public final static int CONFIG_VERSION = WeCareConstants.WECARE_CONFIG_VERSION; 
	public final static int CONFIG_VERSION_INVALID = -1;
	public final static int CONFIG_FILE_INVALID = -2;
	public final static int CONFIG_FILE_NOT_EXIST = -3;
	public final static int CONFIG_FILE_DECRYPT_ERROR = -4;
	
	public final static String TESTTYPEID_PSA = "1";
	public final static String TESTTYPEID_CRP = "2";
	public final static String TESTTYPEID_TRO = "3";
	public final static String TESTTYPEID_D_DIMER = "4";
	public final static String TESTTYPEID_FOB = "5";
	public final static String TESTTYPEID_ALB = "6";
	
	/**
	 * Codes from getTestResultIndex; its LH branch returns the literals 0 and -1, which match
	 * POSITIVE and NEGATIVE, while its PSA branch returns band indices from 0 upward.
	 */
	public final static int TEST_RESULT_POSITIVE = 0;
	public final static int TEST_RESULT_NEGATIVE = -1;
	public final static int TEST_RESULT_NOT_SURE = -3;
	public final static int TEST_RESULT_INVALID_TYPE = -4;
	public final static int TEST_RESULT_INVALID_CL = -5;
	public final static int TEST_RESULT_INVALID_CL_BASELINE = -6;
	public final static int TEST_RESULT_INVALID_TL = -7;
	public final static int TEST_RESULT_INVALID_TL_BASELINE = -8;
	public final static int TEST_RESULT_INVALID = -2;
	
	public static String DEFAULT_PSA_QRCODE = "PSAXXXXXX-XXXXX-2015-XX-X3";
	public static String DEFAULT_LH_QRCODE = "LHXXXXXXX-XXXXX-2015-XX-X2";
	
	public int mConfigVersion=0;
	/**
	 * Filled from the GlobalParams section by readConfigFile, which also resets makeupH to 0 on
	 * every read.
	 */
	public _GlobalParams mGlobalParams=null;

	public class TestLine{
		public String testName="";
		public String testType="";
		public String testUnit="";
		public int lowLimit=0;
		/**
		 * Labels and thresholds of one line, matched by index: a line whose area first falls below
		 * valueTable[j] is labelled valueString[j].
		 */
		public String valueString[]=null;
		public float valueTable[]=null;
		public _CheckArea checkarea=new _CheckArea();
		public _TestResult mTestResult=new _TestResult();
		/**
		 * readConfigFile sets this only on a strip's control line; zero makes the result methods
		 * report an invalid baseline when the control line is checked.
		 */
		public float CL_Baseline;
		public int lineIndex=0;
	}
	
	public class TestStrip{
		public String stripName="";
		public TestLine controlLine=new TestLine();
		public int lineCount=0;
		/**
		 * Always three preallocated lines; lineCount tells how many of them the config filled.
		 */
		public TestLine testLine[]=new TestLine[3];
		public int stripIndex;
		
		public TestStrip(){
			for(int i=0; i< 3; i++){
				testLine[i]=new TestLine();
			}
			
			stripIndex=0;
		}
	}

	public String testBoardName;
	public String testTypeId;
	public String testType;
	public String testCode;
	public String testLot;
	public String expirationDate;
	public int testTimer;
	public int stripCount;
	public TestStrip testStrip[]=null;
	
	/**
	 * Preallocates three strips of three lines each so readConfigFile can write parsed values into
	 * existing objects; stripCount stays 0 until a config is read.
	 */
	public TestBoard(){
		mConfigVersion=0;
		
		mGlobalParams=new _GlobalParams();
		testBoardName="unknown";
		testTypeId="unknown";
		testType="unknown";
		testCode="unknown";
		testLot="unknown";
		expirationDate="2015-12-31";
		testTimer=10;
		stripCount=0;
		testStrip=new TestStrip[3];
		for(int i=0; i<3; i++){
			testStrip[i]=new TestStrip();
		}
		
	}

	/**
	 * Returns false on a decryption error, a JSON error such as a missing key, or a strip or line
	 * count outside 1 to 3; fields parsed before the failure keep their new values.
	 */
	public boolean readConfigFile(String configfile_fullname){
		boolean b_return=true;
		String str_config="";

		try {
			if(MyFileUtility.isFileEncrypted(configfile_fullname)==true){
				DESUtility mDESCoder=new DESUtility("CHANGEME");
				try {
					str_config=mDESCoder.decryptFile2String(configfile_fullname);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			else{
				str_config = MyFileUtility.readFile(configfile_fullname);
			}
			
			JSONObject r_jsonConfig=new JSONObject(str_config);
			mConfigVersion=r_jsonConfig.getInt("ConfigVersion");
				
			// Each nested section is fetched as text and parsed again into its own JSONObject.
			String str_globalparams=r_jsonConfig.getString("GlobalParams");
			JSONObject r_jsonGlobalParams=new JSONObject(str_globalparams);
			mGlobalParams.imageW=r_jsonGlobalParams.getInt("ImageWidth");
			mGlobalParams.imageH=r_jsonGlobalParams.getInt("ImageHeight");
			mGlobalParams.edgeThresh=r_jsonGlobalParams.getInt("EdgeThreshold");
			mGlobalParams.lineThresh=r_jsonGlobalParams.getInt("LineThreshold");
			mGlobalParams.winW=r_jsonGlobalParams.getInt("WinW");
			mGlobalParams.winH=r_jsonGlobalParams.getInt("WinH");
			mGlobalParams.halfheight=r_jsonGlobalParams.getInt("HalfHeight");
			mGlobalParams.makeupH=0;

			String str_testboard=r_jsonConfig.getString("TestBoard");
			JSONObject r_jsonTestBoard=new JSONObject(str_testboard);
			testTypeId=r_jsonTestBoard.getString("TestTypeId");		
			testType=r_jsonTestBoard.getString("TestType");
			testCode=r_jsonTestBoard.getString("TestCode");
			testLot=r_jsonTestBoard.getString("TestLot");
			expirationDate=r_jsonTestBoard.getString("ExpirationDate");
			testTimer=r_jsonTestBoard.getInt("TestTimer");
			stripCount=r_jsonTestBoard.getInt("StripCount");

			JSONArray r_jarrayTestStrips=r_jsonTestBoard.getJSONArray("TestStrips");
			// The array length replaces the StripCount value just read; a count above 3 would run
			// past the testStrip array, and zero strips is rejected too.
			stripCount=r_jarrayTestStrips.length();
			if(stripCount<=0 || stripCount>3){
				return false;
			}

			for(int i=0; i<stripCount; i++){
				JSONObject r_jsonTestStrip=r_jarrayTestStrips.getJSONObject(i);
				testStrip[i].lineCount=r_jsonTestStrip.getInt("LineCount");
				testStrip[i].stripIndex=r_jsonTestStrip.getInt("StripIndex");

				String str_control_line=r_jsonTestStrip.getString("ControlLine");
				JSONObject r_jsonControlLine=new JSONObject(str_control_line);
				testStrip[i].controlLine.lineIndex=r_jsonControlLine.getInt("LineIndex");
				testStrip[i].controlLine.testType=r_jsonControlLine.getString("TestType");
				testStrip[i].controlLine.testUnit=r_jsonControlLine.getString("TestUnit");
				testStrip[i].controlLine.lowLimit=r_jsonControlLine.getInt("LowLimit");
				testStrip[i].controlLine.CL_Baseline=(float) r_jsonControlLine.getDouble("CL_Baseline");
				String str_checkarea=r_jsonControlLine.getString("CheckArea");
				JSONObject r_jsonCheckArea=new JSONObject(str_checkarea);
				testStrip[i].controlLine.checkarea.checkXl=r_jsonCheckArea.getInt("CheckXl");
				testStrip[i].controlLine.checkarea.checkYt=r_jsonCheckArea.getInt("CheckYt");
				testStrip[i].controlLine.checkarea.checkXr=r_jsonCheckArea.getInt("CheckXr");
				testStrip[i].controlLine.checkarea.checkYb=r_jsonCheckArea.getInt("CheckYb");
				
				JSONArray r_jarrayTestLines=r_jsonTestStrip.getJSONArray("TestLines");
				// Likewise the TestLines length overrides LineCount, bounded by the three
				// preallocated test lines.
				testStrip[i].lineCount=r_jarrayTestLines.length();
				if(testStrip[i].lineCount<=0 || testStrip[i].lineCount>3){
					return false;
				}
				for(int j=0; j<testStrip[i].lineCount; j++){
					JSONObject r_jsonTestLine=r_jarrayTestLines.getJSONObject(j);
					testStrip[i].testLine[j].testType=r_jsonTestLine.getString("TestType");
					testStrip[i].testLine[j].testUnit=r_jsonTestLine.getString("TestUnit");
					testStrip[i].testLine[j].lowLimit=r_jsonTestLine.getInt("LowLimit");
					testStrip[i].testLine[j].lineIndex=r_jsonTestLine.getInt("LineIndex");
					
					String str_testline_checkarea=r_jsonTestLine.getString("CheckArea");
					JSONObject r_jsonTestLineCheckArea=new JSONObject(str_testline_checkarea);
					testStrip[i].testLine[j].checkarea.checkXl=r_jsonTestLineCheckArea.getInt("CheckXl");
					testStrip[i].testLine[j].checkarea.checkYt=r_jsonTestLineCheckArea.getInt("CheckYt");
					testStrip[i].testLine[j].checkarea.checkXr=r_jsonTestLineCheckArea.getInt("CheckXr");
					testStrip[i].testLine[j].checkarea.checkYb=r_jsonTestLineCheckArea.getInt("CheckYb");
					
					// Labels and thresholds are copied entry by entry; a ValueString shorter than
					// ValueTable leaves the top bands without a label in getTestResultString.
					JSONArray r_jarrayValueString=r_jsonTestLine.getJSONArray("ValueString");
					if(r_jarrayValueString==null){
						testStrip[i].testLine[j].valueString=null;
					} else {
						testStrip[i].testLine[j].valueString=new String[r_jarrayValueString.length()];
						for(int k=0; k<r_jarrayValueString.length(); k++){
							testStrip[i].testLine[j].valueString[k]=r_jarrayValueString.getString(k);
						}						
					}
					
					JSONArray r_jarrayValueTable=r_jsonTestLine.getJSONArray("ValueTable");
					if(r_jarrayValueTable==null){
						testStrip[i].testLine[j].valueTable=null;
					} else {
						testStrip[i].testLine[j].valueTable=new float[r_jarrayValueTable.length()];
						for(int k=0; k<r_jarrayValueTable.length(); k++){
							testStrip[i].testLine[j].valueTable[k]=(float) r_jarrayValueTable.getDouble(k);
						}						
					}
				}
			}
			
		} catch (JSONException e) {
			// Only JSONException lands here; a decryption failure has already returned false
			// above.
			e.printStackTrace();
			b_return= false;
		}

		return b_return;
	}
	
	/**
	 * Returns the config text with blanks removed by MyStringUtility.replaceBlank, or an empty
	 * string when decryption fails; unlike readConfigVersion it does not check first that the file
	 * exists.
	 */
	public static String readConfigString(String configfile){
		String str_config="";
		
		if(MyFileUtility.isFileEncrypted(configfile)==true){
			DESUtility mDESCoder=new DESUtility("CHANGEME");
			try {
				str_config=mDESCoder.decryptFile2String(configfile);
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
		else{
			str_config = MyFileUtility.readFile(configfile);
		}
		
		str_config=MyStringUtility.replaceBlank(str_config);
		
		return str_config;
	}
	
	/**
	 * Checks run in order: a missing file gives CONFIG_FILE_NOT_EXIST, a decryption failure
	 * CONFIG_FILE_DECRYPT_ERROR, unparsable JSON or no ConfigVersion key CONFIG_FILE_INVALID, and
	 * a version other than CONFIG_VERSION CONFIG_VERSION_INVALID.
	 */
	public static int readConfigVersion(Context context, String str_configfile_fullname){
		int r_config_version=CONFIG_VERSION_INVALID;
		
		if(MyFileUtility.isFileExist(str_configfile_fullname)==false){
			return CONFIG_FILE_NOT_EXIST;	
		}
		
		try {
			String str_config;
			if(MyFileUtility.isFileEncrypted(str_configfile_fullname)==true){
				DESUtility mDESCoder=new DESUtility("CHANGEME");
				try {
					str_config=mDESCoder.decryptFile2String(str_configfile_fullname);
				} catch (Exception e) {
					e.printStackTrace();
					return CONFIG_FILE_DECRYPT_ERROR;
				}
			}
			else{
				str_config = MyFileUtility.readFile(str_configfile_fullname);
			}
			JSONObject r_jsonConfig=new JSONObject(str_config);
			r_config_version=r_jsonConfig.getInt("ConfigVersion");			
			if(r_config_version!=CONFIG_VERSION){
				r_config_version=CONFIG_VERSION_INVALID;
			}

		} catch (JSONException e) {
			e.printStackTrace();
			return CONFIG_FILE_INVALID;	
		}
		
		return r_config_version;
	}
	
	/**
	 * Maps a grey level to a value by indexing the line's valueTable; masking with 0xFF turns the
	 * signed byte into 0 to 255, so byte -1 reads entry 255. Returns -1.0f when the strip, line or
	 * grey level is at or above the configured count or table length.
	 */
	public float lookupValueTabel(int stripIndex, int lineIndex, byte greyscale){
		float r_value=-1.0f;
		
		if(stripIndex<stripCount 
				&& lineIndex<testStrip[stripIndex].lineCount
				&& (greyscale & 0xFF)<testStrip[stripIndex].testLine[lineIndex].valueTable.length){
			r_value=testStrip[stripIndex].testLine[lineIndex].valueTable[greyscale & 0xFF];
		}
		
		return r_value;
	}
	
	public int getTestResultIndex(boolean isCheckCL){
		return getTestResultIndex(isCheckCL, 0, 0);
	}

	/** The verdict of one strip's test line (the methods without indices judge strip 0, line 0). */
	public int getTestResultIndex(boolean isCheckCL, int stripIndex, int lineIndex){
		// This initial value is always overwritten: an unmatched testType ends with INVALID_TYPE,
		// and TEST_RESULT_INVALID comes only from the LH branch for a table that is not one entry
		// long.
		int r_resultindex=TEST_RESULT_INVALID;
		
		if(isCheckCL==true){
			// the control line must exceed 80% of its baseline
			if(testStrip[stripIndex].controlLine.CL_Baseline==0){
				return TEST_RESULT_INVALID_CL_BASELINE;
			}
			// Example: a baseline of 100 needs an area above 80; an area of exactly 80 gives
			// TEST_RESULT_INVALID_CL.
			if(testStrip[stripIndex].controlLine.mTestResult.areaAll
					<=testStrip[stripIndex].controlLine.CL_Baseline*0.8){
				return TEST_RESULT_INVALID_CL;
			}			
		}
		
		// testType is the board-level TestType from the config, not the line's own testType.
		if(testType.equals("LH")){
			if(testStrip[stripIndex].testLine[lineIndex].valueTable.length!=1){
				return TEST_RESULT_INVALID;
			}

			// Example: threshold 50 with area 30 gives 0, while area 50 gives -1.
			if(testStrip[stripIndex].testLine[lineIndex].mTestResult.areaAll
					<testStrip[stripIndex].testLine[lineIndex].valueTable[0]){
				return 0;
			}
			else{
				return -1;
			}			
		}
		else if(testType.equals("PSA")){
			// Starts at the table length, so an area at or above every threshold yields the
			// length; otherwise the first threshold above the area wins. Example: table {10, 20,
			// 40} gives 2 for area 25 and 3 for area 50.
			r_resultindex=testStrip[stripIndex].testLine[lineIndex].valueTable.length;
			for(int j=0; j<testStrip[stripIndex].testLine[lineIndex].valueTable.length; j++){
				if(testStrip[stripIndex].testLine[lineIndex].mTestResult.areaAll
						<testStrip[stripIndex].testLine[lineIndex].valueTable[j]){
					r_resultindex=j;
					break;
				}
			}
		}
		else{
			r_resultindex=TEST_RESULT_INVALID_TYPE;
		}
		
		return r_resultindex;
	}
	
	public String getTestResultString(boolean isCheckCL){
		return getTestResultString(isCheckCL, 0, 0);
	}

	/**
	 * Repeats the control-line checks of getTestResultIndex but returns text, and picks the band
	 * for any testType rather than branching on LH and PSA.
	 */
	public String getTestResultString(boolean isCheckCL, int stripIndex, int lineIndex){
		String str_testresult="";
		int r_resultindex=TEST_RESULT_INVALID;
		
		if(isCheckCL==true){
			if(testStrip[stripIndex].controlLine.CL_Baseline==0){
				return "INVALID_CL_BASELINE";
			}
			if(testStrip[stripIndex].controlLine.mTestResult.areaAll
					<=testStrip[stripIndex].controlLine.CL_Baseline*0.8){
				return "INVALID_CL";
			}
		}

		r_resultindex=testStrip[stripIndex].testLine[lineIndex].valueTable.length;
		for(int j=0; j<testStrip[stripIndex].testLine[lineIndex].valueTable.length; j++){
			if(testStrip[stripIndex].testLine[lineIndex].mTestResult.areaAll
					<testStrip[stripIndex].testLine[lineIndex].valueTable[j]){
				r_resultindex=j;
				break;
			}
		}

		// An index past the labels, such as the top band 3 for table {10, 20, 40} with only three
		// labels, gives INVALID_TEST_RESULT; a fourth label covers areas above every threshold.
		if(r_resultindex>=testStrip[stripIndex].testLine[lineIndex].valueString.length){
			str_testresult="INVALID_TEST_RESULT";
		} else {
			str_testresult=testStrip[stripIndex].testLine[lineIndex].valueString[r_resultindex];
		}
		
		return str_testresult;
	}
}
