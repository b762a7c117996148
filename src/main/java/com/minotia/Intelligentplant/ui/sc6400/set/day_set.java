/*
 * Collects up to twelve encoded timer entries for a rule that runs over a date range and repeats
 * every chosen number of days, then sends them to the server as one comma-separated string. The
 * entries live in the static list timers. day_timer_set appends new entries to it, and this screen
 * redraws in onResume to show them. onCreate clears the list through reload, so each opening
 * starts empty. Save renumbers the entries and calls masterHttp.setrules. A "Success" reply closes
 * both this screen and AddRuleActivity.current, while any other reply is shown as a message.
 */
package com.minotia.Intelligentplant.ui.sc6400.set;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.JSON6400;
import com.minotia.Intelligentplant.domain.device;
import com.minotia.Intelligentplant.ui.sc6400.Control6400;
import com.minotia.Intelligentplant.ui.sc6400.rule.AddRuleActivity;
import com.minotia.Intelligentplant.utils.DialogUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class day_set extends Activity {
    private MyAcitonBar actionBar;
    LinearLayout startLayout;
    LinearLayout endLayout;
    LinearLayout addLayout;
    TextView startText;
    TextView endText;
    TextView freqText;
    DatePickerDialog startPicker;
    DatePickerDialog endPicker;
    ListView timeList;
    /**
     * Static so day_timer_set can append to it directly. It outlives this activity, which is why
     * reload empties it on each create.
     */
    public static List<String> timers =new ArrayList<String>();
    TimerAdapter timerAdapter;
    Context context;
    SeekBar timelineBar;
    Dialog loadingDialog;
    MyMasterHttp masterHttp;
    /**
     * Rebuilt from scratch on every Save press.
     */
    String rulesText="";
    /**
     * startDate and endDate come from the launch intent and are null when it carries none. name is
     * passed unchanged to setrules.
     */
    String startDate,endDate,name;
    /**
     * Points device at the shared controller device and empties the timer list. timerAdapter must
     * already exist, because notifyDataSetChanged is called on it.
     */
    public void reload()
    {
        device=Control6400.controller.device;
        timers.clear();
        timerAdapter.notifyDataSetChanged();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc6400_day_set);
        selectIndex=getIntent().getIntExtra("select",-1);
        // When these extras are absent the add button falls back to the dates shown in the picker
        // labels.
        startDate=getIntent().getStringExtra("startdate");
        endDate=getIntent().getStringExtra("enddate");
        name=getIntent().getStringExtra("name");
        actionBar=(MyAcitonBar) this.findViewById(R.id.lin_myActionBar);
        actionBar.setTitle("Setting");
        actionBar.setPostVisibility(true);
        actionBar.setPost("Save");
        actionBar.setPostClickListner(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                // Pressing Save with no timers does nothing: no request is sent and no message
                // appears.
                if(timers.size()>0) {
                    Gson gson=new Gson();
                    JSON6400 json=gson.fromJson(Control6400.controller.device.JsonData,new TypeToken<JSON6400>(){}.getType());
                    List<JSON6400.Rules> ruleslist=json.rules;
                    rulesText="";
                    // Each rule is the timer's index followed by its encoded data, comma separated
                    for (int i=0;i<timers.size();i++)
                    {
                        // The last entry gets no trailing comma. Each entry replaces the slot
                        // (characters 4-6) of the stored timer with its 1-based list position, so
                        // the numbering stays 1..n after deletions.
                        if(i+1>=timers.size()) {
                            rulesText +=timers.get(i).substring(0,4)+Aes.zhto16(i+1,1)+timers.get(i).substring(6);
                        }else
                        {
                            rulesText += timers.get(i).substring(0,4)+Aes.zhto16(i+1,1)+ timers.get(i).substring(6)+",";
                        }
                    }
                    // With two entries A and B, the sent text is A renumbered 1, then a comma,
                    // then B renumbered 2.
                    masterHttp.setrules(Aes.APIKEY, Control6400.controller.device.MAC,rulesText,name,"2");
                    // The dialog is closed only by the setrules branch of the callback below.
                    loadingDialog.show();
                }
            }
        });
        loadingDialog = DialogUtils.createLoadingDialog(this, "");
        context=this;
        timelineBar=(SeekBar)findViewById(R.id.timeline);
        startLayout=(LinearLayout)findViewById(R.id.lv_weekstart);
        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPicker.show();
            }
        });
        endLayout=(LinearLayout)findViewById(R.id.lv_weekend);
        endLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endPicker.show();
            }
        });
        startText=(TextView)findViewById(R.id.weekstart);
        endText=(TextView)findViewById(R.id.weekend);
        freqText=(TextView)findViewById(R.id.freq);
        // Both date labels start at today in MM/dd/yyyy, the same form day_timer_set parses.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat dateFormat=new SimpleDateFormat("MM/dd/yyyy");
        String today=dateFormat.format(c.getTime());
        startText.setText(today);
        endText.setText(today);
        startPicker=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // DatePicker months are 0-based, so one is added. Single-digit parts are
                // zero-padded to keep MM/dd/yyyy: month index 2 with day 5 gives "03/05/" followed
                // by the year.
                String month_string=(monthOfYear+1)+"";
                String day_string=dayOfMonth+"";
                if(month_string.length()==1){month_string="0"+month_string;}
                if(day_string.length()==1){day_string="0"+day_string;}
                startText.setText(month_string+"/"+day_string+"/"+year);
            }
        },c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        endPicker=new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Same 0-based month and padding handling as the start picker, written to the end
                // label.
                String month_string=(monthOfYear+1)+"";
                String day_string=dayOfMonth+"";
                if(month_string.length()==1){month_string="0"+month_string;}
                if(day_string.length()==1){day_string="0"+day_string;}
                endText.setText(month_string+"/"+day_string+"/"+year);
            }
        },c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        addLayout=(LinearLayout)findViewById(R.id.add);
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit is checked before opening the editor. With twelve entries, a further
                // tap only shows the message.
                if (timers.size()<12)
                {
                    try{
                        Intent intent=new Intent();
                        // The dates passed on come from this activity's launch intent, or from
                        // the picker text when none came (opened from set_new).
                        intent.putExtra("start",startDate != null ? startDate : startText.getText().toString());
                        intent.putExtra("end",endDate != null ? endDate : endText.getText().toString());
                        // timer is the 1-based number the new entry will have. timeline is the
                        // seek bar progress plus one, so a frequency starts at one day.
                        intent.putExtra("timer",timers.size()+1);
                        intent.putExtra("timeline",timelineBar.getProgress()+1);
                        DialogUtils.openActivity(day_set.this,day_timer_set.class,intent);
                    }catch (Exception ex){}
                }
                else
                {
                    DialogUtils.showMessage(context,"Timer should not be more than 12");
                }
            }
        });
        masterHttp=new MyMasterHttp(this);
        masterHttp.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
            @Override
            public void callBack(Bundle bundle) {
                String message = bundle.getString("message");
                String type = bundle.getString("type");
                // Only setrules replies are handled, and the loading dialog is closed before the
                // result is checked.
                if (type.equals("setrules")) {
                    loadingDialog.cancel();
                    if (message.equals("Success")) {
                        try {
                            // Any exception from closing the rule-adding screen, such as current
                            // being null, is ignored so this screen still finishes.
                            AddRuleActivity.current.finish();
                        } catch (Exception ex) {
                        }
                        finish();
                    } else {
                        DialogUtils.showMessage(context, message);
                    }
                }
            }
        });
        timeList=(ListView)findViewById(R.id.time_list);
        timelineBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int p, boolean fromUser) {
                // Progress 0 reads "FREQUENCY-1 DAY ", matching the +1 sent as the timeline extra.
                freqText.setText("FREQUENCY-"+(p+1)+" DAY ");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The adapter has to be set up before reload(), which calls notifyDataSetChanged on it.
        timerAdapter =new TimerAdapter(this);
        timeList.setAdapter(timerAdapter);
        reload();
    }

    protected void onResume() {
        super.onResume();
        // Redraws the list on return from day_timer_set, which adds its entry to timers while this
        // screen is paused.
        timerAdapter.notifyDataSetChanged();
    }


    /**
     * Read from the "select" extra, defaulting to -1 when absent.
     */
    private int selectIndex=-1;

    /**
     * Assigned from the shared controller in reload.
     */
    device device = null;


    /**
     * Binds one row per entry in timers. It caches inflated rows by position itself instead of
     * using convertView.
     */
    class TimerAdapter extends BaseAdapter {
        /**
         * Keyed by position and never cleared. After a deletion, a cached row is reused for
         * whatever entry now sits at that position, and getView rebinds all its text.
         */
        HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

        public Context context;

        public TimerAdapter(Context context) {
            this.context = context;
        }
        public boolean areAllItemsEnabled() {
            return false;
        }
        public int getCount() {
            return timers.size();
        }

        /**
         * Returns the position, not the entry string; rows read timers directly.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = null;
            final ViewHolder holder;
            if (viewCache.get(position) == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.sc6400_timer_list_item, null);
                holder.timerNameText = (TextView)view.findViewById(R.id.timer_name);
                holder.startTimeText = (TextView)view.findViewById(R.id.weekstart);
                holder.endTimeText = (TextView)view.findViewById(R.id.weekend);
                holder.deleteButton = (Button)view.findViewById(R.id.delete);
                view.setTag(holder);
                viewCache.put(position, view);
            } else {
                view = viewCache.get(position);
                holder = (ViewHolder) view.getTag();
            }
            if (holder != null) {
                // Start and end times are stored as minutes of the day in hex
                String timerData=timers.get(position);
                // Characters 8–12 hold the start and 12–16 the run minutes, so each entry must be
                // at least 16 characters; the end is their sum. Each field goes through Aes.tz16
                // and is parsed as hex minutes: 90 shows "1:30". Minutes are not padded, so 485
                // shows "8:5".
                int endMinute=Integer.parseInt(Aes.tz16(timerData.substring(8,12)),16)+Integer.parseInt(Aes.tz16(timerData.substring(12,16)),16);
                // There is no wrap at midnight: a start of 1380 minutes with 120 run minutes gives
                // 1500 and shows "25:0".
                String end=(endMinute/60)+":"+(endMinute%60);
                // The start is parsed from the same characters 8–12 used for endMinute above.
                String start=(Integer.parseInt(Aes.tz16(timerData.substring(8,12)),16)/60)+":"+(Integer.parseInt(Aes.tz16(timerData.substring(8,12)),16)%60);
                holder.startTimeText.setText(start);
                holder.endTimeText.setText(end);
                // The label number comes from the row position, matching the renumbering applied
                // on Save.
                holder.timerNameText.setText("Timer "+(position+1));
                // The listener is set again on every bind, so it captures the row's current
                // position. Removing an entry moves later entries up one place.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        timers.remove(position);
                        timerAdapter.notifyDataSetChanged();
                    }
                });
            }
            return view;
        }

        public class ViewHolder
        {
            TextView timerNameText;
            TextView startTimeText;
            TextView endTimeText;
            Button deleteButton;
        }
    }
}
