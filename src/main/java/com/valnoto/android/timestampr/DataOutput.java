/*
 * Builds a delimited text export of the timelog table, one line per row, and either writes it to a
 * .csv file on external storage or returns it for sharing. The constructor reads the delimiter,
 * stamp names, counter name and line ending from the default shared preferences once, so settings
 * changed later are not seen by an existing instance. dataOutput picks the query and db2str turns
 * the rows into text. For SD output, saveForSd finds a top folder through getSaveTopDir and
 * makeDirs before writing.
 */
package com.valnoto.android.timestampr;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.valnoto.android.timestampr.common.DBHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DataOutput {

	private static final String TAG = "TimeStampR DataOut:";

	private static final boolean DEBUG = false;

	// データ出力の種類を示す列挙型
	public enum DataOutputType {
		SD,
		SHARE,
	}	
	
	// スタンプの最大個数
	private int intStampMax = 9;
	
	// 区切り文字列
	private String strDelimiter;
	// スタンプ名（コマごとに配列にしてある）
	private String[] strKomaName;
	// カウンタ名
	private String strCounterName;
	// 改行コード
	private String strReturnCode;
	
	// コンテキスト
	private Context context;
	
	// コンストラクタ
	public DataOutput(Context context) {
		this.context = context;

		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		
		// 設定値の読み出し
		// デリミタ
		strDelimiter = ",";
		// Preference value "2" selects tab; any other value, including the default "1", keeps the
		// comma.
		if(sharedPref.getString("prefDelimiter", "1").equals("2")){
			strDelimiter = "\t";
		}
		// コマの名前（ダブルクォートをエスケープして囲む）
		strKomaName = new String[intStampMax];
		for(int i = 0; i < intStampMax; i++){
			// Each name is wrapped in quotes with inner quotes doubled, CSV style, and carries its
			// trailing delimiter, so db2str appends it without adding one; with the comma
			// delimiter a name A"B becomes "A""B",. Unset names fall back to the default resource
			// string plus the 1-based number.
			strKomaName[i] = "\"" + sharedPref.getString("prefKomaName" + (i + 1), 
					context.getString(R.string.prefKomaNamedefo) + (i + 1)).replaceAll("\"", "\"\"") + "\"" + strDelimiter;
		}
		// カウンタの名前
		String strCounterTmp = sharedPref.getString("prefCounterName","");
		// An empty counter name adds nothing to each line, so no empty column appears; otherwise
		// it is quoted like the stamp names and ends in the delimiter.
		if(strCounterTmp.equals("")){
			// 未設定の場合
			strCounterName = strCounterTmp;
		}else{
			// 設定済みの場合
			strCounterName = "\"" + strCounterTmp.replaceAll("\"", "\"\"") + "\"" + strDelimiter;
		}
		// 改行コード
        int tmpReturnCode = 1;
        try {
            // A value that does not parse as an integer leaves the default 1, which gives CRLF.
            tmpReturnCode = Integer.valueOf(sharedPref.getString("prefReturnCode", "1"));
        }	catch(Exception e) {
        }
		if(tmpReturnCode == 1){
			strReturnCode = "\r\n";
		}else if(tmpReturnCode == 2){
			strReturnCode = "\n";
		}else if(tmpReturnCode == 3){
			strReturnCode = "\r";
		}
	}
	
	public String dataOutput(
			String strHaseiNen, String strHaseiTsuki, String strHaseiHi, DataOutputType kindOfOutput){
		boolean bolAll = false;

		StringBuilder strReturn = new StringBuilder();
		// Only when all three date parts are empty is the whole table exported; any non-empty part
		// switches to the per-day query, which must match all three columns.
		if((strHaseiNen + strHaseiTsuki + strHaseiHi).equals("")){
			// 全部の日のデータを出力する場合
			bolAll = true;
			strReturn.append(db2str("SELECT * FROM timelog ORDER BY _id", new String[0]));
		}else{
			// 日単位のデータを出力する場合
			strReturn.append(db2str("SELECT * FROM timelog WHERE nen = ? AND tsuki = ? AND hi = ? ORDER BY _id",
										new String[]{strHaseiNen, strHaseiTsuki, strHaseiHi}));
		}
		
		switch (kindOfOutput) {
		case SD:
			if(bolAll){
				saveForSd(strReturn.toString(), 
						"", 
						context.getResources().getString(R.string.fileNameAllData));
			}else{
				// Per-day files go in a year-month subfolder and are named after the day, so year
				// Y, month M and day D give /Y-M/D.csv under the top folder.
				saveForSd(strReturn.toString(), 
						"/" + strHaseiNen + "-" + strHaseiTsuki, 
						strHaseiHi);	
			}
			break;
		case SHARE:
			// シェアの時はファイルを作らない。
			return strReturn.toString();
		}

		// SD output is reported only through toasts, so the caller gets an empty string.
		return "";
	}
	
	/**
	 * メディアにCSV書き込み
	 * 
	 * @param strWrite
	 * @param strSubDir
	 * @param strFileName
	 */
	private void saveForSd(String strWrite, String strSubDir, String strFileName){

        // Writing is skipped with a toast when external storage is not mounted.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            Toast.makeText(context,
                    context.getResources().getText(R.string.ToastErrorMediaNotMount),
                    Toast.LENGTH_LONG).show();
            // メモリカードがマウントされていない
            return;
        }
		
		strFileName = strFileName + ".csv";

		// メディアトップフォルダを定義
		String strTopDir = getSaveTopDir();
		// getSaveTopDir signals failure with an empty string.
		if(strTopDir.equals("")){
			// ディレクトリが作れなかった場合
			Toast.makeText(context,
					context.getResources().getText(R.string.ToastErrorMakeDir),
					Toast.LENGTH_LONG).show();
			return;
		}
		if(!strSubDir.equals("")){
			// サブディレクトリ作成時
			strTopDir = strTopDir + strSubDir;
			makeDirs(strTopDir);
		}

		   FileWriter mFileWriter = null;

	        try{

	        	// FileWriter replaces any existing file of the same name, so exporting the same
	        	// day again overwrites it.
	        	mFileWriter =  new FileWriter(strTopDir + "/" + strFileName);
	        	mFileWriter.write(strWrite);
	        	mFileWriter.close();
	        }
	        catch (IOException ioe){
	        	// ファイルが書けなかった場合
	        	if (mFileWriter != null) {
	        		try { mFileWriter.close(); } catch (IOException ex) { }
	        	}
				// A write failure shows the same toast as a folder failure.
				Toast.makeText(context,
						context.getResources().getText(R.string.ToastErrorMakeDir),
						Toast.LENGTH_LONG).show();
	            ioe.printStackTrace();
	        }

		
		
	}
	/**  　メディアトップを作成・探索
	 * 
	 * @return メディアトップ（作れなかった場合は空文字）
	 */
	private String getSaveTopDir(){

		// First choice is the app folder under the external storage root, built by hand.
		String strTopDir = Environment.getExternalStorageDirectory().toString()
								+ "/Android/data/" + context.getPackageName() + "/files";
		
		if(!makeDirs(strTopDir)){
			return "";
		}

		// 新規作成のテスト
		if(!new File(strTopDir).exists()){
			// makeDirs only reports thrown exceptions, so the folder's existence is checked again;
			// if it is still missing, the app's external files folder from Context is tried
			// instead.
			logd("make miss 1");
			// アプリ用の外部ファイルディレクトリを試す
			try{
				// Any exception here, such as a null result from getExternalFilesDir, yields the
				// empty-string failure.
				strTopDir = context.getExternalFilesDir("").toString();
			}catch (Exception ex){
				return "";
			}
			if(!makeDirs(strTopDir)){
				logd("make miss 2");			
				return "";
			}
			return strTopDir;
			
		}else{
			return strTopDir;
		}
	}
	
	/** フォルダの作成
	 * 
	 * @param strMakeDir
	 * @return 作成中に例外が出た場合はfalse
	 */
	private boolean makeDirs(String strMakeDir){
		logd("makedirs!");
		logd(strMakeDir);
		File file = new File(strMakeDir);
		// An existing path returns true at once; otherwise the result of mkdirs is not checked, so
		// true only means no exception was thrown.
		if(!file.exists()){
			logd("mkdirs do suru");
			try{
				file.mkdirs();
			}catch (Exception ex){
				// ディレクトリが作れなかった場合
				Toast.makeText(context,
						context.getResources().getText(R.string.ToastErrorMakeDir),
						Toast.LENGTH_LONG).show();
				ex.printStackTrace();
				return false;
			}
		}

		return true;
	}
	
	/**
	 * Opens its own helper and readable database for each call and closes them after the cursor is
	 * read, so no connection outlives one export.
	 */
	private String db2str(String strSQL, String[] whereArg){
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase dbMain = dbHelper.getReadableDatabase();

		// DBからデータを照合
		Cursor cs = dbMain.rawQuery(strSQL, whereArg);

        StringBuilder strReturn = new StringBuilder();

    	try {

    		// Each row yields the counter name (if set), _id, stamp, stamp name, hizukejikoku,
    		// year, month, day, hour, minute, second and delete flag, joined by the delimiter with
    		// none before the line ending.
    		while (cs.moveToNext()) {
				// カウンタ名
				strReturn.append(strCounterName);
				// ID
				strReturn.append(cs.getInt(cs.getColumnIndex("_id")));
				strReturn.append(strDelimiter);
				// スタンプ
                int tmpStamp = cs.getInt(cs.getColumnIndex("stamp"));
				// Stamp numbers are 1-based, so stamp 3 picks strKomaName[2].
				strReturn.append(tmpStamp);
				strReturn.append(strDelimiter);
				// コマの名前
               	strReturn.append(strKomaName[tmpStamp - 1]);
				// 日付
				strReturn.append(cs.getString(cs.getColumnIndex("hizukejikoku")));
				strReturn.append(strDelimiter);
				// 年
				strReturn.append(cs.getInt(cs.getColumnIndex("nen")));
				strReturn.append(strDelimiter);
				// 月
				strReturn.append(cs.getInt(cs.getColumnIndex("tsuki")));
				strReturn.append(strDelimiter);
				// 日
				strReturn.append(cs.getInt(cs.getColumnIndex("hi")));
				strReturn.append(strDelimiter);
				// 時
				strReturn.append(cs.getInt(cs.getColumnIndex("ji")));
				strReturn.append(strDelimiter);
				// 分
				strReturn.append(cs.getInt(cs.getColumnIndex("fun")));
				strReturn.append(strDelimiter);
				// 秒
				strReturn.append(cs.getInt(cs.getColumnIndex("byo")));
				strReturn.append(strDelimiter);
				// 削除フラグ
				strReturn.append(cs.getInt(cs.getColumnIndex("flgdel")));
				
				// 改行コード
				strReturn.append(strReturnCode);
        	}

    	}finally{
    		// The cursor is closed even if a column read throws.
    		cs.close();
    	}
    	// DB終了
    	dbMain.close();
    	dbHelper.close();
    	
    	return strReturn.toString();
	}
	
	
	/**
	 * Logs only when DEBUG is true; it is false here, so these calls do nothing.
	 */
	private void logd(String strDebug){
		if(DEBUG){
			// for debug
			Log.d(TAG, strDebug);
		}
	}
}
