/*
 * Shows a list of how many live time-log entries exist for each day and stamp, and opens the
 * detailed log for a row when it is long-pressed. onCreate loads the nine stamp names from
 * preferences and finds the list view. onWindowFocusChanged then runs a grouped query over the
 * timelog table, builds one CountListItem per day and stamp, and binds them through
 * CountListItemAdapter. A long press passes that row's stamp and date to DataEditActivity as
 * string extras. Each time focus comes back after that screen closes, the list is queried again,
 * so the counts reflect any edits made there.
 */
package com.valnoto.android.timestampr;

import android.content.Context;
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

public class CountListActivity extends AppCompatActivity {
    private static final String TAG = "TimeStampR CountList:";
    private static final boolean DEBUG = false;
    /**
     * Both logd overloads do nothing while DEBUG is false, so the calls cost only their argument
     * evaluation.
     */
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
    ListView lvCountList;
    CountListItemAdapter adapter;
    /**
     * This is the number of stamp names loaded. Stamp values 1..9 map to array indices 0..8.
     */
    private int intStampMax = 9;
    private String[] strKomaName;

    /**
     * The adapter and the long-press listener are replaced on every focus change, not only on
     * first display. The list therefore always shows the current database state, at the cost of a
     * query each time.
     */
    @Override
    public void onWindowFocusChanged(boolean bolHasFocus){
        super.onWindowFocusChanged(bolHasFocus);
        //タイムログの画面が閉じられるたびにここが動く onWindowFocusChangedは、他にもステータスバーをおろしたときにも動く
        DBHelper dbhelper = new DBHelper(this);
        SQLiteDatabase db = dbhelper.getReadableDatabase();
        // Only rows with flgdel 0 are counted. hizuke is the first 10 characters of hizukejikoku.
        // For example, three stamp-2 rows sharing those 10 characters give one result row with
        // kensu 3. Rows are ordered by hizuke descending as text, then by stamp.
        Cursor c = db.rawQuery("SELECT COUNT(_id) AS kensu, substr(hizukejikoku, 1, 10) AS hizuke, stamp, nen, tsuki, hi FROM timelog WHERE flgdel = ? " +
                               "GROUP BY hizuke, stamp, nen, tsuki, hi ORDER BY hizuke DESC, stamp", new String[]{"0"});
        ArrayList<CountListItem> arr = new ArrayList<CountListItem>();
        try{
            int datastamp = 0;
            logd(c.getCount());
            while(c.moveToNext()){
                CountListItem cli = new CountListItem();
                cli.setHizuke(c.getString(c.getColumnIndex("hizuke")));
                datastamp=c.getInt(c.getColumnIndex("stamp"));
                // This relies on stamp being in 1..9. For example, stamp 2 gives "2: " followed by
                // strKomaName[1].
                cli.setStrStampKomaName(String.valueOf(datastamp) + ": " + strKomaName[datastamp-1]);
                cli.setStamp(datastamp);
                cli.setNen(c.getInt(c.getColumnIndex("nen")));
                cli.setTsuki(c.getInt(c.getColumnIndex("tsuki")));
                cli.setHi(c.getInt(c.getColumnIndex("hi")));
                cli.setKensu(c.getInt(c.getColumnIndex("kensu")));
                arr.add(cli);
                logd(cli.getHizuke());
            }
        }finally{
            // The cursor is closed in finally so it is released even if reading a column throws.
            // The database is closed only after that.
            c.close();
        }
        db.close();
        logd(arr.size());
        // The application context is used for inflation. An empty result simply gives an empty
        // list.
        adapter = new CountListItemAdapter(getApplicationContext(), 0, arr);
        lvCountList.setAdapter(adapter);
        lvCountList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the CountListItem built above, so it carries the day and stamp of
                // the pressed row.
                //ここでデータ編集モードに移行
                callDataEditActivity((CountListItem) parent.getItemAtPosition(position));
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_count_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        lvCountList = findViewById(R.id.lvCountList);
        //コマ名をとっとく
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // The keys are prefKomaName1 to prefKomaName9. A missing key falls back to the default
        // name resource with the number appended, for example default+"3" for stamp 3. This must
        // finish before onWindowFocusChanged reads strKomaName.
        strKomaName = new String[intStampMax];
        for(int i=0; i<intStampMax; i++){
            strKomaName[i]=sp.getString("prefKomaName"+(i+1), getResources().getString(R.string.prefKomaNamedefo)+(i+1));
        }
    }

