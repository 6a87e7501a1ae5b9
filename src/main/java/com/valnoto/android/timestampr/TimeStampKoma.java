/*
 * One stamp tile: a colored RelativeLayout of the given size holding a name label and a large
 * centered counter. Taps and long presses are forwarded to the owning MainActivity with this
 * tile's stamp ID, but only while getbolTouch reports true, so the activity decides when input is
 * accepted. The counter text and both font sizes are set from outside after construction.
 */
package com.valnoto.android.timestampr;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TimeStampKoma extends RelativeLayout {
	// =============================== private変数 ===============================
	// メインアクティビティ
	private MainActivity mMainActivity; 
	// IDラベル
	private TextView tvIdName;
	// タイムスタンプID
	private int intTimeStampID;
	// コンテキスト  
	private Context context;
	// カウンタラベル
	private TextView tvCounter;



	// =============================== ログ用変数 ===============================
	private static final String TAG = "TimeStampR TimeStamp:";
	private static final boolean DEBUG = false;


	// コンストラクタ
	public TimeStampKoma(final Context con, int width, int height, 
					int intTimeStampID, MainActivity mActivity, String strIdName) {
		super(con);

		this.context = con;
		this.mMainActivity = mActivity; 
		this.intTimeStampID = intTimeStampID;
		
		// TimeStamp
		setLayoutParams(new LayoutParams(width, height)); 
		setBackgroundColor(getResources().getColor(R.color.colorTimeStampNormal));
		// タップ動作追加
		setOnClickListener(new OnClickListener(){
								public void onClick(View v){meClick();}
		});
		setOnLongClickListener(new OnLongClickListener(){
								public boolean onLongClick(View v){
									meLongTap();
									// The long press is consumed, so releasing it does not also tap.
									return true;	}
		});

		// ID表示
		tvIdName = new TextView(con);
		// スタンプ名
		tvIdName.setText(strIdName);
		// These sizes are defaults; setIdNameFontSize and setCounterFontSize can replace them
		// later.
		tvIdName.setTextSize(30);

		tvIdName.setTextColor(getResources().getColor(R.color.colorCounter));
		tvIdName.setPadding(5, 5, 0, 0);
		addView(tvIdName);
		// カウンター
		tvCounter = new TextView(con);
		// The counter fills the whole tile so its centered gravity puts the number in the middle;
		// with no layout rules both views start at the top-left, and the counter, added later, is
		// drawn over the label.
		tvCounter.setWidth(width);
		tvCounter.setHeight(height);
		tvCounter.setText("0");
		tvCounter.setTextSize(90f);
		tvCounter.setTextColor(getResources().getColor(R.color.colorCounter));
		tvCounter.setGravity(Gravity.CENTER);

		addView(tvCounter);

	}
	// スタンプ数カウンタの設定
	public void setCounter(String strCounter){
		tvCounter.setText(strCounter);
	}
	// スタンプID名フォントサイズの設定
	public void setIdNameFontSize(int intFontSize){
        tvIdName.setTextSize(intFontSize);
	}
	// スタンプカウンタフォントサイズの設定
	public void setCounterFontSize(int intFontSize){
        tvCounter.setTextSize(intFontSize);
	}
	
	
	// OnClickListener
	private void meClick(){
		// Ignored while the activity reports touch disabled; otherwise records a stamp for this
		// tile's ID.
		if(!mMainActivity.getbolTouch()){
			// タッチできない状態
			return;
		}
		
		// スタンプを打つ
		mMainActivity.DoTimeStamp(intTimeStampID);
	}
	// OnLongTapListener
	private void meLongTap(){
		// Same gate as a tap; a long press opens log editing for this tile's ID instead.
		if(!mMainActivity.getbolTouch()){
			// タッチできない状態
			return;
		}
		
		// ログ編集
		mMainActivity.DoStampLogEdit(intTimeStampID);
	}


	// デバッグログ出力
	@SuppressWarnings("unused")
	private void logd(String strDebug){
		// DEBUG is false, so nothing is logged.
		if(DEBUG){
			// for debug
			Log.d(TAG, strDebug);
		}
	}	
}
