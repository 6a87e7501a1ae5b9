/*
 * Lists individual time-log rows for the day and stamp passed by the caller, and lets the user
 * change their flgdel state with confirmation dialogs. onCreate reads the intent extras, picks one
 * of three queries and builds TimeLogItems numbered from the newest, with a system row added at
 * the end. Long-pressing a normal row toggles flgdel between 0 and 1, and a flgdel-2 row is
 * returned to 0. Long-pressing the system row sets every matching flgdel-0 row to 2. After each
 * database change, when the prefEverySaveToSd preference is on, DataOutput rewrites the per-day
 * output for each affected date. The in-memory list is updated in step and redrawn with
 * notifyDataSetChanged.
 */
package com.valnoto.android.timestampr;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valnoto.android.timestampr.common.DBHelper;

import java.util.ArrayList;

public class DataEditActivity extends AppCompatActivity {
    // タイムログ表示・編集画面
    private static final String TAG = "TimeStampR DataEdit:";
    private static final boolean DEBUG = false;
    ListView lvTimeLog;
    TimeLogItemAdapter adapter;

    private int intStampMax = 9;
    private String[] strKomaName; //各コマ名をとりあえずすべて配列に詰め込んでおいて、あとでリストを作る時にidと照合してコマ名表示させる
    private boolean bolEverySaveToSd;
    private ArrayList<TimeLogItem> aryTLI;

    private boolean bolToday;
    private String strStamp, strNen, strTsuki, strHi; //この画面を出す元になったデータこのあたりをもとにDBのデータからタイムログリストを表示する
    private TimeLogItem flgchangeTLI; //リストビューで長押しされた行のデータ⇒編集対象データがセットされる

    private void logd(int intIn){
        if(DEBUG){
            Log.d(TAG, TAG + String.valueOf(intIn));
        }
    }

