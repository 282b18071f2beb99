/*
 * Converts health records and lookup tables between jxl Excel workbooks and the app's data
 * objects, and supplies small file-system and path-string helpers. The read methods open sheet 0,
 * skip header rows, build one object per remaining row and return null on any exception. The write
 * methods create a workbook with a single "sheet1", add Label cells row by row, then write and
 * close it, returning false on any exception. The path helpers use external storage when it is
 * mounted and otherwise the context cache directory, returning the literal string "null" when
 * neither can be used.
 */
package com.zalrelix.common.util;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.zalrelix.common.dataclass.MyBGRecord;
import com.zalrelix.common.dataclass.MyBPRecord;
import com.zalrelix.common.dataclass.MyLHRecord;
import com.zalrelix.common.dataclass.MyMenstruationRecord;
import com.zalrelix.common.dataclass.MyPSARecord;
import com.zalrelix.common.db.DrugTypeDB;
import com.zalrelix.common.db.MyDailyRecordsDB;
import com.zalrelix.common.db.WeCareTestTypeDB;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import jxl.Sheet;
import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.http.util.EncodingUtils;

public class MyFileUtility {
	/**
	 * Log tag used by getFilePath and getFullFileName.
	 */
	public static String TAG_FileUtility = "FileUtility";
	
