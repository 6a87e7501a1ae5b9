/*
 * Shows 1, 2, 4, 6 or 9 stamp panels; each stamp adds a row to the SQLite timelog table and
 * refreshes that panel's count. On every window focus change, prefRefresh reloads settings from
 * the default shared preferences, writing defaults back over unusable entries. The panel grid is
 * then rebuilt from the measured size of the outer layout. DoTimeStamp and DoStampLogEdit clear
 * the bolTouch flag, and a Timer sets it again on the main thread through mHandler after
 * longTouchLockInterval. The options menu opens other screens, exports or shares data through
 * DataOutput, or empties the table; the database and player are released in onDestroy.
 */
package com.valnoto.android.timestampr;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ShareCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnoto.android.timestampr.common.DBHelper;
import com.valnoto.android.timestampr.common.soundGetter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most fields mirror preferences and are overwritten by prefRefresh; the initial values here apply
 * only until the first refresh, or stay when a stored value can't be parsed.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Log tag for both logd overloads.
     */
    private static final String TAG = "TimeStampR Main:";
    /**
     * While this is false, both logd overloads return without writing anything.
     */
    private static final boolean DEBUG = false;

    //スタンプの最大数
    private int intStampMax = 9;

    //スタンプ名前格納配列
    private String[] strKomaName;

    //スタンプ表示区画
    private TimeStampKoma[] mTimeStampKoma;

    //タッチ中チェック
    private boolean bolTouch = true;

    //長押しロック時間
    private long longTouchLockInterval = 1000;

    //バイブレーション鳴動時間
    private long longVibrationInterval = 200;

    //テキスト表示
    private TextView tvStampInfo;

    //表示するスタンプ数
    private int intStampValue = 1;

    //横レイアウトの順序
    private boolean bolLandscapeMode = true;

    //横レイアウト強制
    private boolean bolLandscapeOnly = false;

    //表示区画横間隔
    private int intHsukima = 10;

    //表示区画縦間隔
    private int intVsukima = 10;

    //表示画面左右間の隙間
    private int intLeftRightsukima = 0 ;

    //区画のカウントのフォントサイズ
    private int intCounterFontSize=90;

    //区画のＩＤ名のフォントサイズ
    private int intIdNameFontSize=30;

    //サウンドアリ、ナシの変数
    private boolean bolSoundOn = false;

    //サウンドの種類選択アリナシ
    private boolean bolSoundSelect = false;

    //サウンド鳴動用
    private soundGetter sg;

    //バイブレーション鳴動アリナシ
    private boolean bolVibrationOn = false;

    //タイマーロック中変数
    private Timer TimerLock;

    //ロック解除用ハンドラ
    private Handler mHandler;

    //日付が変わってもカウントを0に戻さない
    private boolean bolDoNotReturnZero;

    //スタンプした直後にデータを保存する
    private boolean bolEverySaveToSd = true;

    //現在スタンプを押されている区画番号
    private int intStampTimeStampID;


    //sd保存クラス
    private DataOutput mDataOutput;

    //画面最上部の表示
    private String strCounterName = "";

    /* 宣言 */
    ContentValues cv;  //　データの入れ物
    /**
     * Created in onCreate and closed in onDestroy, after sqdb.
     */
    private DBHelper dh;  //ヘルパーでＤＢを開いてテーブルを作成する
    /**
     * Writable handle used for the counts in getCounterToday, the inserts in DoTimeStamp and the
     * delete and vacuum in dataclear; it stays open for the activity's whole lifetime.
     */
    private SQLiteDatabase sqdb; // ＤＢデータベースを開く

    //shared preference
    SharedPreferences sPref;
    /**
     * Taken from sPref in prefRefresh; onWindowFocusChanged also writes through it, so prefRefresh
     * must run first, and each correction is committed synchronously with commit().
     */
    SharedPreferences.Editor sPedt;

    //サウンド
    MediaPlayer mMediaPlayer;

    /*
     * 実行時処理
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only objects that don't depend on preferences or view sizes are made here; the stamp
        // panels are built in onWindowFocusChanged, once layout has given the views real widths
        // and heights.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //ボリューム調整時の設定
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        //サウンドプールインスタンス用
        sg = new soundGetter(this);

        //ロック解除用ハンドラインスタンス
        mHandler = new Handler();

        // ＤＢの準備
        dh = new DBHelper(this);
        //ＤＢの接続
        sqdb = dh.getWritableDatabase();

        //スタンプテキスト
        tvStampInfo = findViewById(R.id.tvStampInfo);

    }

    /**
     * Runs when the window gains or loses focus, and hasFocus is not checked, so every call
     * rereads preferences, adds another RelativeLayout panel to rlStamp and replaces
     * mTimeStampKoma with new panels.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // prefRefresh must come before everything below, because it sets sPedt and every size, gap
        // and count used here.
        super.onWindowFocusChanged(hasFocus);


        //preference更新
        prefRefresh();

        // Only the landscape lock is requested; when bolLandscapeOnly is off, the orientation
        // request is left as it was.
        if(bolLandscapeOnly){
            //横固定時
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        //外枠
        ConstraintLayout sotowaku = this.findViewById(R.id.crSotowaku);
        // Resources.getColor(int) looks up the background color from the app's color resources.
        sotowaku.setBackgroundColor(
                getResources().getColor(R.color.colorBackGround));

        //位置調整
        if (intLeftRightsukima*2 >= sotowaku.getWidth()){
            // Side margins that would leave no width are reset and saved, so the bad value does
            // not come back. For example, 540 on each side of a 1080 px frame gives 1080 ≥ 1080,
            // so the margin becomes 0.
            intLeftRightsukima = 0;
            sPedt.putString("prefLeftRightsukima",intLeftRightsukima+"");
            sPedt.commit();
        }

        //スタンプエリアのサイズ
        int sotowakuW = sotowaku.getWidth()
                - intLeftRightsukima
                - intLeftRightsukima;
        // The full frame height; the height of the info text is subtracted later, in each layout
        // branch.
        int sotowakuH = sotowaku.getHeight();
        // A vertical gap as tall as the frame or taller is reset to 10 px and stored.
        if (intVsukima >= sotowakuH){
            intVsukima = 10;
            sPedt.putString("prefVsukima",intVsukima+"");
            sPedt.commit();
        }

        // The horizontal gap is checked against the width left after the margins, e.g. 1080 - 40 -
        // 40 = 1000.
        if (intHsukima >= sotowakuW){
            intHsukima = 10;
            sPedt.putString("prefHsukima",intHsukima+"");
            sPedt.commit();
        }

        logd("sotowaku");
        logd(sotowakuW);
        logd(sotowakuH);


        //タイムスタンプ表示の高さ取得
        int intStampHeight = tvStampInfo.getHeight();

        logd("stampheight");
        logd(intStampHeight);



        //スタンプ表示部分
        RelativeLayout rlStampPanel = new RelativeLayout(this);
        // The panel fills the space under the info text: with a 1000 × 1800 frame and 100 px of
        // text, it is 1000 × 1700.
        rlStampPanel.setLayoutParams(new RelativeLayout.LayoutParams(
                sotowakuW, sotowakuH - intStampHeight));//サイズ
        rlStampPanel.setBackgroundColor(getResources().getColor(R.color.colorStampPanel));

        //外枠レイアウトにパネルをセット
        RelativeLayout rlStamp = findViewById(R.id.rlStamp);
        // The side margins go in as rlStamp's padding, so the panel sits between them.
        rlStamp.setPadding(
                intLeftRightsukima,
                0,
                intLeftRightsukima,
                0);
        // A new panel is added on every focus change.
        rlStamp.addView(rlStampPanel);

        logd(rlStampPanel.getWidth());
        logd(rlStampPanel.getHeight());




        // Size of one stamp area, set by whichever branch below matches the count.
        int intKomaW = 0;
        int intKomaH = 0;

        // First stamp number. The 1-, 2- and 4-panel layouts number from it, while the 6- and
        // 9-panel layouts use i + 1, which gives the same numbers.
        int intMaxStampCounterID = 1;

        //現在スタンプ表示している対象の数
        int intTaishouValue = intStampValue;

        //スタンプ表示個数分のスタンプ区画設定
        mTimeStampKoma = new TimeStampKoma[intTaishouValue];

        // The branches cover counts of 1, 2, 4, 6 and 9, each with its own grid and alignment
        // rules.
        if (intTaishouValue == 1){
            //一行一列
            intKomaW = sotowakuW;
            intKomaH = sotowakuH - intStampHeight;

            logd("koma");
            logd(intKomaW);
            logd(intKomaH);

            //スタンプ区画を1つ作成
            mTimeStampKoma[0] = new TimeStampKoma(
                    this, intKomaW, intKomaH, intMaxStampCounterID,this,"");
            // The single panel gets an empty label, whereas the other layouts pass "number: name".
            rlStampPanel.addView(mTimeStampKoma[0]);


        }else if (intTaishouValue == 2 ){

            // Whether two panels sit side by side depends on the current orientation as well as
            // the prefLandscapeMode setting.
            Configuration configuration = getResources().getConfiguration();
            int orientationLR = configuration.orientation;

            // Side by side only when the setting is on and the device is in landscape; otherwise
            // the two panels are stacked.
            if(bolLandscapeMode && orientationLR == Configuration.ORIENTATION_LANDSCAPE) {
                //横並び
                //一行二列でならべる

                //Horizontal value
                int intHworyou = 0;
                // A gap of zero or less falls back to 10 px, so the two panels never touch.
                if (intHsukima>0){
                    intHworyou = intHsukima;
                } else {
                    intHworyou =10;
                }




                //２つ表示
                intKomaW = (sotowakuW-intHworyou) / 2;
                // Width is (sotowakuW - gap) / 2, e.g. (1000 - 10) / 2 = 495; each panel takes the
                // full panel height of 1700.
                intKomaH = (sotowakuH - intStampHeight);
                logd("koma");
                logd(intKomaW);
                logd(intKomaH);
                // Panel i gets stamp number i + 1 and strKomaName[i], so the name stored under
                // prefKomaName1 labels stamp 1.
                for(int i = 0; i < mTimeStampKoma.length; i++) {
                    mTimeStampKoma[i] = new TimeStampKoma(
                            this, intKomaW, intKomaH, i + intMaxStampCounterID, this,
                            String.valueOf(i + intMaxStampCounterID) + ": " + strKomaName[i]);

                    rlStampPanel.addView(mTimeStampKoma[i]);
                }

                //左寄せと右寄せ指定
                RelativeLayout.LayoutParams lpkoma1 =
                        (RelativeLayout.LayoutParams)mTimeStampKoma[0].getLayoutParams();
                // Aligning one panel left and the other right leaves the remaining width as the
                // gap, e.g. 1000 - 2 × 495 = 10 px.
                lpkoma1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                RelativeLayout.LayoutParams lpkoma2 =
                        (RelativeLayout.LayoutParams)mTimeStampKoma[1].getLayoutParams();
                lpkoma2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                //縦並び
                //２行一列で並べる

                //Vertical value
                int intVhyouji = 0;
                // Same fallback as the horizontal gap: zero or less becomes 10 px.
                if (intVsukima>0){
                    intVhyouji = intVsukima;

                } else {
                    intVhyouji =10;
                }

                //２つ表示
                intKomaW = (sotowakuW);
                // Height is (1700 - 10) / 2 = 845 per panel, with the whole width for each.
                intKomaH = (sotowakuH - intStampHeight - intVhyouji) / 2 ;

                logd("koma");
                logd(intKomaW);
                logd(intKomaH);

                for(int i = 0; i < mTimeStampKoma.length; i++) {
                    mTimeStampKoma[i] = new TimeStampKoma(
                            this, intKomaW, intKomaH, i + intMaxStampCounterID, this,
                            String.valueOf(i + intMaxStampCounterID) + ": " + strKomaName[i]);
                    rlStampPanel.addView(mTimeStampKoma[i]);

                }

                //上と下に寄せる指定
                RelativeLayout.LayoutParams lpkoma1 =
                        (RelativeLayout.LayoutParams)mTimeStampKoma[0].getLayoutParams();
                // Top and bottom alignment puts the leftover height between the two panels.
                lpkoma1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                RelativeLayout.LayoutParams lpkoma2 =
                        (RelativeLayout.LayoutParams)mTimeStampKoma[1].getLayoutParams();
                lpkoma2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }
        }else if (intTaishouValue == 4 ){

            //２列、２行

            //Vertical
            int intVworiyou = 0;
            // The 2 × 2 grid needs both gaps, each falling back to 10 px when not positive.
            if (intVsukima>0){
                intVworiyou = intVsukima;
            } else {
                intVworiyou = 10;
            }


            //Horizontal
            int intHworiyou = 0;
            if (intHsukima>0){
                intHworiyou = intHsukima;
            } else {
                intHworiyou = 10;
            }

            //４つ表示
            intKomaW = (sotowakuW-intHworiyou) / 2;
            // With 1000 × 1800 and 100 px of text: width (1000 - 10) / 2 = 495, height (1800 - 100
            // - 10) / 2 = 845.
            intKomaH = (sotowakuH - intStampHeight - intVworiyou) /2 ;
            logd("koma");
            logd(intKomaW);
            logd(intKomaH);
            for(int i = 0; i < mTimeStampKoma.length; i++) {
                mTimeStampKoma[i] = new TimeStampKoma(
                        this, intKomaW, intKomaH, i + intMaxStampCounterID,this,
                        String.valueOf(i + intMaxStampCounterID) + ": " + strKomaName[i]);
                rlStampPanel.addView(mTimeStampKoma[i]);

            }

            //左上、右上、左下、右下
            RelativeLayout.LayoutParams lpkoma1 =
                    (RelativeLayout.LayoutParams)mTimeStampKoma[0].getLayoutParams();
            // Each panel is pinned to one corner, so the gaps are what remains between them.
            lpkoma1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lpkoma1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            RelativeLayout.LayoutParams lpkoma2 =
                    (RelativeLayout.LayoutParams)mTimeStampKoma[1].getLayoutParams();
            lpkoma2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lpkoma2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            RelativeLayout.LayoutParams lpkoma3 =
                    (RelativeLayout.LayoutParams)mTimeStampKoma[2].getLayoutParams();
            lpkoma3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lpkoma3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            RelativeLayout.LayoutParams lpkoma4 =
                    (RelativeLayout.LayoutParams)mTimeStampKoma[3].getLayoutParams();
            lpkoma4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lpkoma4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        }else if (intTaishouValue == 6 ){

            //Vertical
            int intVworiyou = 0;
            // Both gaps fall back to 10 px here as well, before the orientation decides between 3
            // × 2 and 2 × 3.
            if (intVsukima>0){
                intVworiyou = intVsukima;
            } else {
                intVworiyou = 10;
            }


            //Horizontal
            int intHworiyou = 0;
            if (intHsukima>0){
                intHworiyou = intHsukima;
            } else {
                intHworiyou = 10;
            }



            Configuration configuration = getResources().getConfiguration();
            int orientationLR = configuration.orientation;

            // Three columns by two rows in landscape with the setting on; otherwise two columns by
            // three rows.
            if(bolLandscapeMode && orientationLR == Configuration.ORIENTATION_LANDSCAPE) {
                //横並び
                //３列、２行で並べる

                //1\   2\  3\
                //4\   5\  6\

                //Horizontal Value
                int intKomaW6 = (sotowakuW -intHworiyou-intHworiyou) / 3 ;


                //Vertical Value
                int intKomaH6 = (sotowakuH - intStampHeight -intVworiyou) / 2 ;
                // Width leaves two gaps across three columns, e.g. (1000 - 20) / 3 = 326; height
                // leaves one gap between two rows, (1700 - 10) / 2 = 845.
                logd("koma");
                logd(intKomaW6);
                logd(intKomaH6);
                // Stamp numbers run 1 to 6 in reading order, row by row.
                for(int i = 0; i < mTimeStampKoma.length; i++) {
                    mTimeStampKoma[i] = new TimeStampKoma(
                            this, intKomaW6, intKomaH6, i + 1,this,
                            String.valueOf(i + 1) + ": " + strKomaName[i]);
                    rlStampPanel.addView(mTimeStampKoma[i]);


                }
                RelativeLayout.LayoutParams lpkoma1 =
                        (RelativeLayout.LayoutParams)mTimeStampKoma[0].getLayoutParams();
                lpkoma1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lpkoma1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                RelativeLayout.LayoutParams lpkoma2 =
                        (RelativeLayout.LayoutParams)mTimeStampKoma[1].getLayoutParams();
                lpkoma2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                // The middle column is centered rather than offset. With three 326 px panels in
                // 1000 px, the 22 px left over splits into 11 px on each side of the middle panel.
                lpkoma2.addRule(RelativeLayout.CENTER_HORIZONTAL);
                RelativeLayout.LayoutParams lpkoma3 =
                        (RelativeLayout.LayoutParams)mTimeStampKoma[2].getLayoutParams();
                lpkoma3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lpkoma3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                RelativeLayout.LayoutParams lpkoma4 =
                        (RelativeLayout.LayoutParams)mTimeStampKoma[3].getLayoutParams();
                lpkoma4.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lpkoma4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                RelativeLayout.LayoutParams lpkoma5 =
                        (RelativeLayout.LayoutParams)mTimeStampKoma[4].getLayoutParams();
                lpkoma5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lpkoma5.addRule(RelativeLayout.CENTER_HORIZONTAL);
                RelativeLayout.LayoutParams lpkoma6 =
                        (RelativeLayout.LayoutParams)mTimeStampKoma[5].getLayoutParams();
                lpkoma6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lpkoma6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                //縦並び
                //２列、３行で並べる

                //Horizontal Value
                int intKomaW6 = (sotowakuW - intHworiyou) / 2 ;


                //Vertical Value
                int intKomaH6 = (sotowakuH - intStampHeight - intVworiyou - intVworiyou) / 3;
                // Two columns and three rows, e.g. width (1000 - 10) / 2 = 495 and height (1700 -
                // 20) / 3 = 560.
                logd("koma");
                logd(intKomaW6);
                logd(intKomaH6);


                for(int i = 0; i < mTimeStampKoma.length; i++) {
                    mTimeStampKoma[i] = new TimeStampKoma(
                            this, intKomaW6, intKomaH6, i + 1,this,
                            String.valueOf(i + 1) + ": " + strKomaName[i]);
                    rlStampPanel.addView(mTimeStampKoma[i]);
                }
                RelativeLayout.LayoutParams lpkoma1 =
                        (RelativeLayout.LayoutParams)mTimeStampKoma[0].getLayoutParams();
                lpkoma1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lpkoma1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                RelativeLayout.LayoutParams lpkoma2 =
                        (RelativeLayout.LayoutParams)mTimeStampKoma[1].getLayoutParams();
                lpkoma2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lpkoma2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                RelativeLayout.LayoutParams lpkoma3 =
                        (RelativeLayout.LayoutParams)mTimeStampKoma[2].getLayoutParams();
                // The middle row is centered vertically; the top and bottom rows are pinned to the
                // edges.
                lpkoma3.addRule(RelativeLayout.CENTER_VERTICAL);
                lpkoma3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                RelativeLayout.LayoutParams lpkoma4 =
                        (RelativeLayout.LayoutParams)mTimeStampKoma[3].getLayoutParams();
                lpkoma4.addRule(RelativeLayout.CENTER_VERTICAL);
                lpkoma4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                RelativeLayout.LayoutParams lpkoma5 =
                        (RelativeLayout.LayoutParams)mTimeStampKoma[4].getLayoutParams();
                lpkoma5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lpkoma5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                RelativeLayout.LayoutParams lpkoma6 =
                        (RelativeLayout.LayoutParams)mTimeStampKoma[5].getLayoutParams();
                lpkoma6.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                lpkoma6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
        }else if (intTaishouValue == 9 ) {


            //Vertical
            int intVworiyou = 0;
            // The 3 × 3 grid uses two gaps in each direction, with the same 10 px fallback.
            if (intVsukima > 0) {
                intVworiyou = intVsukima;
            } else {
                intVworiyou = 10;
            }


            //Horizontal
            int intHworiyou = 0;
            if (intHsukima > 0) {
                intHworiyou = intHsukima;
            } else {
                intHworiyou = 10;
            }


            //1\   2\  3\
            //4\   5\  6\
            //7\   8\  9\


            //Horizontal Value
            int intKomaW9 = (sotowakuW - intHworiyou - intHworiyou) / 3;

            //Vertical Value
            int intKomaH9 = (sotowakuH - intStampHeight - intVworiyou - intVworiyou) / 3;
            // With 1000 × 1700 available and 10 px gaps: width (1000 - 20) / 3 = 326, height (1700
            // - 20) / 3 = 560.
            logd("koma");
            logd(intKomaW9);
            logd(intKomaH9);
            for (int i = 0; i < mTimeStampKoma.length; i++) {
                mTimeStampKoma[i] = new TimeStampKoma(
                        this, intKomaW9, intKomaH9, i + 1, this,
                        String.valueOf(i + 1) + ": " + strKomaName[i]);
                rlStampPanel.addView(mTimeStampKoma[i]);

            }

            // Edge alignment for the outer rows and columns and centering for the middle ones
            // place the nine panels; stamp 5 is centered both ways.
            RelativeLayout.LayoutParams lpkoma1 =
                    (RelativeLayout.LayoutParams) mTimeStampKoma[0].getLayoutParams();
            lpkoma1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lpkoma1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            RelativeLayout.LayoutParams lpkoma2 =
                    (RelativeLayout.LayoutParams) mTimeStampKoma[1].getLayoutParams();
            lpkoma2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lpkoma2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            RelativeLayout.LayoutParams lpkoma3 =
                    (RelativeLayout.LayoutParams) mTimeStampKoma[2].getLayoutParams();
            lpkoma3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            lpkoma3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            RelativeLayout.LayoutParams lpkoma4 =
                    (RelativeLayout.LayoutParams) mTimeStampKoma[3].getLayoutParams();
            lpkoma4.addRule(RelativeLayout.CENTER_VERTICAL);
            lpkoma4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            RelativeLayout.LayoutParams lpkoma5 =
                    (RelativeLayout.LayoutParams) mTimeStampKoma[4].getLayoutParams();
            lpkoma5.addRule(RelativeLayout.CENTER_VERTICAL);
            lpkoma5.addRule(RelativeLayout.CENTER_HORIZONTAL);
            RelativeLayout.LayoutParams lpkoma6 =
                    (RelativeLayout.LayoutParams) mTimeStampKoma[5].getLayoutParams();
            lpkoma6.addRule(RelativeLayout.CENTER_VERTICAL);
            lpkoma6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            RelativeLayout.LayoutParams lpkoma7 =
                    (RelativeLayout.LayoutParams) mTimeStampKoma[6].getLayoutParams();
            lpkoma7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lpkoma7.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            RelativeLayout.LayoutParams lpkoma8 =
                    (RelativeLayout.LayoutParams) mTimeStampKoma[7].getLayoutParams();
            lpkoma8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lpkoma8.addRule(RelativeLayout.CENTER_HORIZONTAL);
            RelativeLayout.LayoutParams lpkoma9 =
                    (RelativeLayout.LayoutParams) mTimeStampKoma[8].getLayoutParams();
            lpkoma9.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lpkoma9.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        }

        logd("komakazu");
        logd(intStampValue);
        logd(mTimeStampKoma.length);

        //FontSize「名前」
        if (intIdNameFontSize > 0){
            // Font sizes are applied only when positive; zero or a negative value leaves each
            // panel's own default.
            for (int i = 0; i < mTimeStampKoma.length; i++) {
                mTimeStampKoma[i].setIdNameFontSize(
                        intIdNameFontSize
                );
            }
        }

        //CounterSize「カウンター」
        if (intCounterFontSize > 0) {
            // The counter text size follows the same rule, positive values only.
            for (int i = 0; i < mTimeStampKoma.length; i++) {
                mTimeStampKoma[i].setCounterFontSize(
                        intCounterFontSize
                );
            }
        }

        // Counts are filled in only after every panel exists, since gamenShokika indexes the whole
        // array.
        gamenShokika();

    }

    //画面の初期化処理
    private void gamenShokika(){

        //現在のスタンプ数をセット
        for (int i = 0; i < mTimeStampKoma.length; i++) {
            // Panel i shows the count for stamp number i + 1, taken from getCounterToday.
            mTimeStampKoma[i].setCounter(getCounterToday(i + 1));
        }

        // An empty counter title falls back to the default string resource; any other text
        // replaces it.
        if (!strCounterName.equals("")){
            tvStampInfo.setText(strCounterName);

        } else {
            tvStampInfo.setText(getText(R.string.defaultTimeStamp));
        }
    }

    //データを他アプリに共有
    private void shareData(String strBody, String strHeader) {
        // The share subject is the app name and the header joined by a colon; the body is sent as
        // plain text through a chooser.
        String apnam = this.getApplicationContext().getString(R.string.app_name);
        String msgsub = apnam + ":" + strHeader;
        ShareCompat.IntentBuilder.from(this)
                .setChooserTitle(apnam)
                .setSubject(msgsub)
                .setText(strBody)
                .setType("text/plain")
                .startChooser();
    }

    //設定の読み込み
    private void prefRefresh() {

        logd("Start Preferences Refresh");

        // Preferences are read fresh on every call, and a new editor is taken for any corrections.
        sPref = PreferenceManager.getDefaultSharedPreferences(this);
        sPedt = sPref.edit();

        //スタンプ表示数
        try {
            // Integer.valueOf throws on non-numeric text; the catch stores the default text, and
            // the field keeps its previous value for this pass.
            intStampValue = Integer.valueOf(sPref.getString("prefStampVolume", "1"));
        } catch (Exception e) {
            sPedt.putString("prefStampVolume", "1");
            sPedt.commit();
        }

        //ボタン間隔
        try {
            // The gap values are only parsed here; onWindowFocusChanged range-checks them against
            // the measured frame.
            intHsukima = Integer.valueOf(sPref.getString("prefHsukima", "10"));
        } catch (Exception e) {
            sPedt.putString("prefHsukima", "10");
            sPedt.commit();
        }
        try {
            intVsukima = Integer.valueOf(sPref.getString("prefVsukima", "10"));
        } catch (Exception e) {
            sPedt.putString("prefVsukima", "10");
            sPedt.commit();
        }

        //横の隙間
        try {
            // Side margin in pixels, checked against the frame width later.
            intLeftRightsukima = Integer.valueOf(sPref.getString("prefLeftRightsukima", "0"));
        } catch (Exception e) {
            sPedt.putString("prefLeftRightsukima", "0");
            sPedt.commit();
        }

        //フォントサイズ変更
        try {
            // Name font size; non-positive values are kept here and skipped when the panels are
            // built.
            intIdNameFontSize = Integer.valueOf(sPref.getString("prefIdNameFontSize","30"));
        }catch (Exception e) {
            sPedt.putString("prefIdNameFontSize", "30");
            sPedt.commit();
        }

        try {
            intCounterFontSize = Integer.valueOf(sPref.getString("prefCountFontSize","90"));
        } catch (Exception e) {
            sPedt.putString("prefCountFontSize", "90");
            sPedt.commit();
        }

        //タッチロック時間
        try {
            // An unparsable value is turned into -1, so it falls into the check below and is reset
            // like a negative one.
            longTouchLockInterval = Long.valueOf(sPref.getString("prefTouchLockInterval", "1000"));
        } catch (Exception e) {
            longTouchLockInterval = -1;
        }
        // Only negative values are reset to 1000 ms; zero passes and gives an immediate unlock.
        if (longTouchLockInterval < 0){
            longTouchLockInterval = 1000;
            sPedt.putString("prefTouchLockInterval", "1000");
            sPedt.commit();
        }

        //サウンド設定
        bolSoundOn = sPref.getBoolean("prefSoundOn",true);
        // Sound defaults to on. A custom sound is tried only when selection is also on; otherwise
        // DoTimeStamp plays the built-in sound.
        if(bolSoundOn) {
            bolSoundSelect = sPref.getBoolean("prefSoundSelect", false);
            if (bolSoundSelect) {
                String strUri = sPref.getString("prefSoundChoose", "");
                logd(strUri);
                // An empty URI turns sound off for this session only; the preference itself is not
                // changed.
                if (strUri.equals("")) {
                    bolSoundOn = false;
                } else {
                    Uri uriSound = Uri.parse(strUri);
                    try {
                        // MediaPlayer.create returns null when the source cannot be prepared. The
                        // setLooping call then throws, and the catch falls back to the built-in
                        // sound and clears prefSoundSelect. The previous player is released first.
                        if (mMediaPlayer != null) {
                            mMediaPlayer.release();
                        }
                        mMediaPlayer = MediaPlayer.create(this, uriSound);
                        mMediaPlayer.setLooping(false);
                    } catch (Exception ex) {
                        // With selection cleared, DoTimeStamp falls back to sg.play(0) instead of
                        // mMediaPlayer.
                        bolSoundSelect = false;
                        Toast.makeText(getApplicationContext(),
                                getApplicationContext().getResources().getText(R.string.ToastErrorSoundType),
                                Toast.LENGTH_LONG).show();
                        sPedt.putBoolean("prefSoundSelect", false);
                        sPedt.commit();
                    }

                }
            }
        }

        //バイブ設定
        bolVibrationOn = sPref.getBoolean("prefVibrationOn",false);

        try{
            // Vibration length in ms. Here zero is reset along with negative and unparsable
            // values, unlike the touch lock check above.
            longVibrationInterval = Long.valueOf(sPref.getString("prefVibrationInterval", "200"));
        } catch (Exception e){
            longVibrationInterval = -1;
        }
        if (longVibrationInterval <=0){
            longVibrationInterval = 200;
            sPedt.putString("prefVibrationInterval", "200");
            sPedt.commit();
        }

        //一日打ち切り制御フラグ
        bolDoNotReturnZero = sPref.getBoolean("prefDoNotReturnZero",false);

        //即時保存フラグ
        bolEverySaveToSd = sPref.getBoolean("prefEverySaveToSd",true);

        //コマに表示する内容
        strKomaName = new String[intStampMax];
        // Names are loaded for all nine slots whatever the panel count, defaulting to the name
        // resource plus the 1-based number.
        for (int i = 0;i<intStampMax;i++){
            strKomaName[i] = sPref.getString("prefKomaName" + (i+1),
                    getResources().getString(R.string.prefKomaNamedefo) + (i+1));
        }

        //カウンタータイトル 空白であれば表示しない
        strCounterName = sPref.getString("prefCounterName","");

        //csvファイル生成オブジェクト
        mDataOutput = new DataOutput(this.getApplicationContext());

        //横並び指定
        bolLandscapeMode = sPref.getBoolean("prefLandscapeMode",true);

        //横並び固定表示指定
        bolLandscapeOnly = sPref.getBoolean("prefLandscapeOnly",false);

        // A new DataOutput is also made on each refresh, so file export always uses the latest
        // instance.
        logd("End Preferences Refresh");
    }

    //スタンプカウンター数取得
    private String getCounterToday(int intStampNumber)  {


        //指定の番号のスタンプ数を帰す
        int intStanpQuantityToday = 0;

        // Two counting modes: all live rows for the stamp, or only those dated today.
        if (bolDoNotReturnZero) {

            //条件指定あり。　日付を問わず全件を数える

            //クエリ作成
            SQLiteStatement statement;

            // Counts rows for the stamp number that are not marked deleted (flgdel = 0).
            String strsq = "SELECT COUNT (_id) FROM timelog WHERE stamp = ? AND flgdel = 0";

            //クエリコンパイル
            statement = sqdb.compileStatement(strsq);

            //パラメータセット
            statement.bindString(1, String.valueOf(intStampNumber));

            //クエリ実行
            intStanpQuantityToday = (int) statement.simpleQueryForLong();

            //statementをクローズ
            statement.close();

        } else {
            //クエリの実行日付条件を作成
            Date date = new Date();

            // Today's year, month and day come from the default time zone as zero-padded text and
            // are bound as strings to the query.
            SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
            SimpleDateFormat sdfMonth = new SimpleDateFormat("MM");
            SimpleDateFormat sdfDay = new SimpleDateFormat("dd");

            String stryear = sdfYear.format(date);
            String strmonth = sdfMonth.format(date);
            String strday = sdfDay.format(date);

            //クエリ作成
            SQLiteStatement statement;

            // Same count as above, limited to rows whose nen, tsuki and hi match today.
            String strsq = "SELECT COUNT (_id) FROM timelog WHERE stamp = ? AND nen = ? AND tsuki = ? AND hi = ? AND flgdel = 0";

            //クエリコンパイル
            statement = sqdb.compileStatement(strsq);

            //パラメータセット
            statement.bindString(1, String.valueOf(intStampNumber));
            // Parameters 2 to 4 are today's year, month and day, in the order the placeholders
            // appear.
            statement.bindString(2, stryear);
            statement.bindString(3, strmonth);
            statement.bindString(4, strday);

            //クエリ実行
            intStanpQuantityToday = (int) statement.simpleQueryForLong();

            //statementをクローズ
            statement.close();

        }

        //スタンプカウンター数表示
        return String.valueOf(intStanpQuantityToday);

    }

    //スタンプ時の処理
    public void DoTimeStamp(int intStanpNumber){

        //ロック
        bolTouch = false;

        //日時取得
        Date date = new Date();

        //スタンプ番号
        intStampTimeStampID = intStanpNumber -1 ;

        //ロック処理
        mTimeStampKoma[intStampTimeStampID].setBackgroundColor(
                getResources().getColor(R.color.colorTimeStampTouch));

        //バイブ設定
        if (bolVibrationOn){
            // Vibrates for longVibrationInterval milliseconds, which prefRefresh keeps positive.
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(longVibrationInterval);
        }

        //サウンドプール設定状態
        if (bolSoundOn) { //サウンド
            // The built-in sound comes from sg; a chosen sound is rewound to the start first, so
            // quick repeated stamps restart it.
            if (!bolSoundSelect) {
                //初期値のsgサウンド
                sg.play(0);
            } else {
                //設定で選択されたサウンド
                mMediaPlayer.seekTo(0);
                mMediaPlayer.start();
            }
        }

        //スタンプした時間をText表示
        SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // One Date is formatted several ways, so every field of the row reflects the same instant.
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
        SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
        SimpleDateFormat sdfMonth = new SimpleDateFormat("MM");
        SimpleDateFormat sdfDay = new SimpleDateFormat("dd");
        SimpleDateFormat sdfHour = new SimpleDateFormat("HH");
        SimpleDateFormat sdfMinute = new SimpleDateFormat("mm");
        SimpleDateFormat sdfSecond = new SimpleDateFormat("ss");

        //スタンプ表示領域の書き換え
        if (intStampValue == 1){
            // A single panel shows only the time; otherwise the text reads "number: name
            // HH:mm:ss", e.g. "3: name 12:00:05".
            tvStampInfo.setText(sdfTime.format(date));
        }else{
            tvStampInfo.setText(
                    intStanpNumber + ": " +
                            strKomaName[intStampTimeStampID] +
                            " " + sdfTime.format(date));
        }

        //日付、時刻の取得・まとめ
        String stryear = sdfYear.format(date);
        String strmonth = sdfMonth.format(date);
        String strday = sdfDay.format(date);

        //テーブルにＩＤデータをプット
        cv = new ContentValues();  // 値を入れる準備

        //テーブルにデータをプット
        cv.put("stamp",intStanpNumber);  //　スタンプ番号
        // The full date and time is stored as text, alongside integer parts parsed from the same
        // Date, e.g. "07" becomes 7.
        cv.put("hizukejikoku", sdfDateTime.format(date));
        cv.put("nen",Integer.parseInt(stryear));
        cv.put("tsuki",Integer.parseInt(strmonth));
        cv.put("hi",Integer.parseInt(strday));
        cv.put("ji",Integer.parseInt(sdfHour.format(date)));
        cv.put("fun",Integer.parseInt(sdfMinute.format(date)));
        cv.put("byo",Integer.parseInt(sdfSecond.format(date)));
        // Rows start live; both counting queries include only rows where flgdel is 0.
        cv.put("flgdel",0);

        //Insert実行
        sqdb.insert("timelog",null,cv);

        //カウンター数更新
        mTimeStampKoma[intStampTimeStampID].setCounter(getCounterToday(intStanpNumber));

        // intStampTimeStampID is the 0-based index of the panel just stamped, which timerReleace
        // later restores.
        logd(intStampTimeStampID);

        //ロックを掛け、時間たったらロック解除
        TimerLock = new Timer();
        // TimerTask runs on the Timer's own thread. Posting to mHandler, created on the main
        // thread in onCreate, makes timerReleace run on the UI thread, where it may change the
        // panel.
        TimerLock.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        timerReleace();
                    }
                });
            }
        }, longTouchLockInterval);

        //ファイル出力
        logd(stryear+strmonth+strday);
        // With the setting on, today's data is exported to storage after every stamp.
        if (bolEverySaveToSd == true){
            mDataOutput.dataOutput(stryear,strmonth,strday, DataOutput.DataOutputType.SD);
        }

    }

    //長押し時の処理　ログの編集画面への移行
    public void DoStampLogEdit(int intStanpNumber){

        //ロック
        bolTouch = false;


        //データ編集画面へ移行する
        Intent intent = new Intent(this,DataEditActivity.class);
        // The stamp number is passed as text; the menu entry for editing passes an empty string
        // instead.
        intent.putExtra("strStamp",String.valueOf(intStanpNumber));

        // When counts don't reset daily, no date extras are sent and bolToday is false; otherwise
        // today's date is passed with bolToday true.
        if (bolDoNotReturnZero){
            //日付を指定せずに移行する

            //「今日」を表すboolをインテントで移行する
            intent.putExtra("bolToday",false);
        } else {

            //スタンプしたデータを編集画面に反映 日時取得
            Date date = new Date();

            //スタンプ領域のデータを編集画面に反映させる
            SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
            SimpleDateFormat sdfMonth = new SimpleDateFormat("MM");
            SimpleDateFormat sdfDay = new SimpleDateFormat("dd");

            //日付、時刻の取得・まとめ
            String stryear = sdfYear.format(date);
            String strmonth = sdfMonth.format(date);
            String strday = sdfDay.format(date);

            //インテントに値を詰める
            intent.putExtra("strNen", stryear);
            intent.putExtra("strTsuki", strmonth);
            intent.putExtra("strHi", strday);

            //今日のboolをインテントで移行する
            intent.putExtra("bolToday",true);
        }

        //ロックを掛け、時間たったらロック解除
        TimerLock = new Timer();
        // A long press locks touches for the same interval as a stamp, then timerReleace unlocks
        // them.
        TimerLock.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        timerReleace();
                    }
                });
            }
        }, longTouchLockInterval);

        startActivity(intent);
    }

    //ロック解除時の処理
    private void timerReleace(){
        //タイマー殺し
        if (TimerLock != null) {
            // Cancels the timer thread; a new Timer is created on each stamp or long press.
            TimerLock.cancel();
            TimerLock = null;
        }

        // Restores the normal color of the panel at intStampTimeStampID, which is 0 before any
        // stamp and is not changed by DoStampLogEdit.
        mTimeStampKoma[intStampTimeStampID].setBackgroundColor(
                getResources().getColor(R.color.colorTimeStampNormal));

        //ロック開放
        bolTouch = true;

    }

    //ロックのゲッター
    public boolean getbolTouch(){
        // Reports whether touches are currently accepted; it is false from a stamp or long press
        // until timerReleace runs.
        return bolTouch;

    }

    //メニューの表示
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    //メニュー応答
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Opens the edit screen with no stamp number and today's date.
        if (id == R.id.menu_dataedit) {

            //日時取得
            Date date = new Date();

            SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
            SimpleDateFormat sdfMonth = new SimpleDateFormat("MM");
            SimpleDateFormat sdfDay = new SimpleDateFormat("dd");

            //日付、時刻の取得・まとめ
            String stryear = sdfYear.format(date);
            String strmonth = sdfMonth.format(date);
            String strday = sdfDay.format(date);

            //スタンプ番号を空にして今日の年月日を渡してログ編集画面に遷移
            Intent intent = new Intent(this, DataEditActivity.class);

            intent.putExtra("strNen", stryear);
            intent.putExtra("strTsuki", strmonth);
            intent.putExtra("strHi", strday);
            intent.putExtra("strStamp", "");
            intent.putExtra("bolToday",true);
            startActivity(intent);


            return true;
        }else if (id == R.id.menu_datalist) {

            Intent intent = new Intent(this, CountListActivity.class);
            startActivity(intent);

            return true;
        }else if (id == R.id.menu_alldataoutput) {

            // Asks for confirmation before exporting everything; "No" only closes the dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.dialogTitleAllDataOutput));
            builder.setMessage(getResources().getString(R.string.dialogNaiyoAllDataOutput));
            builder.setPositiveButton(getResources().getString(R.string.strYes)
                    , new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //ＳＤ出力
                            alldataoutput();
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.strNo),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();

            return true;
        } else if (id == R.id.menu_dataclear) {

            //データクリアボタン処理

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Asks for confirmation before clearing; only "Yes" calls dataclear.
            builder.setTitle(getResources().getString(R.string.dialogTitleDataClear));
            builder.setMessage(getResources().getString(R.string.dialogNaiyoDataClear));
            builder.setPositiveButton(getResources().getString(R.string.strYes)
                    , new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            //データクリア
                            dataclear();
                        }
                    });
            builder.setNegativeButton(getResources().getString(R.string.strNo),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            builder.show();


            return true;
        }else if  (id == R.id.menu_shareall) {

            // Empty date parts request all data for sharing; the header is a string resource.
            String tblbody = mDataOutput.dataOutput(
                    "","","", DataOutput.DataOutputType.SHARE);
            shareData(tblbody, this.getString(R.string.shareNameAllData));

            return true;

        }else if  (id == R.id.menu_sharetoday) {

            //日時取得
            Date todday = new Date();

            //日付フォーマット
            SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy");
            SimpleDateFormat sdfMonth = new SimpleDateFormat("MM");
            SimpleDateFormat sdfDay = new SimpleDateFormat("dd");

            //日付、時刻の取得・まとめ
            String stryear = sdfYear.format(todday);
            String strmonth = sdfMonth.format(todday);
            String strday = sdfDay.format(todday);

            String tblbody = mDataOutput.dataOutput
                    (stryear,strmonth,strday, DataOutput.DataOutputType.SHARE);
            // The share header is today's date joined with hyphens in year-month-day order.
            String strShareDay = stryear + "-" + strmonth + "-" + strday;
            shareData(tblbody, strShareDay);

            return true;

        }else if (id == R.id.menu_setting) {


            Intent intent = new Intent(this, SettingActivity.class);
            startActivityForResult(intent,2);
            // This activity closes right after starting the settings screen, so it does not stay
            // on the back stack.
            finish();

            return true;
        } else if (id == R.id.menu_AboutApp) {

            //アプリ情報のページの表示
            Intent intent = new Intent(this, AboutAppActivity.class);
            startActivity(intent);

            return true;

        }

        return super.onOptionsItemSelected(item);
    }

    //ＳＤカードへ全件出力
    private void alldataoutput(){

        //出力
        mDataOutput.dataOutput("","","", DataOutput.DataOutputType.SD);

        //「全データ出力しました」
        Toast.makeText(getApplicationContext(),
                this.getApplicationContext().getResources().getText(R.string.ToastAllDataOutput),
                Toast.LENGTH_LONG).show();
    }

    //データクリア
    private void dataclear(){

        // Deletes every timelog row (no where clause) and then vacuums to shrink the database
        // file. Any exception is printed and ignored, and the screen is refreshed either way.
        try{

            //ＤＢのデータログをクリアする
            sqdb.delete("timelog",null,null);

            //Vacuum
            sqdb.execSQL("vacuum");


        }catch(Exception e){

            e.printStackTrace();

        }

        //画面の初期化
        gamenShokika();

        //「データクリアしました」
        Toast.makeText(getApplicationContext(),
                this.getApplicationContext().getResources().getText(R.string.ToastDataClearDone),
                Toast.LENGTH_LONG)
                .show();

    }//_dataclear

    @Override
    public void onDestroy(){

        // The database is closed before its helper, and the custom sound player is released if one
        // was created.
        super.onDestroy();

        //データベースのクローズ
        if (sqdb != null) {
            sqdb.close();
            logd("sqdb close");
        }

        if (dh != null) {
            dh.close();
            logd("dh close");
        }

        if (mMediaPlayer != null) {
            mMediaPlayer.release();
        }
    }

    /*****************************************************************
     * ログ出力(String)
     *****************************************************************/
    private void logd(String message) {
        // Writes only when DEBUG is true.
        if (DEBUG) {
            Log.d(TAG, message);
        }
    }

    /*****************************************************************
     * ログ出力(int)
     *****************************************************************/
    private void logd(int intMessage) {
        // Same as the String overload, with the number converted to text.
        if (DEBUG) {
            Log.d(TAG, String.valueOf(intMessage));
        }
    }

}
