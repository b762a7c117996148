/*
 * Shows a paged list of records for the device whose "mac" arrived in the launching intent,
 * fetched through ApiClient fifty at a time. onResume and pull-to-refresh request page 1, loading
 * more requests the next page, and tapping the empty-state text repeats the current page. Every
 * reply comes back to the one callback set in initViews. That callback parses the JSON, replaces
 * the list on page 1 or appends to it otherwise, and then closes the list's refresh and load
 * indicators. The pageIndex field is shared by the requests and the callback, which overwrites it
 * with the page number the reply reports.
 */
package com.minotia.Intelligentplant.ui.sc6400;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.CustomerView.PushListView;
import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.sc6400history;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class history extends BaseActivity {
    private TextView emptyText;
    Context context;

    private MyAcitonBar actionBar;
    private PushListView listView;
    private HistoryAdapter adapter;
    private List<sc6400history> historyList;
    /**
     * Next page to request, counted from 1; an empty reply for a page above 1 steps it back by
     * one.
     */
    int pageIndex = 1;
    String mac = "";
    String sn = "";
    ApiClient requester;
    private void initViews() {
        actionBar = (MyAcitonBar) findViewById(R.id.lin_myActionBar);
        actionBar.setTitle("History");
        requester = new ApiClient(this);
        listView = (PushListView) findViewById(R.id.history_list);
        emptyText = (TextView)findViewById(R.id.no_reminder_text);
        historyList = new ArrayList<>();
        listView.setonRefreshAndLoadListener(new PushListView.RefreshLoadListener() {
            @Override
            public void onRefresh() {
                Log.i("onRefresh", "onRefresh");
                pageIndex = 1;
                loadHistory();
            }

            @Override
            public void onLoad() {
                Log.i("onLoad", "onLoad");
                // The increment happens before the request, and the callback undoes it if that
                // page comes back empty. Example: with pages 1 and 2 shown, pageIndex is 2 and
                // onLoad asks for 3. An empty reply sets it back to 2, so the next onLoad asks for
                // 3 again.
                pageIndex++;
                loadHistory();


            }

        });
        // historyList was just created, so the empty text starts visible and stays so until a
        // reply brings records.
        if (historyList.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }

        // Retries with pageIndex as it stands, without resetting it to 1.
        emptyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadHistory();
            }
        });
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        requester.setCallback(new ApiClient.DeviceCallback() {
            @Override
            public void onResult(Bundle bundle) {
                String sRes = bundle.getString("message");
                String sType = bundle.getString("type");
                // Replies of any other type are ignored here.
                if (sType.equals("HistoryPageList")) {
                    if (sRes.equals("OK")) {
                        String sData = bundle.getString("Data");
                        // Uses the page number echoed in the reply, so the clear-or-append choice
                        // below follows the reply rather than the local counter. Integer.parseInt
                        // throws if PageIndex is missing or not a number.
                        pageIndex = Integer.parseInt(bundle.getString("PageIndex"));
                        try {
                            JSONArray array = new JSONArray(sData);
                            if (array.length() > 0) {
                                // Page 1 replaces the list and later pages append to it. Because
                                // the clear sits inside the non-empty check, a page-1 reply with
                                // no records leaves the earlier rows in place.
                                if (pageIndex == 1) {
                                    historyList.clear();
                                }
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject node = (JSONObject) array.get(i);
                                    sc6400history history = new sc6400history();
                                    // JSONObject.get throws JSONException for a missing key, which
                                    // ends the loop and keeps the records already added.
                                    history.TimeStampInt = node.get("TimeStampInt").toString();
                                    history.Icon = node.get("Icon").toString();
                                    history.Message = node.get("Message").toString();
                                    history.Language = node.get("Language").toString();
                                    historyList.add(history);
                                }
                            } else {
                                if (pageIndex > 1) {
                                    pageIndex--;
                                }
                            }
                        } catch (Exception e) {
                        }
                        // Runs after a parse failure too, so the empty text and indicators match
                        // the list as it now stands.
                        if(historyList.isEmpty()) {
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                        }
                        // Both indicators are closed because the callback cannot tell whether a
                        // refresh, a load or a tap started the request.
                        listView.onLoadComplete();
                        listView.onRefreshComplete();
                        adapter.notifyDataSetChanged();
                    } else {
                        listView.onLoadComplete();
                        listView.onRefreshComplete();
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    private void loadHistory () {
        // Sends the API key, a page size of "50", the page number as a string and the device's
        // mac; the result arrives through the callback set in initViews.
        requester.getHistoryPageList(Aes.APIKEY, "50", pageIndex + "", mac);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.sc6400_history);
        context = this;
        mac = getIntent().getStringExtra("mac");
        sn = getIntent().getStringExtra("sn");
        initViews();
    }

    class HistoryAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Returns 0 while the list is null or empty, otherwise its size.
            if ((historyList != null) && (historyList.size() > 0)) {
                return historyList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            return getHistoryAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are plain positions, so they shift when the list is replaced.
            return position;
        }


        public sc6400history getHistoryAt(int position) {
            return ((sc6400history) historyList.get(position));
        }

        @Override
        public View getView(int position, View convertView,
                            final ViewGroup parent) {
            // One line per record: its local time (TimeStampInt counts from 2000) and message.
            TextView row = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
            sc6400history item = getHistoryAt(position);
            // Long.valueOf throws NumberFormatException if TimeStampInt is not a whole number. The
            // value is shifted by Aes.getutc2000() before Aes.utc2Local formats it as "MM/dd/yyyy
            // HH:mm", and two spaces separate the time from the message.
            row.setText(Aes.utc2Local(Long.valueOf(item.TimeStampInt) + Aes.getutc2000(), "MM/dd/yyyy HH:mm") + "  " + item.Message);
            return row;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onCreate, so the first page is requested here. It is requested again
        // each time the screen returns, starting over at page 1 so the list is replaced.
        pageIndex = 1;
        loadHistory();
    }
}
