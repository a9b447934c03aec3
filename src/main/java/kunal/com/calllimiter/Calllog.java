/*
 * Shows the device call log as a checkable list and saves the checked numbers to the app's
 * database. onCreate builds the views and an adapter over the items list, then getCallLog fills
 * that list from the CallLog provider, newest first, and notifies the adapter. Each row's checkbox
 * writes its state back into the matching Data through the row position stored in the checkbox
 * tag. The add button later reads those flags, writes each checked number through Database_class
 * and closes the screen, while cancel, the toolbar home button and back only close it.
 */
package kunal.com.calllimiter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Calllog extends AppCompatActivity {

    Cursor managedCursor;
    ListView lv;
    Button add;
    /**
     * Backing list shared by reference with listAdapter; getCallLog appends to it and the add
     * handler reads the checked flags from it.
     */
    List<Data> items;
    List<Data_Ph> ret;
    adapter listAdapter;
    /**
     * Formatted date of the row getCallLog is reading, overwritten for every cursor row.
     */
    String curr;
    Toolbar toolbar;
    Context xt;

    /**
     * Formats call timestamps as a two-digit day, an abbreviated month name and a four-digit year.
     */
    SimpleDateFormat best = new SimpleDateFormat("dd MMM yyyy");
    /**
     * Icon per call direction, indexed by Data.img: 0 outgoing, 1 incoming, 2 missed.
     */
    int[] images = {R.mipmap.outgoing_call, R.mipmap.incoming_call, R.mipmap.missed_call};

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so Calligraphy can apply the font configured in onCreate to
        // inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets eurof.ttf as the default font, while the fontPath attribute lets a view name its
        // own font.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("eurof.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        setContentView(R.layout.calllog);

        xt = this;
        lv=(ListView) findViewById(R.id.listView1);

        add = (Button) findViewById(R.id.button2);
        Button cancel = (Button) findViewById(R.id.button1);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The list and adapter must exist before getCallLog runs, since it appends to items and
        // calls notifyDataSetChanged on listAdapter.
        items = new ArrayList<Data>();
        ret = new ArrayList<Data_Ph>();
        listAdapter = new Calllog.adapter(this, items);
        lv.setAdapter(listAdapter);
        lv.setFastScrollEnabled(true);
        lv.setFastScrollAlwaysVisible(true);

        // Runs synchronously, so the whole call log is read before onCreate returns.
        getCallLog();

        lv.setOnItemClickListener(new ListView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only reports the tap; getItemId returns 0 for every row, so id shows 0 here.
                Toast.makeText(getApplicationContext(), "position = " + position + " id = " + id, Toast.LENGTH_LONG).show();
            }

        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is shown and dismissed within this same click handler, which then
                // finishes the activity.
                ProgressDialog prog = ProgressDialog.show(xt, null, "Fetching call logs...", true, false);

                for(int i=0;i<items.size();i++) {
                    if (items.get(i).isChecked()) {
                        Log.d("Morgan", "Checked item name is " + items.get(i).getName() + " phone number is " + items.get(i).getPhone_number());

                        // A new Database_class is opened and closed for each checked row.
                        Database_class entry = new Database_class(xt);
                        entry.open();
                        // Rows without a cached name were built with the national number as their
                        // name, so name equal to number means no contact name and the entry stores
                        // null; e.g. name "5551234" with number "5551234" gives
                        // createEntry(number, null).
                        if (items.get(i).getName().equalsIgnoreCase(items.get(i).getPhone_number()))
                            entry.createEntry(items.get(i).getPhone_number(), null);
                        else
                            entry.createEntry(items.get(i).getPhone_number(), items.get(i).getName());
                        entry.close();
                        Log.d("LOOP", "value entered in databse is " + items.get(i).getPhone_number() +" and name is "+items.get(i).getName());

                    }
                }

                prog.dismiss();
                finish();
            }
        });





    }

    private void getCallLog() {

        // Queries every column of every call log row, newest first; the column indexes below are
        // looked up once and reused for each row.
        managedCursor = getContentResolver().query( CallLog.Calls.CONTENT_URI,
                null, null, null,CallLog.Calls.DATE + " DESC");
        int number = managedCursor.getColumnIndex( CallLog.Calls.NUMBER );
        int nam = managedCursor.getColumnIndex( CallLog.Calls.CACHED_NAME);
        int type = managedCursor.getColumnIndex( CallLog.Calls.TYPE );
        int date = managedCursor.getColumnIndex( CallLog.Calls.DATE);
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber phoneNumber = null;
        TelephonyManager telephony = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The network country code, upper-cased at the parse call, is the default region for
        // numbers written without a leading plus.
        String country = telephony.getNetworkCountryIso();

        managedCursor.moveToFirst();
        while ( !managedCursor.isAfterLast() ) {

            String phNumber = managedCursor.getString( number );
            String name=managedCursor.getString(nam);
            String callType = managedCursor.getString( type );
            String callDate = managedCursor.getString( date );
            // The DATE column holds milliseconds since the epoch, which Date takes directly.
            Date callDayTime = new Date(Long.valueOf(callDate));
            curr = best.format(callDayTime);
            int dircode = Integer.parseInt( callType );

            // Reset for each row so a failed parse leaves null and skips the row instead of
            // reusing the previous row's number.
            phoneNumber = null;
            try{
                // A number beginning with + carries its own country code; any other number is read
                // as belonging to the network's country.
                phoneNumber = phoneUtil.parse(managedCursor.getString(number), country.toUpperCase());
            }catch(NumberParseException e)
            {
                e.printStackTrace();
            }

            // Rows whose number can't be parsed, or isn't valid for its region, are left out of
            // the list.
            if(phoneNumber!=null) {




                if (phoneUtil.isValidNumber(phoneNumber)) {


                    // the third Data argument indexes into images
                    switch (dircode) {
                        // Incoming, outgoing and missed rows map to image index 1, 0 and 2, and
                        // any other call type matches no case and is skipped. With no cached name
                        // the row label is the national number, which is the number without its
                        // country code.
                        case CallLog.Calls.INCOMING_TYPE:
                            if (name == null)
                                items.add(new Data(phoneNumber.getNationalNumber() + "", curr, 1,phoneNumber.getNationalNumber()+""));
                            else
                                items.add(new Data(name, curr, 1,phoneNumber.getNationalNumber()+""));
                            break;

                        case CallLog.Calls.OUTGOING_TYPE:
                            if (name == null)
                                items.add(new Data(phoneNumber.getNationalNumber() + "", curr, 0,phoneNumber.getNationalNumber()+""));
                            else
                                items.add(new Data(name, curr, 0,phoneNumber.getNationalNumber()+""));
                            break;

                        case CallLog.Calls.MISSED_TYPE:
                            if (name == null)
                                items.add(new Data(phoneNumber.getNationalNumber() + "", curr, 2,phoneNumber.getNationalNumber()+""));
                            else
                                items.add(new Data(name, curr, 2, phoneNumber.getNationalNumber()+""));
                            break;

                    }
                }
            }

            managedCursor.moveToNext();
        }
        // The cursor is closed once every row has been copied into Data objects; nothing later
        // reads from it.
        managedCursor.close();

        // Tells the ListView to redraw with the rows just appended to the list it shares with the
        // activity.
        listAdapter.notifyDataSetChanged();
    }


    /**
     * Caches a row's child views so getView looks them up once per inflated row instead of on
     * every bind.
     */
    private static class ViewHolder {
        TextView name;
        TextView date;
        ImageView img;
        CheckBox chk;

        public ViewHolder(View v) {
            name = (TextView) v.findViewById(R.id.textView1);
            date = (TextView) v.findViewById(R.id.textView2);
            img = (ImageView) v.findViewById(R.id.imageView1);
            chk = (CheckBox) v.findViewById(R.id.checkBox1);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes the screen with a slide-out animation; every item, home or not, is reported
        // as handled.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        }
        return true;
    }
    @Override
    public void onBackPressed() {
        // Closes with the same left-to-right transition as the toolbar home button.
        super.onBackPressed();
        this.finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }


    /**
     * One call log row: the label shown (contact name or national number), the formatted date, the
     * icon index into images, the national number kept for saving, and the checkbox state the
     * adapter writes back.
     */
    private class Data{
        String name,date,phone_number;
        boolean checked = false;
        int img;
        public Data(String na, String da, int im,String ph){
            this.name = na;
            this.date = da;
            this.img = im;
            this.phone_number = ph;
        }


        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public int getImg() {
            return img;
        }

        public void setImg(int img) {
            this.img = img;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public void setPhone_number(String phone_number) {
            this.phone_number = phone_number;
        }
    }

    /**
     * Adapts the activity's items list to cal_item rows; it holds the same List instance, so rows
     * appended by getCallLog appear after notifyDataSetChanged.
     */
    private class adapter extends BaseAdapter
    {
        Context xt;
        List<Data> items;
        LayoutInflater lf;

        public adapter(Context a, List<Data> it)
        {
            xt = a;
            items = it;
            lf = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Data item = items.get(position);

            // Inflates a row and attaches its ViewHolder only when no recycled view is offered;
            // recycled rows reuse the holder kept in their tag.
            if(convertView == null){
                convertView = lf.inflate(R.layout.cal_item, parent, false);
                ViewHolder holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.name.setText(item.name);
            holder.date.setText(item.date);
            holder.img.setImageResource(images[item.img]);
            holder.chk.setOnCheckedChangeListener(oncheckListener);
            holder.chk.setTag(position); // lets the check listener find the row
            // The tag is updated before this call, so when recycling flips the box the listener
            // writes this item's own flag back to this item and not to the row the view showed
            // before.
            holder.chk.setChecked(item.isChecked());
            return convertView;
        }

        Data getProduct(int position) {
            return ((Data) getItem(position));
        }

        /**
         * One listener shared by all rows; it finds the row's Data through the position stored in
         * the checkbox tag.
         */
        CompoundButton.OnCheckedChangeListener oncheckListener = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Unboxes the Integer tag set in getView and stores the new state on that Data.
                getProduct((int) buttonView.getTag()).setChecked(isChecked);

            }
        };


    }

}
