/*
 * Shows a one-item list whose layout is chosen by the "viewType" intent extra; only value 1, the
 * nickname editor, has a layout. The adapter reports that extra as the type of its single item, so
 * onCreateViewHolder receives it and bindHolder wires the matching button. For type 1, the button
 * rejects a blank nickname and otherwise displays the cached login e-mail in a toast.
 */
package com.minotia.Intelligentplant.community.set.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.set.cache.LoginDbHelper;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 Description: 更新用户个人信息
 */

public class ChangeUserInformation extends BaseActivity {
    private RecyclerView recyclerView;
    private InfoAdapter adapter;
    /**
     * Read from the intent in loadData before the adapter exists; it drives both holder creation
     * and binding.
     */
    private int viewType = 0;
    private List<Map<String, String>> userInfo = new ArrayList<>();
    private String apiKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_user_information);
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        loadData();
        recyclerView = (RecyclerView) findViewById(R.id.rc_setingInfo);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new InfoAdapter();
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 加载user数据
     */
    private void loadData() {
        // getExtras() must be non-null, so the launching intent has to carry the "viewType" extra.
        viewType = getIntent().getExtras().getInt("viewType");
        userInfo = LoginDbHelper.loadUsers(this);
        // Assumes a cached login row exists; an empty table makes get(0) throw.
        apiKey = userInfo.get(0).get("API_KEY");
    }

    /**
     * Single-row adapter: getItemCount is fixed at 1, and that row reports the activity's
     * viewType.
     */
    class InfoAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return 1;
        }

        @Override
        public int getItemViewType(int position) {
            return viewType;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public ItemViewHolder createHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                // Builds the holder from the nickname layout; any other type yields null.
                case 1:
                    return ItemViewHolder.createViewHolder(ChangeUserInformation.this,
                            parent, R.layout.change_user_information_nickname);
                default:
                    return null;
            }
        }

        public void bindHolder(final ItemViewHolder holder, final int position) {
            // Switches on the activity field rather than the holder's type; the two agree because
            // getItemViewType returns that field.
            switch (viewType) {
                case 1:
                    holder.getView(R.id.btn_validation).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Input made only of whitespace counts as blank after trim().
                            if (TextUtils.isEmpty(holder.getEditText(R.id.et_nickName).getText().toString().trim())) {
                                showToastMessage("The nickname cannot be empty");
                            } else {
                                showToastMessage("Email=========;" + userInfo.get(0).get("Email"));
                            }
                        }
                    });
                    break;
            }
        }

    }
}