	/**
	 * Expects row 0 as a header, then column 0 as a "yyyy-MM-dd HH:mm:ss" timestamp and columns 1
	 * to 3 as systolic, diastolic and heart-rate integers; a 5-row sheet yields 4 records. One
	 * non-integer cell makes Integer.valueOf throw and the whole result becomes null, a sheet with
	 * zero rows fails the same way on the size -1 array, and a header-only sheet gives an empty
	 * array.
	 */
	public static MyBPRecord[] readBPfromExcel(Context pContext, String file_fullname){
		MyBPRecord[] readbprecords = null;
		Workbook wb0 = null;
		
		try {
			int i = 0;
			File r_file = new File(file_fullname);
			wb0 = Workbook.getWorkbook(r_file);
			
			Sheet sheet = wb0.getSheet(0);
			int nRows = sheet.getRows();
			
			// row 0 is the header line
			readbprecords = new MyBPRecord[nRows-1];
			
			// i indexes the result array while i+1 indexes the sheet row, which is how the header
			// row is skipped.
			for(i=0; i<nRows-1; i++){
				readbprecords[i] = new MyBPRecord();
				
				String temp_string = sheet.getCell(0, i+1).getContents()
						.toString();
				
				long r_ts = MyTimeUtility.stringToTimestamp(temp_string, "yyyy-MM-dd HH:mm:ss");
				readbprecords[i].ts = r_ts;
				
				temp_string = sheet.getCell(1, i+1).getContents()
						.toString();
				readbprecords[i].systolicpressure = Integer.valueOf(temp_string);

				temp_string = sheet.getCell(2, i+1).getContents()
						.toString();				
				readbprecords[i].diastolicpressure = Integer.valueOf(temp_string);
				
				temp_string = sheet.getCell(3, i+1).getContents()
						.toString();
				readbprecords[i].heartrate = Integer.valueOf(temp_string);
			}
		} catch (Exception e) {
			readbprecords = null;
		} finally {
			// Closing in finally releases the workbook on both the success and the exception path.
			if (wb0 != null) wb0.close();
		}
		
		return readbprecords;
	}
	
	
	/**
	 * Writes a header at row 0 and record i-1 at row i, in the same column order and timestamp
	 * pattern that readBPfromExcel parses, so its output can be read back by that method. Returns
	 * true only after write and close both succeed; a null array throws inside the try and yields
	 * false.
	 */
	public static boolean WriteMyDailyBPRecordstoExcel(Context pContext, MyBPRecord[] mydailybprecords, String file_fullname){
		boolean r_status = false;
		int i = 0;
		
		try {
			WritableWorkbook wwb = Workbook.createWorkbook(new File(
					file_fullname));
			// create a sheet
			WritableSheet sheet1 = wwb.createSheet("sheet1", 0);

			//write table 1st line
			Label label_datetime = new Label(0, i, "date time");
			sheet1.addCell(label_datetime);
			
			Label label_bphighvalue = new Label(1, i, "bp high value");
			sheet1.addCell(label_bphighvalue);
			
			Label label_bplowvalue = new Label(2, i, "");
			sheet1.addCell(label_bplowvalue);

			Label label_hbvalue = new Label(3, i, "hb value");				
			sheet1.addCell(label_hbvalue);

			//write table body			
			for(i=1; i<=mydailybprecords.length; i++){
				long r_ts = mydailybprecords[i-1].ts;
				Label label_datetime1 = new Label(0, i, MyTimeUtility.timestampToString(r_ts, "yyyy-MM-dd HH:mm:ss"));
				sheet1.addCell(label_datetime1);
				
				Label label_bphighvalue1 = new Label(1, i, String.valueOf(mydailybprecords[i-1].systolicpressure));
				sheet1.addCell(label_bphighvalue1);
				
				Label label_bplowvalue1 = new Label(2, i, String.valueOf(mydailybprecords[i-1].diastolicpressure));
				sheet1.addCell(label_bplowvalue1);

				Label label_hbvalue1 = new Label(3, i, String.valueOf(mydailybprecords[i-1].heartrate));				
				sheet1.addCell(label_hbvalue1);
			}
						
			// Cells exist only in memory until write(); close() completes the file on disk.
			wwb.write();
			wwb.close();
			
			r_status = true;
		} catch (Exception e) {
			r_status = false;
		}

		return r_status;
	}
	
	
	/**
	 * Unlike the BP writer there is no header: record i goes straight to row i, with timestamp,
	 * timeperiod and bloodglucose in columns 0 to 2.
	 */
	public static boolean WriteMyDailyBGRecordstoExcel(Context pContext, MyBGRecord[] mydailybgrecords, String file_fullname){
		boolean r_status = false;
		int i = 0;
		
		try {
			WritableWorkbook wwb = Workbook.createWorkbook(new File(
					file_fullname));
			// create a sheet
			WritableSheet sheet1 = wwb.createSheet("sheet1", 0);
			
			for(i=0; i<mydailybgrecords.length; i++){
				long r_ts = mydailybgrecords[i].ts;
				Label label_datetime = new Label(0, i, MyTimeUtility.timestampToString(r_ts, "yyyy-MM-dd HH:mm:ss"));
				sheet1.addCell(label_datetime);

				Label label_timeperiod = new Label(1, i, String.valueOf(mydailybgrecords[i].timeperiod));
				sheet1.addCell(label_timeperiod);

				Label label_bgrecord = new Label(2, i, String.valueOf(mydailybgrecords[i].bloodglucose));
				sheet1.addCell(label_bgrecord);
			}
			
			wwb.write();
			wwb.close();
			
			r_status = true;
		} catch (Exception e) {
			r_status = false;
		}
		
		return r_status;
	}
	
	
	/**
	 * One row per record with no header: a 1-based counter in column 0, the date and the time
	 * split across columns 1 and 2, type text and source in columns 3 and 4, then type-specific
	 * values from column 5 onward decoded from getData(). Rows are therefore ragged; a PSA row
	 * fills columns 5 to 10 while an LH row fills only column 5.
	 */
	public static boolean WriteMyDailyRecords2Excel(Context pContext, MyDailyRecordsDB[] mydailyrecords, String file_fullname){
		boolean r_status = false;
		int i = 0;
		
		try {
			WritableWorkbook wwb = Workbook.createWorkbook(new File(
					file_fullname));
			// create a sheet
			WritableSheet sheet1 = wwb.createSheet("sheet1", 0);
			
			// write table body
			for (i = 0; i < mydailyrecords.length; i++) {
				// write column0
				Label label_count = new Label(0, i, String.valueOf(i+1));
				sheet1.addCell(label_count);
				
				long r_ts = mydailyrecords[i].getTs();

				// write column1
				Label label_date = new Label(1, i, MyTimeUtility.timestampToString(r_ts, "yyyy-MM-dd"));
				sheet1.addCell(label_date);

				// write column2
				Label label_time = new Label(2, i, MyTimeUtility.timestampToString(r_ts, "HH:mm:ss"));
				sheet1.addCell(label_time);

				// write column3
				Label label_type = new Label(3, i, LocalUserDataService.recordtypeToString(mydailyrecords[i].getType()));
				sheet1.addCell(label_type);

				// write column4
				Label label_source = new Label(4, i, mydailyrecords[i].getSource());
				sheet1.addCell(label_source);

				// Each case decodes the stored data string into its record class before writing;
				// any type code not listed writes the raw data string in column 5.
				switch(mydailyrecords[i].getType()){
				case 1: // blood glucose
					MyBGRecord r_bgrecord = new MyBGRecord();
					r_bgrecord.setMyRecord(mydailyrecords[i].getTs(), 0, mydailyrecords[i].getData());
					Label label_bloodglucose = new Label(5, i, String.valueOf(r_bgrecord.bloodglucose));
					sheet1.addCell(label_bloodglucose);
					
					Label label_testequip_id = new Label(6, i, "equip=" + String.valueOf(r_bgrecord.testequip_id));
					sheet1.addCell(label_testequip_id);					
					break;
				case 5: // blood pressure
					MyBPRecord r_bprecord = new MyBPRecord();
					r_bprecord.setMyRecord(mydailyrecords[i].getTs(), mydailyrecords[i].getData());

					Label label_systolicpressure = new Label(5, i, String.valueOf(r_bprecord.systolicpressure));
					sheet1.addCell(label_systolicpressure);					
					
					Label label_diastolicpressure = new Label(6, i, String.valueOf(r_bprecord.diastolicpressure));
					sheet1.addCell(label_diastolicpressure);

					Label label_heartrate = new Label(7, i, String.valueOf(r_bprecord.heartrate));
					sheet1.addCell(label_heartrate);
					break;
				case 7: // menstruation
					MyMenstruationRecord r_record = new MyMenstruationRecord();
					r_record.setMyRecord(mydailyrecords[i].getData());
					
					Label label_startdate = new Label(5, i, String.valueOf(r_record.getStartdate()));
					sheet1.addCell(label_startdate);					
					
					Label label_enddate = new Label(6, i, String.valueOf(r_record.getEnddate()));
					sheet1.addCell(label_enddate);
					
					Label label_mduration = new Label(7, i, "mduration=" + String.valueOf(r_record.getMduration()));
					sheet1.addCell(label_mduration);										

					Label label_lhovulation = new Label(8, i, "lh_result_index=" + String.valueOf(r_record.getLhovulation()));
					sheet1.addCell(label_lhovulation);
					break;
				case 8: // LH
					MyLHRecord r_lhrecord = new MyLHRecord();
					r_lhrecord.setMyRecord(mydailyrecords[i].getTs(), mydailyrecords[i].getData());
					
					Label label_lh;
					// An lhvalue of -1 means there is no numeric result, so the result string is
					// written in its place.
					if(r_lhrecord.lhvalue != -1){
						label_lh = new Label(5, i, String.valueOf(r_lhrecord.lhvalue));
					}
					else{
						label_lh = new Label(5, i, r_lhrecord.lh_result_string);
					}
					sheet1.addCell(label_lh);					
					
					break;
				case 15: // PSA
					MyPSARecord r_psarecord = new MyPSARecord();
					r_psarecord.setMyRecord(mydailyrecords[i].getTs(), mydailyrecords[i].getData());
					
					// The string and the index go into one cell; a result string "X" with index 2
					// becomes "X(2)".
					Label label_psa = new Label(5, i, r_psarecord.psa_result_string+"("+String.valueOf(r_psarecord.psa_result_index)+")");
					sheet1.addCell(label_psa);					

					Label label_areaMax = new Label(6, i, String.valueOf(r_psarecord.areaMax));
					sheet1.addCell(label_areaMax);
					
					Label label_areaAll = new Label(7, i, String.valueOf(r_psarecord.areaAll));
					sheet1.addCell(label_areaAll);

					Label label_delta = new Label(8, i, String.valueOf(r_psarecord.delta));
					sheet1.addCell(label_delta);
					
					Label label_cv = new Label(9, i, String.valueOf(r_psarecord.cv));
					sheet1.addCell(label_cv);

					Label label_note = new Label(10, i, r_psarecord.note);
					sheet1.addCell(label_note);										
					
					break;
				default:
					Label label_data = new Label(5, i, mydailyrecords[i].getData());
					sheet1.addCell(label_data);					
					break;
				}				
			}

			wwb.write();
			
			wwb.close();
			
			r_status = true;
		} catch (Exception e) {
			r_status = false;
		}		
		
		return r_status;
	}
	
	
	/**
	 * Reads drug types with row 0 as a header, column 0 as an integer id and column 1 as the name.
	 * It follows the same failure rule as readBPfromExcel: a non-integer id or an empty sheet
	 * returns null.
	 */
	public static DrugTypeDB[] readDrugTypeFromExcel(Context pContext, String file_fullname){
		DrugTypeDB[] readbotherdrug = null;
		Workbook wb0 = null;
		
		try {
			int i = 0;
			File r_file = new File(file_fullname);
			wb0 = Workbook.getWorkbook(r_file);
			
			Sheet sheet = wb0.getSheet(0);
			int nRows = sheet.getRows();
			
			readbotherdrug = new DrugTypeDB[nRows-1];
			
			for(i=0; i<nRows-1; i++){
				readbotherdrug[i] = new DrugTypeDB();
								
				String temp_string = sheet.getCell(0, i+1).getContents()
						.toString();
				readbotherdrug[i].drugtype_id = Integer.valueOf(temp_string);
				
				temp_string = sheet.getCell(1, i+1).getContents()
						.toString();
				readbotherdrug[i].drugtype_name = temp_string;
			}
		} catch (Exception e) {
			readbotherdrug = null;
		} finally {
			if (wb0 != null) wb0.close();
		}
		
		return readbotherdrug;		
	}
	
	
	/**
	 * Treats the first two rows as headers and copies columns 0 to 6 as plain strings, so the cell
	 * contents are never parsed; 5 rows give 3 entries and 2 or fewer rows give null. On an
	 * exception the message is toasted only when running on the main looper, because Toast needs a
	 * Looper thread and this method is also reached from worker threads.
	 */
	public static WeCareTestTypeDB[] readWeCareTestTypeFromExcel(Context pContext, String file_fullname){
		WeCareTestTypeDB[] r_wecaretesttype = null;
		Workbook wb0 = null;
		
		try {
			int i = 0;
			File r_file = new File(file_fullname);
			wb0 = Workbook.getWorkbook(r_file);
			int nRows = 0;
			
			// Returning from inside the try still runs the finally block, so the workbook is
			// closed on these early exits too.
			if(wb0==null){
				r_wecaretesttype = null;
				return r_wecaretesttype;
			}
			
			Sheet sheet = wb0.getSheet(0);
			nRows = sheet.getRows();
			
			// the first two rows are header lines
			if(nRows<=2){
				r_wecaretesttype = null;
				return r_wecaretesttype;			
			}
			
			r_wecaretesttype = new WeCareTestTypeDB[nRows-2];
			
			for(i=0; i<nRows-2; i++){
				r_wecaretesttype[i] = new WeCareTestTypeDB();
				
				String temp_string = sheet.getCell(0, i+2).getContents()
						.toString();
				r_wecaretesttype[i].wecaretesttype_id = temp_string;

				temp_string = sheet.getCell(1, i+2).getContents()
						.toString();
				r_wecaretesttype[i].wecaretesttype_name_c = temp_string;
				
				temp_string = sheet.getCell(2, i+2).getContents()
						.toString();
				r_wecaretesttype[i].wecaretesttype_name_e = temp_string;
				
				temp_string = sheet.getCell(3, i+2).getContents()
						.toString();
				r_wecaretesttype[i].field1 = temp_string;
				
				temp_string = sheet.getCell(4, i+2).getContents()
						.toString();
				r_wecaretesttype[i].field2 = temp_string;
				
				temp_string = sheet.getCell(5, i+2).getContents()
						.toString();
				r_wecaretesttype[i].field3 = temp_string;
				
				temp_string = sheet.getCell(6, i+2).getContents()
						.toString();
				r_wecaretesttype[i].field4 = temp_string;
			}
		} catch (Exception e) {
			String tmpstring = e.getMessage();
			
			if (Looper.myLooper() == Looper.getMainLooper()) // also called from worker threads
				Toast.makeText(pContext, "Exception, " + tmpstring, Toast.LENGTH_SHORT)
					.show();
			
			r_wecaretesttype = null;
		} finally {
			if (wb0 != null) wb0.close();
		}
		
		return r_wecaretesttype;		
	}	
	
