/*
 * Shows a device's event history as a list grouped by local calendar day, fetched page by page
 * through ApiClient. onCreateView inflates the layout, initViews wires the ApiClient callback,
 * RecyclerView and SpringView, and requestPage then asks for the current page. Pull-to-refresh and
 * load-more both call getHistoryPageList, and the callback parses the returned JSON array into
 * historyItems. The adapter reads historyItems directly on every bind. historyItems and pageIndex
 * are shared between the response callback, the spring listener and the adapter, and the list is
 * cleared only when a non-empty page 1 arrives.
 */
package com.minotia.Intelligentplant.ui.sc6400.ControlPackge.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.community.config.ImageLoaderConfig;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.domain.Aes;
import com.minotia.Intelligentplant.domain.sc6400history;
import com.minotia.Intelligentplant.ui.sc6400.ControlPackge.Control6400Plus;
import com.liaoinstan.springview.widget.SpringView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryFragment extends Fragment {
    private View rootView;
    /*组件区*/
    private RecyclerView recyclerView;
    /**
     * Also ends the refresh or load animation: each HistoryPageList reply calls
     * onFinishFreshAndLoad on it.
     */
    private SpringView springView;
    /**
     * Created in initViews; its one callback acts only on replies whose type is HistoryPageList.
     */
    ApiClient gatewayClient;
    private HistoryAdapter adapter;

    /*数据区*/
    private List<sc6400history> historyItems = new ArrayList<>();
    /**
     * Page number the requests are based on. Every OK response overwrites it with the server's
     * "PageIndex", so the next request starts from whatever page the server last reported.
     */
    int pageIndex = 1;

    private Control6400Plus controlActivity;

    /**
     * Circular default display options, passed to every icon load in loadIcon.
     */
    private DisplayImageOptions displayOptions = ImageLoaderConfig.getCircleDefaultOptions();
    private ImageLoader imageLoader = ImageLoader.getInstance();

    private void initViews() {
        // The cast requires the host activity to be Control6400Plus; its device.MAC names the
        // device in every history request.
        controlActivity = (Control6400Plus) getActivity();
        gatewayClient = new ApiClient(getContext());
        gatewayClient.setCallback(new ApiClient.DeviceCallback() {
            @Override
            public void onResult(Bundle data) {
                String message = data.getString("message");
                String type = data.getString("type");

                // Replies of any other type are ignored. equals is called directly on type and
                // message, so the callback expects both keys in the Bundle.
                if (type.equals("HistoryPageList")) {
                    if (message.equals("OK")) {
                        String homeData = data.getString("Data");
                        // The server's page number is taken before the array is parsed, e.g. a
                        // reply with PageIndex 3 sets pageIndex to 3 whatever the array holds.
                        pageIndex = Integer.parseInt(data.getString("PageIndex"));
                        try {
                            JSONArray array = new JSONArray(homeData);
                            if (array.length() > 0) {
                                // Only a non-empty first page replaces the list; later pages
                                // append, so page 1 with 50 rows followed by page 2 with 50 rows
                                // gives 100 items.
                                if (pageIndex == 1) {
                                    historyItems.clear();
                                }
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject json = (JSONObject) array.get(i);
                                    sc6400history history = new sc6400history();
                                    history.TimeStampInt = json.get("TimeStampInt").toString();
                                    history.Icon = json.get("Icon").toString();
                                    history.Message = json.get("Message").toString();
                                    history.Language = json.get("Language").toString();
                                    historyItems.add(history);
                                }
                            } else {
                                // An empty page steps pageIndex back by one, e.g. PageIndex 4 with
                                // no rows leaves 3, so the next load-more asks for page 4 again;
                                // pageIndex is not lowered below 1 here.
                                if (pageIndex > 1) {
                                    pageIndex--;
                                }
                            }
                        } catch (Exception ex) {

                        }

                        // Whether or not the message is OK, a HistoryPageList reply stops the
                        // header or footer animation and redraws the whole list.
                        springView.onFinishFreshAndLoad();

                        adapter.notifyDataSetChanged();
                    } else {
                        springView.onFinishFreshAndLoad();

                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        recyclerView = (RecyclerView) rootView.findViewById(R.id.re_postList);

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        adapter = new HistoryAdapter();
        recyclerView.setAdapter(adapter);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // 初始化SpringView
        springView = (SpringView) rootView.findViewById(R.id.springview);
        springView.setType(SpringView.Type.FOLLOW);
        springView.setListener(new SpringView.OnFreshListener() {
            @Override
            public void onRefresh() {
                // Both listener callbacks use a fixed page size of "50". Refresh sends the current
                // pageIndex; load-more asks for the page after it.
                gatewayClient.getHistoryPageList(Aes.APIKEY, "50", "" + pageIndex, controlActivity.device.MAC);
            }

            @Override
            public void onLoadmore() {
                gatewayClient.getHistoryPageList(Aes.APIKEY, "50", "" + (pageIndex + 1), controlActivity.device.MAC);
            }
        });
        springView.setHeader(new com.liaoinstan.springview.a.d(getContext()));
        springView.setFooter(new com.liaoinstan.springview.a.c_2(getContext()));
    }

    /**
     * Loads the URL asynchronously into the holder's image view with the given options. On
     * completion the bitmap is set on the view looked up from the holder again. Start, failure,
     * cancel and progress events do nothing.
     */
    private void loadIcon(String url, int viewId, DisplayImageOptions options, ItemViewHolder holder) {
        imageLoader.displayImage(url, holder.getImageView(viewId), options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.getImageView(viewId).setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {

            }
        });
    }

    /**
     * 请求数据
     */
    private void requestPage() {
        // Asks for the page at the current pageIndex with a page size of 50. It needs
        // gatewayClient and controlActivity, both set by initViews.
        gatewayClient.getHistoryPageList(Aes.APIKEY, "50", "" + pageIndex, controlActivity.device.MAC);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.history_fragment, container, false);
        // initViews has to run before requestPage, because requestPage uses the client and
        // activity that initViews sets.
        initViews();
        requestPage();
        return rootView;
    }

    /*======== 适配器相关 ========*/

    class HistoryAdapter extends RecyclerView.Adapter {

        /**
         * Every row uses the same item layout; viewType is not consulted.
         */
        public ItemViewHolder createItem(ViewGroup parent, int viewType) {
            return ItemViewHolder.createViewHolder(getContext(), parent, R.layout.history_fragment_item);
        }

        /**
         * Decides per row whether to show a date header and a connector line, by comparing this
         * item's local date with the dates of the rows before and after it.
         */
        public void bindItem(final ItemViewHolder holder, final int position) {
            final sc6400history historyItem = historyItems.get(position);

            sc6400history nextItem = null;
            sc6400history lastItem = null;

            if ((position + 1) < historyItems.size()) {
                nextItem = historyItems.get(position + 1);
            }
            if ((position - 1) >= 0) {
                lastItem = historyItems.get(position - 1);
            }

            // The first row always shows the date header. It shows "Today" when the shifted
            // timestamp is at or after Aes.getTimesmorning(), otherwise the MM/dd/yyyy part of the
            // formatted string.
            if (lastItem == null) {
                // Stored timestamps are offset values: if TimeStampInt is 100, the value formatted
                // is Aes.getutc2000() + 100.
                String epochtimeString = (Long.valueOf(historyItem.TimeStampInt) + Aes.getutc2000()) + "";
                String DateString = Aes.utc2Local(Long.valueOf(epochtimeString), "MM/dd/yyyy HH:mm");
                if (Aes.getTimesmorning() <= Long.valueOf(epochtimeString)) {
                    holder.setText(R.id.tv_date, "Today");
                    // split(" ") relies on the single space in "MM/dd/yyyy HH:mm": index 0 is the
                    // date and index 1 is the HH:mm time.
                    holder.setText(R.id.tv_time, DateString.split(" ")[1]);
                } else {
                    holder.setText(R.id.tv_date, DateString.split(" ")[0]);
                    holder.setText(R.id.tv_time, DateString.split(" ")[1]);
                }

                holder.setVisible(R.id.lin_showDate, true);
            } else {
                // Later rows show the plain date, never "Today", because only the first row checks
                // getTimesmorning.
                String epochtimeString = (Long.valueOf(historyItem.TimeStampInt) + Aes.getutc2000()) + "";
                String lastDateString = Aes.utc2Local((Long.valueOf(lastItem.TimeStampInt) + Aes.getutc2000()), "MM/dd/yyyy");

                // A row on the same local date as the row above hides the header and shows only
                // its own time.
                if (Aes.utc2Local(Long.valueOf(epochtimeString), "MM/dd/yyyy").equals(lastDateString)) {
                    String DateString = Aes.utc2Local(Long.valueOf(epochtimeString), "MM/dd/yyyy HH:mm");

                    holder.setVisible(R.id.lin_showDate, false);
                    holder.setText(R.id.tv_time, DateString.split(" ")[1]);
                } else {
                    String DateString = Aes.utc2Local(Long.valueOf(epochtimeString), "MM/dd/yyyy HH:mm");

                    holder.setVisible(R.id.lin_showDate, true);
                    holder.setText(R.id.tv_date, DateString.split(" ")[0]);
                    holder.setText(R.id.tv_time, DateString.split(" ")[1]);
                }
            }

            // The v_line connector shows only when the next row falls on the same local date, so
            // the last row of each day, and of the whole list, has none.
            if (nextItem == null) {
                holder.setVisible(R.id.v_line, false);
            } else {
                String epochtimeString = (Long.valueOf(historyItem.TimeStampInt) + Aes.getutc2000()) + "";
                String nextNotifyTime = (Long.valueOf(nextItem.TimeStampInt) + Aes.getutc2000()) + "";

                if (!Aes.utc2Local(Long.valueOf(epochtimeString), "MM/dd/yyyy").equals(Aes.utc2Local(Long.valueOf(nextNotifyTime), "MM/dd/yyyy"))) {
                    holder.setVisible(R.id.v_line, false);
                } else {
                    holder.setVisible(R.id.v_line, true);
                }
            }

            // Message text and icon are set on every bind, independent of the date grouping above.
            holder.setText(R.id.tv_lockName, historyItem.Message);
            loadIcon(historyItem.Icon, R.id.iv_lockState, displayOptions, holder);
        }

        @Override
        public int getItemCount() {
            // Reads the shared list directly, so the count changes only when the callback changes
            // historyItems and calls notifyDataSetChanged.
            return historyItems.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The cast holds because onCreateViewHolder returns the ItemViewHolder built by
            // createItem.
            ItemViewHolder holder = (ItemViewHolder) viewHolder;
            bindItem(holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ItemViewHolder holder = createItem(parent, viewType);
            return holder;
        }
    }


}
