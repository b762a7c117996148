/*
 * Shows a screen with a header row that opens and closes a drop-down popup list. Each time the
 * popup opens, a new PopupWindow is built and anchored under that row. Tapping outside the popup,
 * or tapping the row again, dismisses it, and the activity also dismisses an open popup when it is
 * destroyed. The inner adapter always reports five rows and binds the same text into each one.
 */
package com.minotia.Intelligentplant.ui.SceneActivity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.community.view.ItemViewHolder;

public class EasyControlActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout downLayout;
    private Button button;
    private View popupView;
    private LinearLayoutManager layoutManager;
    private RecyclerView popupList;
    private PopupAdapter adapter;
    private PopupWindow popupWindow;
    private void initExtra() {

    }

    private void initViews() {
        downLayout = (LinearLayout)findViewById(R.id.lin_down);
        downLayout.setOnClickListener(this);
        button = (Button)findViewById(R.id.button);

    }
    /**
     * Builds a new PopupWindow on every call and overwrites popupWindow, so onClick and onDestroy
     * only ever see the most recent one. The content view is inflated with a null parent, so the
     * width and height are set directly on the window. Its list gets its own adapter and
     * LinearLayoutManager.
     */
    private void showPopup() {
        popupView = LayoutInflater.from(this).inflate(R.layout.popup_window,null);
        popupWindow =  new PopupWindow();
        popupWindow.setContentView(popupView);
        popupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setAnimationStyle(R.style.PopupAnimationTopBottom);
        popupList = (RecyclerView) popupView.findViewById(R.id.re_postList);
        adapter = new PopupAdapter();
        layoutManager = new LinearLayoutManager(this);
        popupList.setLayoutManager(layoutManager);
        popupList.setAdapter(adapter);
        popupWindow.showAsDropDown(downLayout);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Outside touches reach this interceptor because the window is outside-touchable.
                // Such a touch is consumed and dismisses the window. Every other event returns
                // false and is handled normally by the popup.
                if (event.getAction() ==MotionEvent.ACTION_OUTSIDE){
                    popupWindow.dismiss();
                    return true;

                }
                return false;

            }


        });


    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_down:
                // Toggles the popup: if one is showing it is dismissed; otherwise a fresh one is
                // built and shown. A null check is needed because no popup exists until the first
                // tap.
                if (popupWindow !=null && popupWindow.isShowing()){
                    popupWindow.dismiss();
                } else {
                    showPopup();
                }
                break;

            default:
                break;
        }


    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.easy_control_activity);
        initViews();
        initExtra();
    }

    @Override
    public void onDestroy() {
        // Dismisses a popup that is still showing before the activity's window goes away, so the
        // popup is not left attached to a destroyed activity.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }
    /**
     * onCreateViewHolder and onBindViewHolder just call inflateItem and bindItem. bindItem ignores
     * position, so all five rows show identical text.
     */
    class PopupAdapter extends RecyclerView.Adapter {

        public ItemViewHolder inflateItem(ViewGroup parent, int viewType) {
            ItemViewHolder holder = null;

            holder = ItemViewHolder.createViewHolder(EasyControlActivity.this, parent,
                    R.layout.popup_window_item);
            return holder;
        }

        public void bindItem(ItemViewHolder holder, int position) {


            holder.setText(R.id.tv_deviceName, "sdf");
        }

        @Override
        public int getItemCount() {
            return 5;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateItem(parent, viewType);
        }
    }
}