    private void logd(String strIn){
        if(DEBUG){
            Log.d(TAG,TAG + strIn);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_edit);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        strKomaName = new String[intStampMax];
        for(int i=0; i<intStampMax; i++){
            strKomaName[i]=sp.getString("prefKomaName"+(i+1), getResources().getString(R.string.prefKomaNamedefo)+(i+1));
        }
        // The default is true, so the per-day output is written unless the user turns it off.
        bolEverySaveToSd = sp.getBoolean("prefEverySaveToSd", true);
        //呼び出し元から渡されたデータを受け取る
        Intent intent = getIntent();
        strNen = intent.getStringExtra("strNen");
        strTsuki = intent.getStringExtra("strTsuki");
        strHi = intent.getStringExtra("strHi");
        strStamp = intent.getStringExtra("strStamp");
        // A missing extra gives false, which selects the query that filters by stamp only.
        bolToday = intent.getBooleanExtra("bolToday", false);
        logd(strStamp);
        lvTimeLog = findViewById(R.id.lvTimeLog);

        //strNen等のデータに対応したタイムログデータを取り出して、リストに表示する
        DBHelper dbhelper = new DBHelper(this);
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        Cursor c;
        // Three cases are possible: the whole day when bolToday is set and strStamp is empty, one
        // stamp on one day, or one stamp across all dates. dbReturnZero repeats the same choice so
        // its update matches the rows shown here.
        if(bolToday) {
            if (strStamp.equals("")) {
                c = db.rawQuery("SELECT _id, stamp, hizukejikoku, nen, tsuki, hi, flgdel FROM timelog WHERE nen = ? AND tsuki = ? AND hi = ? ORDER BY _id DESC", new String[]{strNen, strTsuki, strHi});
            } else {
                c = db.rawQuery("SELECT _id, stamp, hizukejikoku, nen, tsuki, hi, flgdel FROM timelog WHERE nen = ? AND tsuki = ? AND hi = ? AND stamp = ? ORDER BY _id DESC", new String[]{strNen, strTsuki, strHi, strStamp});
            }
        } else {
            //bolTodayがfalseの場合は、stampだけでデータ抽出する
            c = db.rawQuery("SELECT _id, stamp, hizukejikoku, nen, tsuki, hi, flgdel FROM timelog WHERE stamp = ? ORDER BY _id DESC", new String[]{strStamp});
        }
        // The count is taken before iterating so rows can be numbered downward.
        int rowcnt = c.getCount();
        if(rowcnt > 0){
            aryTLI = new ArrayList<TimeLogItem>();
            int rtnrowcnt = rowcnt;
            try{
                int datastamp=0;
                while(c.moveToNext()){
                    logd(c.getInt(c.getColumnIndex("_id")));
                    TimeLogItem tli = new TimeLogItem();
                    tli.setId(c.getInt(c.getColumnIndex("_id")));
                    datastamp=c.getInt(c.getColumnIndex("stamp"));
                    // Stamp must be in 1..9 to index strKomaName. For example, stamp 4 shows "4: "
                    // followed by the fourth name.
                    tli.setStrStampKomaName(String.valueOf(datastamp) + ": " + strKomaName[datastamp-1]);
                    tli.setStamp(datastamp);
                    tli.setHizukejikoku(c.getString(c.getColumnIndex("hizukejikoku")));
                    tli.setNen(c.getInt(c.getColumnIndex("nen")));
                    tli.setTsuki(c.getInt(c.getColumnIndex("tsuki")));
                    tli.setHi(c.getInt(c.getColumnIndex("hi")));
                    tli.setFlgdel(c.getInt(c.getColumnIndex("flgdel")));
                    tli.setSysrowtype(0); //通常のデータ行
                    // Rows arrive in descending _id order and rtnrowcnt counts down from the row
                    // count. With 3 rows the list shows 3, 2, 1, and the system row added
                    // afterwards gets 0.
                    tli.setRowno(rtnrowcnt);
                    rtnrowcnt--;
                    aryTLI.add(tli);
                }
            }finally{
                c.close();
            }
            //末尾にゼロ戻し用のシステム行を追加
            TimeLogItem tliSys = new TimeLogItem();
            tliSys.setId(0);
            tliSys.setStrStampKomaName(getString(R.string.return0stamp));
            tliSys.setSysrowtype(1);
            tliSys.setRowno(rtnrowcnt);
            aryTLI.add(tliSys);
            adapter = new TimeLogItemAdapter(getApplicationContext(), 0, aryTLI);
            lvTimeLog.setAdapter(adapter);
        }else{
            // With no matching rows, no adapter and no system row are created, so the list stays
            // empty and nothing can be long-pressed.
            c.close();
        }
        db.close();
        lvTimeLog.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The pressed item is kept in a field because the dialog button callbacks run
                // later and read it from there.
                flgchangeTLI = (TimeLogItem) parent.getItemAtPosition(position);
                if(flgchangeTLI.getSysrowtype()==1) {
                    //システム行を長押しした場合は、ステータスをゼロに戻す
                    lvReturnZero();
                }else{
                    //通常行では、flgdelをトグルする
                    lvFlgDelchange();
                }
                return true;
            }
        });
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    /**
     * Asks for confirmation. Only a Yes answer changes the database and redraws the list. No does
     * nothing.
     */
    private void lvReturnZero(){
        AlertDialog.Builder adbReturnZero = new AlertDialog.Builder(DataEditActivity.this);
        adbReturnZero.setTitle(getResources().getString(R.string.dialogTitleReturnZero));
        adbReturnZero.setMessage(getResources().getString(R.string.dialogNaiyoReturnZero));
        adbReturnZero.setPositiveButton(getResources().getString(R.string.strYes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dbReturnZero();
                // dbReturnZero has already changed the flags of the items in aryTLI, so this
                // redraw shows the new colours.
                adapter.notifyDataSetChanged();
            }
        });
        adbReturnZero.setNegativeButton(getResources().getString(R.string.strNo), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // nop
            }
        });
        adbReturnZero.show();
    }
    /**
     * The dialog text depends on the current flag. Flag 2 offers a return to counting, while 0 and
     * 1 offer a delete toggle.
     */
    private void lvFlgDelchange(){
        //flgdelのトグル処理と、CSVファイル・DBの変更処理
        AlertDialog.Builder adbflgchange = new AlertDialog.Builder(DataEditActivity.this);
        if(flgchangeTLI.getFlgdel()==2){
            adbflgchange.setTitle(getResources().getString(R.string.dialogTitleReturnCountable));
            adbflgchange.setMessage(getResources().getString(R.string.dialogNaiyoReturnCountable));
        }else {
            adbflgchange.setTitle(getResources().getString(R.string.dialogTitledelflgchange));
            adbflgchange.setMessage(getResources().getString(R.string.dialogNaiyodelflgchange));
        }
        adbflgchange.setPositiveButton(getResources().getString(R.string.strYes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // The Yes handler maps flag 0 to 1, and flag 1 or 2 to 0. The list item is changed
                // first, then the database row is updated and the output is rewritten.
                if(flgchangeTLI.getFlgdel()==0) {
                    //flgdel⇒1: DBを更新・出力、リストを更新
                    flgchangeTLI.setFlgdel(1);
                    dbFlgDelChange(1);
                }else{
                    //flgdel⇒0: DBを更新・出力、リストを更新
                    flgchangeTLI.setFlgdel(0);
                    dbFlgDelChange(0);
                }
                adapter.notifyDataSetChanged();
            }
        });
        adbflgchange.setNegativeButton(getResources().getString(R.string.strNo), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                // nop
            }
        });
        adbflgchange.show();
    }

    /**
     * Updates only the row whose _id matches the pressed item. It then rewrites that item's day
     * when automatic saving is enabled.
     */
    private void dbFlgDelChange(int flgdel){
        DBHelper dbhelper = new DBHelper(this);
        SQLiteDatabase db = dbhelper.getWritableDatabase();

        //ダイアログがyesと判定されたタイミングで動くはずなので、flgdeは0もしくは1のはず
        ContentValues values = new ContentValues();
        values.put("flgdel", Integer.valueOf(flgdel));
        String where = "_id = ?";
        String[] whereArgs = {String.valueOf(flgchangeTLI.getId())};
        try{
            db.update("timelog", values, where, whereArgs);
        }finally{
            // Both the database and the helper are closed in finally, so they are released even if
            // the update throws.
            db.close();
            dbhelper.close();
        }
        if(bolEverySaveToSd){
            DataOutput dataout = new DataOutput(getApplicationContext());
            // Date parts are zero-padded. For example, month 3 gives "03" and year 2024 gives
            // "2024".
            dataout.dataOutput(String.format("%04d", flgchangeTLI.getNen()),
                               String.format("%02d", flgchangeTLI.getTsuki()),
                               String.format("%02d", flgchangeTLI.getHi()),
                               DataOutput.DataOutputType.SD);
        }
    }
    /**
     * Only rows that are still flgdel 0 become 2, and rows flagged 1 are left alone. The same
     * three filters as in onCreate decide the scope.
     */
    private void dbReturnZero(){
        DBHelper dbhelper = new DBHelper(this);
        SQLiteDatabase db = dbhelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        //対象データのflgdelを2(カウント対象外)にする
        values.put("flgdel", Integer.valueOf(2));
        //bolTodayとstrStampを判定して、where文を作る
        Cursor c;
        String where="";
        String[] whereArgs = null;
        ArrayList<Integer[]> readd = new ArrayList<Integer[]>(); //rowからデータ出力対象の年・月・日だけ抜き取っておく
        if(bolToday) {
            if (strStamp.equals("")) {
                //日付指定で
                where = "nen = ? AND tsuki = ? AND hi = ? AND flgdel = 0";
                whereArgs = new String[]{strNen, strTsuki, strHi};
            } else {
                //日付とスタンプ指定で
                where = "nen = ? AND tsuki = ? AND hi = ? AND stamp = ? AND flgdel = 0";
                whereArgs = new String[]{strNen, strTsuki, strHi, strStamp};
            }
        }else{
            //リストで全期間指定で
            where = "stamp = ? AND flgdel = 0";
            whereArgs = new String[]{strStamp};
            // The affected dates must be collected before the update. Afterwards no rows would
            // still match flgdel = 0, and the dates to rewrite would be lost.
            c = db.rawQuery("SELECT nen, tsuki, hi FROM timelog " +
                            "WHERE stamp = ? AND flgdel = 0 GROUP BY nen, tsuki, hi", new String[]{strStamp});
            try{
                //当該stampの対象データがある日付を集める
                while(c.moveToNext()){
                    logd(c.getInt(c.getColumnIndex("nen")));
                    logd(c.getInt(c.getColumnIndex("tsuki")));
                    logd(c.getInt(c.getColumnIndex("hi")));
                    readd.add(new Integer[]{c.getInt(c.getColumnIndex("nen")), c.getInt(c.getColumnIndex("tsuki")), c.getInt(c.getColumnIndex("hi"))});
                }
            }finally{
                c.close();
            }
        }
        try{
            // The update runs with where and whereArgs chosen above. In the all-dates case it
            // covers every day collected in readd.
            db.update("timelog",values,where,whereArgs);
        }finally{
            db.close();
            dbhelper.close();
        }
        //ここでARRAYLISTを動かして表示用アイテムのフラグを変更（再利用するので色味切り替え）
        for(TimeLogItem tli : aryTLI){
            // This mirrors the SQL condition. Items with flag 0 become 2, items already at 2 stay
            // 2, and deleted items (1) and the system row are skipped.
            if(tli.getSysrowtype()==0 && tli.getFlgdel()!=1) {
                tli.setFlgdel(2);
            }
        }
        if(bolEverySaveToSd){
            DataOutput dataout = new DataOutput(getApplicationContext());
            //bolTodayによって動作を変える
            if(bolToday){
                //日付指定のとき
                dataout.dataOutput(String.format("%04d", Integer.valueOf(strNen)), String.format("%02d", Integer.valueOf(strTsuki)),  String.format("%02d", Integer.valueOf(strHi)), DataOutput.DataOutputType.SD);
            }else{
                //親が日付指定以外でデータ抽出していたとき(更新も全期間更新とする)
                logd("not boltoday data output");
                //ここまで集めたarraylistを使って、日別ファイル出力ルーチンを繰り返す
                for(Integer[] idyyyymmmd : readd) {
                    dataout.dataOutput(String.format("%04d", idyyyymmmd[0]), String.format("%02d", idyyyymmmd[1]), String.format("%02d", idyyyymmmd[2]), DataOutput.DataOutputType.SD);
                }
            }
        }

    }

    /**
     * Holds one list row. It is either a timelog record (sysrowtype 0) or the trailing system row
     * (sysrowtype 1), which only has its label, id and row number set.
     */
    public class TimeLogItem{
        private int id;
        private int stamp;
        private String strStampKomaName;
        private String hizukejikoku;
        private int nen;
        private int tsuki;
        private int hi;
        private int flgdel;
        private int sysrowtype;
        private int rowno; //このリストでいう行番号

        public int getRowno() {
            return rowno;
        }

        public void setRowno(int rowno) {
            this.rowno = rowno;
        }

        public int getSysrowtype() {
            return sysrowtype;
        }

        public void setSysrowtype(int sysrowtype) {
            this.sysrowtype = sysrowtype;
        }

        public String getStrStampKomaName() {
            return strStampKomaName;
        }

        public void setStrStampKomaName(String strStampKomaName) {
            this.strStampKomaName = strStampKomaName;
        }

        public int getNen() {
            return nen;
        }

        public void setNen(int nen) {
            this.nen = nen;
        }

        public int getTsuki() {
            return tsuki;
        }

        public void setTsuki(int tsuki) {
            this.tsuki = tsuki;
        }

        public int getHi() {
            return hi;
        }

        public void setHi(int hi) {
            this.hi = hi;
        }

        public int getFlgdel() {
            return flgdel;
        }

        public void setFlgdel(int flgdel) {
            this.flgdel = flgdel;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getStamp() {
            return stamp;
        }

        public void setStamp(int stamp) {
            this.stamp = stamp;
        }

        public String getHizukejikoku() {
            return hizukejikoku;
        }

        public void setHizukejikoku(String hizukejikoku) {
            this.hizukejikoku = hizukejikoku;
        }
    }

    /**
     * Binds TimeLogItems to the editdatarow layout. The background colour shows each row's state.
     */
    public class TimeLogItemAdapter extends ArrayAdapter<TimeLogItem> {

        private LayoutInflater layoutInflater;

        public TimeLogItemAdapter(Context context, int textViewResourceId, ArrayList<TimeLogItem> objects) {
            super(context, textViewResourceId, objects);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null) {
                view = layoutInflater.inflate(R.layout.editdatarow, parent, false);
            }
            TimeLogItem forHyoujiTli = getItem(position);
            int intbackgroundselect = R.drawable.edit_data_row_background_flgdeloff;
            // The checks run in order: flag 1, then flag 2, then the system row, with the default
            // background otherwise. The system row keeps flag 0, so it reaches its own branch.
            if(forHyoujiTli.getFlgdel()==1){
                //flgdel=1: 削除扱い
                intbackgroundselect = R.drawable.edit_data_row_background_flgdelon;
            }else if(forHyoujiTli.getFlgdel()==2){
                //flgdel=2: カウント対象外
                intbackgroundselect = R.drawable.edit_data_row_background_flgnocount;
            }else if(forHyoujiTli.getSysrowtype()==1){
                //システム行
                intbackgroundselect = R.drawable.edit_data_row_background_flgsystem;
            }

            view.setBackgroundDrawable(getContext().getResources().getDrawable(intbackgroundselect));
            TextView tv_wk;
            //id項目の表示
            tv_wk = view.findViewById(R.id.tvId);
            // Shows the row number followed by the database id. For example, row 3 with _id 17
            // shows "3(17)", and the system row shows "0(0)".
            tv_wk.setText(String.valueOf(forHyoujiTli.getRowno()) + "(" + String.valueOf(forHyoujiTli.getId()) + ")");
            //コマの表示
            tv_wk = view.findViewById(R.id.tvStamp);
            tv_wk.setText(String.valueOf(forHyoujiTli.getStrStampKomaName()));

            //時刻項目の表示
            tv_wk = view.findViewById(R.id.tvHizukejikoku);
            tv_wk.setText(forHyoujiTli.getHizukejikoku());
            return view;
        }


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The action-bar up arrow closes this screen, and CountListActivity refreshes itself when
        // it regains focus.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
