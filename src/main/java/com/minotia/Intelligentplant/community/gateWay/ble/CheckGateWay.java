/*
 * Screen that blinks a gateway image between two pictures every 500 ms and opens GateWayKit when
 * the next button is pressed. The blink Runnable posts itself again each time it runs, so the loop
 * continues until onDestroy removes it.
 */
package com.minotia.Intelligentplant.community.gateWay.ble;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.RainRobot.RainRobotPlus.R;
import com.minotia.Intelligentplant.community.base.BaseActivity;

public class CheckGateWay extends BaseActivity {

    private Button nextButton;
    private ImageView gateWayImage;

    /**
     * false means the next tick shows wangguan2: the first tick, at 500 ms, shows wangguan2 and
     * the second, at 1000 ms, shows wangguan1.
     */
    private boolean showingFirst = false;
    private Handler handler = new Handler();
    private Runnable blinkTask = new Runnable() {
        @Override
        public void run() {
            if (!showingFirst){
                gateWayImage.setImageResource(R.mipmap.wangguan2);
                showingFirst = true;
            }else {
                showingFirst = false;
                gateWayImage.setImageResource(R.mipmap.wangguan1);
            }
            // Posting again from inside run keeps exactly one pending task for the loop.
            handler.postDelayed(this,500);
        }
    };

    private void initViews(){
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CheckGateWay.this, GateWayKit.class);
                startActivity(intent);
            }
        });

        gateWayImage = (ImageView) findViewById(R.id.iv_gateWay);

        // Starts the loop after gateWayImage is assigned, because each tick writes to that view.
        handler.postDelayed(blinkTask,500);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_gate_way);

        initViews();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the pending task stops the loop; otherwise it would keep setting images on the
        // destroyed activity's view.
        handler.removeCallbacks(blinkTask);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // the blink loop is still running; avoid starting a second one
        handler.removeCallbacks(blinkTask);
        handler.postDelayed(blinkTask,500);
    }
}
