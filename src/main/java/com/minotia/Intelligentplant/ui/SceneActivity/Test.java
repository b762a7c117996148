/*
 * Test screen. When the action bar is tapped, it opens a full-width popup below the bar holding a
 * five-row list with the same placeholder text in each row. showPopup replaces any showing popup
 * with a new one, and onDestroy dismisses whatever is still shown.
 */
package com.minotia.Intelligentplant.ui.SceneActivity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;
import com.minotia.Intelligentplant.community.view.MyAcitonBar;

public class Test extends BaseActivity {

    private MyAcitonBar actionBar;
    private PopupWindow popupWindow;

    private void showPopup(){
        //显示PopWindow
        View popView = LayoutInflater.from(Test.this).inflate(R.layout.popup_window, null);
        // Dismissing the old popup before building a new one keeps at most one on screen across
        // repeated taps.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow=new PopupWindow();
        popupWindow.setContentView(popView);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        RecyclerView recyclerView = popView.findViewById(R.id.re_postList);
        PopupAdapter adapter = new PopupAdapter();
        LinearLayoutManager linearLayoutManager =
                new LinearLayoutManager(Test.this);
        //给RecyclerView设置布局管理器
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // Anchored to the action bar, so the list drops down directly beneath it.
        popupWindow.showAsDropDown(actionBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the fullscreen flag before the layout is set so this screen shows the status bar.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.test);

        actionBar=findViewById(R.id.lin_myActionBar);
        actionBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the popup window from outliving the activity it belongs to.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Fixed placeholder list with one layout and five rows, each labelled with the same text.
     */
    class PopupAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((ItemViewHolder) holder, position);
        }

        public ItemViewHolder createItemView(ViewGroup parent, int viewType) {
            return ItemViewHolder.createViewHolder(Test.this, parent, R.layout.popup_window_item);
        }


        public void bindItemView(ItemViewHolder holder, int position) {
            holder.setText(R.id.tv_deviceName,"sdf");
        }

        @Override
        public int getItemCount() {
            return 5;
        }
    }
}
