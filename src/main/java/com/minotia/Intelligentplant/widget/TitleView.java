/*
 * Composes a title bar from an inflated layout: a back area, a title with a subtitle, a left
 * title, an icon beside the title, a search icon, menu text and a menu image, and a progress bar.
 * Only the constructor that takes an AttributeSet, the one used for XML layouts, inflates the
 * children and wires up the back area. The setters depend on an instance created that way. By
 * default, pressing the back area finishes the hosting Activity. The remaining setters pass text,
 * images, visibility and listeners straight to the child views.
 */
package com.minotia.Intelligentplant.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.RainRobot.RainRobotPlus.R;

public class TitleView extends RelativeLayout {
    private ImageView backImage;

    private TextView titleName;
    private TextView leftTitle;
    private TextView futitleText;
    private TextView menuText;
    private ImageView menuImage;
    private ImageView searchImage;
    private ImageView followTitleNameImage;
    private ProgressBar progressBar;
    /**
     * Kept for resource lookups and for the default back action, which casts it to Activity.
     */
    private Context context;
    private LinearLayout backLayout;
    private RelativeLayout menuLayout;

    public TitleView(Context context) {
        super(context);
        this.context = context;
    }

    public TitleView(Context context, AttributeSet attrs) {

        super(context, attrs);
        this.context = context;
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below search them.
        LayoutInflater.from(context).inflate(R.layout.titile_view_layout,
                this, true);
        backImage = (ImageView) findViewById(R.id.title_back);
        backLayout = (LinearLayout) findViewById(R.id.title_back_view);

        titleName = (TextView) findViewById(R.id.title_name);
        leftTitle = (TextView) findViewById(R.id.left_title);
        menuText = (TextView) findViewById(R.id.title_menu);
        progressBar = (ProgressBar) findViewById(R.id.dc_loading);
        searchImage = (ImageView) findViewById(R.id.title_search);
        menuImage = (ImageView) findViewById(R.id.menuimg);
        // backListener is a field initializer, which Java runs right after super(), so it is
        // already set here.
        backLayout.setOnClickListener(backListener);

        followTitleNameImage = (ImageView) findViewById(R.id.icon_follow_titilename);
        menuLayout = (RelativeLayout)findViewById(R.id.title_menu_layout);
        futitleText = (TextView)findViewById(R.id.futitle_text);
    }


    public TitleView(Context context, AttributeSet attrs,
                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    private View.OnClickListener backListener = new View.OnClickListener() {
        // Throws ClassCastException if the view was inflated with a Context that is not an
        // Activity.
        public void onClick(View v) {
            ((Activity) context).finish();
        }
    };

    public View getBackView() {
        return backImage;
    }

    public TextView getTitleName() {
        return titleName;
    }

    public void setBackButton(int resID) {

        // Also forces the back image visible.
        backImage.setImageResource(resID);
        backImage.setVisibility(View.VISIBLE);
    }

    public void setBackClickListner(View.OnClickListener listener) {

        // Replaces the default finish action; passing null removes the click listener from the
        // back area.
        this.backListener = listener;
        if (listener == null) {
            backLayout.setClickable(false);
        }
        backLayout.setOnClickListener(listener);
    }

    public void setBackVisibility(int visibility) {

        backLayout.setVisibility(visibility);
    }
    public void setFollowTitleNameImageClickListner(
            View.OnClickListener listener) {
        followTitleNameImage.setOnClickListener(listener);
    }

    public void setFollowTitleNameImageIcon(int resID) {
        followTitleNameImage.setImageResource(resID);
    }

    public void setFollowTitleNameImageVisibility(int visibility) {
        followTitleNameImage.setVisibility(visibility);
    }
    public void setLeftTitle(String title){
        leftTitle.setText(title);
    }
    public void setMenuBackground(int resID) {

        menuText.setBackgroundDrawable(getResources().getDrawable(resID));
    }

    public void setMenuClickListner(View.OnClickListener listener) {

        // The menu layout and the menu image get the same listener, so a tap on either fires it.
        menuLayout.setOnClickListener(listener);
        menuImage.setOnClickListener(listener);
    }

    public void setMenuImage(int resID) {

        // Puts the drawable to the left of the menu text; 0 means no drawable for the other three
        // sides.
        menuText.setCompoundDrawablesWithIntrinsicBounds(resID, 0, 0, 0);
    }

    public void setMenuText(int resID) {

        menuText.setText(context.getResources().getString(resID));
    }

    public void setMenuText(String text) {

        menuText.setText(text);
    }

    public void setMenuTextColorAndEnable(int resID) {

        // Only sets the text colour from a colour resource; enabling is done by setMenuViewEnable.
        menuText.setTextColor(context.getResources().getColor(resID));
    }

    public void setMenuTextSize(float size) {

        menuText.setTextSize(size);
    }

    public void setMenuViewEnable(boolean enable) {

        // Enables the menu layout and text but not the menu image, which keeps any listener from
        // setMenuClickListner.
        menuLayout.setEnabled(enable);

        menuText.setEnabled(enable);
    }

    public void setMenuVisibility(int visibility) {

        // Affects only the menu text; the menu layout and image keep their visibility.
        menuText.setVisibility(visibility);
    }

    public void setProgressBarVisibility(int visibility) {

        progressBar.setVisibility(visibility);
    }

    public void setSearchImageClickListner(View.OnClickListener listener) {
        searchImage.setOnClickListener(listener);
    }

    public void setSearchVisibility(int visibility) {

        searchImage.setVisibility(visibility);
    }

    public void setSerachImage(int resID) {

        searchImage.setImageResource(resID);
    }

    public void setTitleName(int textResourceID) {

        titleName.setText(context.getResources().getString(textResourceID));
    }

    public void setTitleName(String text) {

        titleName.setText(text);
    }
    public void setfutitle(String futitle) {
        // An empty string hides the subtitle, and any other text shows it again; null throws from
        // equals.
        if(futitle.equals("")) {
            futitleText.setVisibility(View.GONE);
        } else {
            futitleText.setVisibility(View.VISIBLE);
            futitleText.setText(futitle);
        }
    }
    public void setmenuimg(Bitmap bmp){menuImage.setImageBitmap(bmp);}
    public void setmenuimgResource(int resID){menuImage.setImageResource(resID);}
    public void setmenuimgVisibility(int visibility){menuImage.setVisibility(visibility);}

}
