/*
 * Shows a list of frequently asked questions fetched through ApiClient. onCreate creates the
 * loading dialog and the client, issues getFaq and then registers a callback. A "GetFAQ" response
 * whose message is "OK" has its "rest" string parsed as a JSON array into faq objects, which are
 * appended to faqs, and then a FaqAdapter is bound to the list view. Any other message for that
 * type is shown as a toast. The inner adapter reads the same faqs list and shows each entry's
 * title and answer.
 */
package com.minotia.Intelligentplant.ui.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.ble.ApiClient;
import com.minotia.Intelligentplant.domain.faq;
import com.minotia.Intelligentplant.utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常见问题
 */
public class FAQ extends Activity {

    /** 常见问题listview */
    ListView listView;
    Dialog loadingDialog;
    ApiClient requestClient;
    /** 常见问题list集合 */
    private ArrayList<faq> faqs = new ArrayList<faq>();
    /** listview adapter适配器 */
    private FaqAdapter adapter = null;
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.support_faq);
        activity = FAQ.this;
        loadingDialog = DialogUtils.createLoadingDialog(FAQ.this,"Loading...");
        requestClient = new ApiClient(FAQ.this);
        listView = (ListView) findViewById(R.id.listView);
        requestClient.getFaq();
        requestClient.setCallback(new ApiClient.DeviceCallback() {
            @Override
            public void onResult(Bundle bundle) {
                String Message = bundle.getString("message");
                String type = bundle.getString("type");
                // Responses of other types are ignored here, so this callback only reacts to the
                // FAQ request.
                if(type.equals("GetFAQ")){
                    if(Message.equals("OK")){
                        try {
                            // The "rest" value carries the array text. Each element must have the
                            // answer, id, imageUrls, time and title keys, because JSONObject.get
                            // throws on a missing key. The catch would then skip the remaining
                            // elements and the adapter binding.
                            JSONArray array = new JSONArray(bundle.getString("rest"));
                            // An empty array adds nothing, but the adapter is still created and
                            // bound, so the list shows zero rows.
                            if(array.length()>0){
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject byFaq = (JSONObject) array.get(i);
                                    faq Faq = new faq();
                                    Faq.answer = byFaq.get("answer").toString();
                                    Faq.id = byFaq.get("id").toString();
                                    Faq.imageUrls = byFaq.get("imageUrls").toString();
                                    Faq.time = byFaq.get("time").toString();
                                    Faq.title = byFaq.get("title").toString();
                                    faqs.add(Faq);
                                }
                            }
                            // The adapter is created only after the loop, so its first getCount
                            // already sees every parsed entry.
                            adapter = new FaqAdapter(FAQ.this); // 实例化适配器
                            listView.setAdapter(adapter); // 绑定适配器
                        }catch (Exception e){
                        }
                    }else {
                        Toast.makeText(activity,Message,Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * Row count comes straight from the activity's faqs list. getItem and getItemId both return
     * the position itself rather than the faq object.
     */
    class FaqAdapter extends BaseAdapter {
        /** 内容上下文 */
        public Context context;
        /** 创建HashMap集合 */
        HashMap<Integer, View> viewCache = new HashMap<Integer, View>();

        /** 构造函数 */
        public FaqAdapter(Context context) {
            this.context = context; // 参数赋值
        }

        @Override
        public int getCount() {
            return faqs.size(); // 返回集合大小
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FaqViewHolder holder = null;
            // Views are cached per position in viewCache instead of reusing convertView, so each
            // position's view is inflated once and kept for the adapter's lifetime. The cached
            // branch reads the holder from the view's tag, and text is assigned only when a holder
            // was obtained.
            if (viewCache.get(position) == null) {
                holder = new FaqViewHolder(); // 加载自定义UI
                convertView = LayoutInflater.from(context).inflate(R.layout.support_faq_item, null); // 打气筒加载我们的layout
                holder.questionView = (TextView) convertView.findViewById(R.id.ask); // 实例化问题文本框
                holder.answerView = (TextView) convertView.findViewById(R.id.answer); // 实例化回答文本框
                viewCache.put(position, convertView); // HashMap对象缓存布局结构
            } else {
                convertView = viewCache.get(position);
                holder = (FaqViewHolder) convertView.getTag(); // 获得Tag
            }

            // 赋值操作
            if (holder != null) {
                // The position indexes faqs directly, which is valid for 0 to getCount()-1.
                faq faq = faqs.get(position); // 获得集合对象
                holder.questionView.setText(faq.title); // 把标题付给文本框
                holder.answerView.setText(faq.answer); // 把回答付给文本框
            }
            return convertView;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returning false makes ListView ask isEnabled for each row; BaseAdapter's default
            // isEnabled returns true for every position.
            return false;
        }

        // 创建变量类
        public class FaqViewHolder {
            /** 创建文本变量问题 */
            TextView questionView;
            /** 创建文本变量回答 */
            TextView answerView;
        }
    }
}
