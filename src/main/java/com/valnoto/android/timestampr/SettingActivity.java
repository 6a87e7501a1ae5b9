/*
 * Preference screen that loads its layout from the preferences XML and shows each setting's
 * current value as its summary. The two key arrays list the list-type and text-type entries; every
 * key in them must exist in that XML with the matching type, or the cast or the summary call
 * fails. Summaries are set on create and rebuilt by a change listener registered only while the
 * activity is resumed.
 */
package com.valnoto.android.timestampr;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;

public class SettingActivity extends PreferenceActivity {
	
	
	// リスト型の設定読み込み
	private String[] strListPref = new String[]{
			"prefStampVolume",
			"prefReturnCode",
			"prefDelimiter",
	};

	// TEXT型の設定読み込み
	private String[] strEditPref = new String[]{
			"prefTouchLockInterval",
			"prefVibrationInterval",
			"prefKomaName1",
			"prefKomaName2",
			"prefKomaName3",
			"prefKomaName4",
			"prefKomaName5",
			"prefKomaName6",
			"prefKomaName7",
			"prefKomaName8",
			"prefKomaName9",
			"prefVsukima",
			"prefHsukima",
			"prefIdNameFontSize",
			"prefCountFontSize",
			"prefCounterName",
			"prefLeftRightsukima",
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// 設定の読み込み
			addPreferencesFromResource(R.xml.preferences);
			// 設定値を表示
			setListPrefEntry2Summary();
			setEditPrefEntry2Summary();
	}

	private void setListPrefEntry2Summary(){
		
		
		for(int i = 0; i < strListPref.length; i++){
			ListPreference tmpPref = 
					(ListPreference)getPreferenceScreen().findPreference(strListPref[i]);
			// getEntry gives the readable label of the selected value, not the stored value.
			tmpPref.setSummary(tmpPref.getEntry().toString());
		}
	}
	private void setEditPrefEntry2Summary(){
		
		
		for(int i = 0; i < strEditPref.length; i++){
			EditTextPreference tmpPref = 
					(EditTextPreference)getPreferenceScreen().findPreference(strEditPref[i]);
			if(strEditPref[i].equals("prefFTPUserPass")){
				// パスワードは伏字で表示
				String tmpString = "";
				String tmpStr = tmpPref.getText() + "";
				for(int j = 0; j < tmpStr.length(); j++){
					tmpString = tmpString + "*";
				}
				tmpPref.setSummary(tmpString);
			}else{
				// Text settings show their stored text as is.
				tmpPref.setSummary(tmpPref.getText());
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering in onResume and unregistering in onPause keeps the listener from updating
		// summaries while the screen is hidden.
		getPreferenceScreen().getSharedPreferences()
							 .registerOnSharedPreferenceChangeListener(spListener);
	}

	@Override
	public void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
		 .unregisterOnSharedPreferenceChangeListener(spListener);

	}
	
	
	/**
	 * Kept in a field so the same instance is passed to register and unregister; any key change
	 * rebuilds both summary sets in full.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener spListener =
	    new SharedPreferences.OnSharedPreferenceChangeListener() {
	        @Override
	        public void onSharedPreferenceChanged(
	        		SharedPreferences sharedPreferences, String key) {
	    		// 設定値を表示
	    		setListPrefEntry2Summary();
	    		setEditPrefEntry2Summary();
	    }
	};
	

	
	@Override
	public void onDestroy(){
		super.onDestroy();
        // Closing the settings screen starts MainActivity again; a rotation only recreates it.
        if (!isChangingConfigurations()) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
        }
		finish();
	}
	
}