    /**
     * Every value is sent as a string because DataEditActivity reads them with getStringExtra.
     * bolToday true makes it filter by year, month, day and stamp rather than by stamp alone.
     */
    private void callDataEditActivity(CountListItem cliData){
        //データ編集アクティビティを呼び出す
        Intent intent = new Intent(this, DataEditActivity.class);
        //cliからデータを取り出して、インテントに
        intent.putExtra("strStamp",String.valueOf(cliData.getStamp()));
        intent.putExtra("strNen",String.valueOf(cliData.getNen()));
        intent.putExtra("strTsuki",String.valueOf(cliData.getTsuki()));
        intent.putExtra("strHi",String.valueOf(cliData.getHi()));
        intent.putExtra("bolToday", true);
        startActivity(intent);
    }
    /**
     * Holds one grouped result row: the day text, its numeric parts, the stamp with its display
     * label, and kensu, the number of rows in the group.
     */
    public class CountListItem{
        private String hizuke;
        private int nen;
        private int tsuki;
        private int hi;
        private int stamp;
        private String strStampKomaName;
        private int kensu;

        public String getStrStampKomaName() {
            return strStampKomaName;
        }

        public void setStrStampKomaName(String strStampKomaName) {
            this.strStampKomaName = strStampKomaName;
        }

        public int getStamp() {
            return stamp;
        }

        public void setStamp(int stamp) {
            this.stamp = stamp;
        }

        public int getKensu() {
            return kensu;
        }

        public void setKensu(int kensu) {
            this.kensu = kensu;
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

        public String getHizuke() {
            return hizuke;
        }

        public void setHizuke(String hizuke) {
            this.hizuke = hizuke;
        }
    }

    /**
     * Binds CountListItem rows to the countlistrow layout, showing the day, the stamp label and
     * the count.
     */
    public class CountListItemAdapter extends ArrayAdapter<CountListItem> {

        private LayoutInflater layoutInflater;

        public CountListItemAdapter(Context context, int textViewResourceId, ArrayList<CountListItem> objects) {
            super(context, textViewResourceId, objects);
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            // A recycled row view is reused and only inflated when none is supplied. Every field
            // below is therefore set on each call so no stale text remains.
            if (convertView == null) {
                view = layoutInflater.inflate(R.layout.countlistrow, parent, false);
            }
            CountListItem forHyoujiCLI = getItem(position);
            //逆に言うと、flgdel=0の分しか存在しないということだけど
            int intbackgroundselect = R.drawable.edit_data_row_background_flgdeloff;

            // The background is set unconditionally so that a recycled view never keeps another
            // drawable.
            view.setBackgroundDrawable(getContext().getResources().getDrawable(intbackgroundselect));
            TextView tv_wk;
            //日付の表示
            tv_wk = view.findViewById(R.id.tvHizuke);
            tv_wk.setText(forHyoujiCLI.getHizuke());
            //コマの表示
            tv_wk = view.findViewById(R.id.tvStampList);
            tv_wk.setText(String.valueOf(forHyoujiCLI.getStrStampKomaName()));
            tv_wk = view.findViewById(R.id.tvKensu);
            tv_wk.setText(String.valueOf(forHyoujiCLI.getKensu()));

            return view;
        }


    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow closes this screen and returns to the caller. Other items go to
        // the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
