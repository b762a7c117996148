/*
 * Compound title bar that inflates my_action_bar into itself and offers setters for its back
 * button, two function icons, a post text and a title. By default, clicking the back area finishes
 * the hosting Activity. Only the (context, attrs) constructor inflates and binds the children, and
 * the setters depend on those bindings.
 */
package com.minotia.Intelligentplant.community.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;

public class MyAcitonBar extends LinearLayout {

    private Context context;
    private ImageView backIcon,function1Icon,function2Icon;
    private TextView titleView,postView;
    private LinearLayout backLayout,barLayout;

    /**
     * Casts the stored context to Activity, so the bar must be created with an Activity context or
     * a click throws ClassCastException.
     */
    private OnClickListener backClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ((Activity) context).finish();
        }
    };

    public MyAcitonBar(Context context) {
        super(context);
        this.context=context;
    }

    public MyAcitonBar(Context context,AttributeSet attrs) {
        super(context, attrs);
        this.context=context;

        // attachToRoot is true, so the inflated children become children of this LinearLayout and
        // the findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.my_action_bar, this,true);

        backIcon = (ImageView) findViewById(R.id.iv_back);
        backLayout = (LinearLayout) findViewById(R.id.lin_back);
        barLayout = (LinearLayout) findViewById(R.id.lin_bar);

        // The default listener goes on the whole back layout, not just the icon, so a tap anywhere
        // in that area closes the screen.
        backLayout.setOnClickListener(backClickListener);

        titleView = (TextView) findViewById(R.id.tv_title);
        postView = (TextView) findViewById(R.id.tv_post);

        function1Icon = (ImageView) findViewById(R.id.iv_function1);
        function2Icon = (ImageView) findViewById(R.id.iv_function2);
    }

    /**
     * Sets the listener on the inner icon only, while the surrounding back layout keeps its finish
     * listener. Taps on the icon go to the given listener, and taps elsewhere in the layout still
     * finish.
     */
    public void setBackClickListner(OnClickListener listner){
        backIcon.setOnClickListener(listner);
    }

    public void setBackResurce(int resource){
        backIcon.setImageResource(resource);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden back area takes no room in the layout.
     */
    public void setBackVisibility(boolean isVisibility){
        if(isVisibility){
            backLayout.setVisibility(View.VISIBLE);
        }else{
            backLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Overrides the View method so the background goes on the inner bar layout instead of on this
     * view itself.
     */
    @Override
    public void setBackgroundResource(int resource) {
        barLayout.setBackgroundResource(resource);
    }

    public void setIv1ClickListner(OnClickListener listner){
        function1Icon.setOnClickListener(listner);
    }

    public void setIv1Resurce(int resource){
        function1Icon.setImageResource(resource);
    }

    public void setIv1Visibility(boolean isVisibility){
        if(isVisibility){
            function1Icon.setVisibility(View.VISIBLE);
        }else{
            function1Icon.setVisibility(View.GONE);
        }
    }

    public void setIv2ClickListner(OnClickListener listner){
        function2Icon.setOnClickListener(listner);
    }

    public void setIv2Resurce(int resource){
        function2Icon.setImageResource(resource);
    }

    public void setIv2Visibility(boolean isVisibility){
        if(isVisibility){
            function2Icon.setVisibility(View.VISIBLE);
        }else{
            function2Icon.setVisibility(View.GONE);
        }
    }

    public void setPost(String post){
        postView.setText(post);
    }

    public void setPostClickListner(OnClickListener listner){
        postView.setOnClickListener(listner);
    }

    public void setPostVisibility(boolean isVisibility){
        if(isVisibility){
            postView.setVisibility(View.VISIBLE);
        }else{
            postView.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title){
        titleView.setText(title);
    }
}
