/*
 * A LinearLayout that inflates the actionbar layout into itself and lets callers set its title
 * text and the image of its first icon. Only the (context, attrs) constructor, which runs when the
 * view is inflated from XML, inflates the layout and binds the three images and the title.
 */
package com.minotia.Intelligentplant.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;

public class MyLinearLayout extends LinearLayout{

    private ImageView firstImage;
    private ImageView secondImage;
    private ImageView thirdImage;
    private TextView titleView;

    public MyLinearLayout(Context context){
        super(context);
    }

    public MyLinearLayout(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater lif = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views as children of this layout.
        lif.inflate(R.layout.actionbar, this);
        firstImage = (ImageView) findViewById(R.id.imageView1);
        secondImage = (ImageView) findViewById(R.id.imageView2);
        thirdImage = (ImageView) findViewById(R.id.imageView3);
        titleView = (TextView) findViewById(R.id.textView1);
    }

    public void setTextViewText(String title){
        titleView.setText(title);
    }

    /**
     * Changes only the first of the three bound images and leaves the other two as they are.
     */
    public void setImageResource(int id){
        firstImage.setImageResource(id);
    }
}
