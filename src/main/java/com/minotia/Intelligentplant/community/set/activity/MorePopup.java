/*
 * Inflates the more_popup layout and shows it as a focusable dropdown under a given view. The
 * popup closes when touched outside or when its cancel text is tapped.
 */
package com.minotia.Intelligentplant.community.set.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.RainRobot.RainRobotPlus.R;

/**
 * The "more" popup of a post row in GetUserPostById, shown below the row's "more" button.
 */
public class MorePopup {

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public void show(View anchor) {
            // Inflated with a null parent, so the root's layout params are dropped and the
            // window's WRAP_CONTENT size applies.
            View content = LayoutInflater.from(context).inflate(R.layout.more_popup, null);
            // Declared final so the click listener below can dismiss this same window.
            final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.setOutsideTouchable(true);
            content.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
            popup.showAsDropDown(anchor);
        }
    }
}