	/**
	 * When external storage is mounted, the argument is treated as a directory: it and any missing
	 * parents are created, and it is returned unchanged. Otherwise the argument is ignored and the
	 * cache directory is returned with a trailing "/". With no context the string "null" comes
	 * back, so callers must compare against that text rather than null.
	 */
	public static String getFilePath(Context pContext, String filename){
		String r_filepath = "null";
		String store_path = filename;

		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File destDir = new File(store_path);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			
			r_filepath = store_path;
		} 
		else {
			// fall back to the app cache directory
			if(pContext!=null){
				File dirc = pContext.getCacheDir();
				store_path = dirc.getPath() + "/";
				
				r_filepath = store_path;
			}
			else{
				r_filepath = "null";
			}
		}

		Log.d(TAG_FileUtility, "getFilePath()="+r_filepath);
		return r_filepath;
	}
		
	
	/**
	 * Uses the same storage choice as getFilePath but joins filepath and filename with no
	 * separator, so filepath must end in "/"; "/sdcard/app/" and "a.xls" give "/sdcard/app/a.xls".
	 * Without a context it returns the string "null".
	 */
	public static String getFullFileName(Context pContext, String filepath, String filename){
		String r_file_fullname = "null";
		String store_path = filepath;

		if (Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			File destDir = new File(store_path);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			
			r_file_fullname = store_path + filename;
		} 
		else {
			// fall back to the app cache directory
			if(pContext!=null){
				File dirc = pContext.getCacheDir();
				store_path = dirc.getPath() + "/";
				
				r_file_fullname = store_path + filename;
			}
			else{
				r_file_fullname = "null";
			}
		}

		Log.d(TAG_FileUtility, r_file_fullname);
		return r_file_fullname;		
	}
	
	
	/**
	 * String overload that delegates to the File version.
	 */
	public static boolean deleteFile(String filename) {
		File r_file = new File(filename);
		
	    return deleteFile(r_file);
	}
	

	public static boolean deleteFile(String path, String fileName) {
		File r_file = new File(path + fileName);
		
	    return deleteFile(r_file);
	}
	
	
	/**
	 * Removes directories depth-first: children first through recursion, then the directory
	 * itself. The return value reports only that the path existed and was a file or a directory;
	 * the results of delete() are not checked. A missing path returns false.
	 */
	public static boolean deleteFile(File file) {
	    if (file.exists()) {
	        if (file.isFile()) {  
	        	file.delete();
	        } 
	        else if (file.isDirectory()) { 
        		File files[] = file.listFiles();
        		for (int i = 0; i < files.length; i++) {
        			deleteFile(files[i]);
        		}	          
	        	file.delete(); 
	        }
	        else{
	        	return false;
	        }
	        
	        return true;
	    } 
	    
	    return false;
	 }
			
	
	/**
	 * path and fileName are joined directly, so path needs a trailing separator. An existing file
	 * is returned as it is; it is truncated only when a FileOutputStream later opens it.
	 */
	public static File creatSDFile(String path,  String fileName) throws IOException {
		   File file = new File(path +  fileName);
	       if (!file.exists()) {
	          file.createNewFile();
	       }
	       return file;
	}
	

	/**
	 * mkdir creates only the last path level, so the parent must already exist.
	 */
	public static File creatSDDir(String dirName) {
		   File dir = new File(dirName);
	       if (!dir.exists()) {
	          dir.mkdir();
	       }
	       
	       return dir;
	}
	
	
	public static boolean isFileExist(String fileName){
		   File file = new File(fileName);
	       
		   return file.exists();
	}
	
	
	public static boolean isFileExist(String path,  String fileName){
		   File file = new File(path + fileName);
	       
		   return file.exists();
	}
	

	/**
	 * Ensures the directory and file exist, then copies the stream in 4096-byte chunks until read
	 * returns -1. The finally block closes both output and input, so the caller's stream is
	 * consumed and closed. Any exception makes the result null.
	 */
	public static File write2SDFromInput(String path, String fileName, InputStream input){
		 File file = null;
		 OutputStream output = null;
		 
		 try{
	       byte[] buffer = new byte[4096];

	       creatSDDir(path);
	       file = creatSDFile(path, fileName);
	       output = new FileOutputStream(file);
	       
	       int len = 0;
	       while( (len=input.read(buffer)) != -1 ){
	           output.write(buffer, 0, len);
	       }
	       
	       output.flush();
	     }
	     catch(Exception e){
	       e.printStackTrace();
	       file = null;
	     }
		 finally{
			try{
			   output.close();
			   input.close();				
			}
			catch(Exception e){
			   e.printStackTrace();
			   file = null;
			}
		 }
		 
		return file;
	}
	
	
	/**
	 * Encodes the string with the platform default charset and overwrites the target file; returns
	 * null on any exception.
	 */
	public static File write2SDFromInput(String path, String fileName, String write_str){
		 File file = null;
		 OutputStream output = null;
		 
		 try{
			 byte[] buffer = write_str.getBytes();

			 creatSDDir(path);
			 file = creatSDFile(path, fileName);
			 
		     output = new FileOutputStream(file);
	         output.write(buffer);    // 写入到文件中
		     output.flush();
	     }
	     catch(Exception e){
	       e.printStackTrace();
	       file = null;
	     }
		 finally{
			try{
			   output.close();				
			}
			catch(Exception e){
			   e.printStackTrace();
			   file = null;
			}
		 }
		 
		return file;
	}
	
	
	/**
	 * Sizes the buffer from available(), reads once and decodes the bytes as UTF-8. Any
	 * IOException, including a missing file, returns the empty string.
	 */
	public static String readFile(String filename) {
        String res = "";
        try {
            // available stream to read file
           File file = new File(filename);
           FileInputStream fileInputStream = new FileInputStream(file);
            //获取文件长度
            int lenght = fileInputStream.available(); 
            byte[] buffer = new byte[lenght];
            fileInputStream.read(buffer);
            res = EncodingUtils.getString(buffer, "UTF-8");
            fileInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        return res;
    }
	
	
	/**
	 * Overwrites the file with the string's default-charset bytes; returns false on IOException.
	 */
	public static boolean writeFile(String filename, String write_str){
		boolean isSuccess = false;
		
		try{
			  File file = new File(filename);
	          FileOutputStream fout = new FileOutputStream(file);
	          byte [] bytes = write_str.getBytes();

	          fout.write(bytes);
	          fout.close();
     		  isSuccess = true;
		 }catch(IOException e){
			 e.printStackTrace();
			 isSuccess = false;
		 }
		
		return isSuccess;
	}
	
	
	/**
	 * Compares only the text after the last dot, case-sensitively: "a.xls.DES" is true and "a.des"
	 * is false. A name with no dot is compared as a whole.
	 */
	public static boolean isFileEncrypted(String filename){
		boolean r_isencrypted = false;
		
		String[] tmpString = filename.split("\\.");
		if(tmpString[tmpString.length-1].equals("DES")){
			r_isencrypted = true;
		}
		
		return r_isencrypted;
	}	
	
	
	/**
	 * Returns the part before the last "/", for example "/sdcard/a.xls" gives "/sdcard". With no
	 * slash the index is -1 and substring throws StringIndexOutOfBoundsException.
	 */
	public static String parseFilePath(String filename){
		int i = filename.lastIndexOf("/");
		String tmp_str = filename.substring(0, i);
		
		return tmp_str;
	}
	
	
	/**
	 * With no slash, i+1 is 0, so the whole string is returned.
	 */
	public static String parseFileName(String filename){
		int i = filename.lastIndexOf("/");
		String tmp_str = filename.substring(i+1, filename.length());
		
		return tmp_str;
	}	
	
	
	/**
	 * Strips only the last extension: "a.b.xls" gives "a.b", and a name with no dot is returned
	 * unchanged.
	 */
	public static String parseFileNameNoExt(String filename){
		String r_name_str = "";
		int i = filename.lastIndexOf(".");
		if(i != -1){
			r_name_str = filename.substring(0, i);
		}
		else{
			r_name_str = filename;
		}
		
		return r_name_str;
	}

	
	/**
	 * "a.b.xls" gives "xls"; a name with no dot gives an empty string.
	 */
	public static String parseFileNameExt(String filename){
		String r_name_str = "";
		int i = filename.lastIndexOf(".");
		if(i != -1){
			r_name_str = filename.substring(i+1, filename.length());
		}
		
		return r_name_str;
	}
	
	
	/**
	 * split drops trailing empty strings, so "/sdcard/app/" and "/sdcard/app" both give "app".
	 */
	public static String parseSubPath(String pathname){
		String tmp_str;
		String[] str_lists = pathname.split("/");
		tmp_str = str_lists[str_lists.length-1];
		
		return tmp_str;
	}
	
	
	/**
	 * Returns bare names, not paths, of the regular files directly inside filePath; a missing or
	 * unlistable directory gives an empty list.
	 */
	public static ArrayList<String> getFileList(String filePath){ 
		ArrayList<String> paths = new ArrayList<String>();
        ArrayList<String> items = new ArrayList<String>();

        File f = new File(filePath); 
        File[] files = f.listFiles(); 
        if (files == null) files = new File[0];
        
        for(int i=0; i<files.length; i++){ 
            File file = files[i]; 
            
            if(file.isFile()){ 
            	items.add(file.getName());
            }
            else{ 
            	paths.add(file.getPath());
            }
        }

        return items; 
    }
	
	
	/**
	 * Returns the full paths of entries that are not regular files, after the marker entry at
	 * index 0, so the list is never empty.
	 */
	public static ArrayList<String> getDirList(String filePath){ 
		ArrayList<String> paths = new ArrayList<String>();
        ArrayList<String> items = new ArrayList<String>();

        File f = new File(filePath); 
        File[] files = f.listFiles(); 
        if (files == null) files = new File[0];
        
        paths.add(".<currenet dir>");
        
        for(int i=0; i<files.length; i++){ 
            File file = files[i]; 
            
            if(file.isFile()){ 
            	items.add(file.getName());
            }
            else{ 
            	paths.add(file.getPath());
            }
        }

        return paths; 
    }	

}
