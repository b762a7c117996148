/*
 * Shows a weather header for the city saved in the "cityList" preferences under "city". onCreate
 * inflates the header into lin_main, registers the MyMasterHttp callback, and then requests
 * weather for the saved city. The callback fills the header's text views from the JSON reply
 * parsed into WeatherBean, or shows the error message as a toast. The header must exist before a
 * reply arrives because the callback writes into its views.
 */
package com.minotia.Intelligentplant.ui.sc6400;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.RainRobot.RainRobotPlus.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.minotia.Intelligentplant.community.MasterHttp.MyMasterHttp;
import com.minotia.Intelligentplant.community.base.BaseActivity;
import com.minotia.Intelligentplant.ui.sc910.bean.WeatherBean;

public class new_control extends BaseActivity {
    private MyMasterHttp masterHttp;
    /**
     * Filled by loadWeather from preferences; an empty value means no request is made.
     */
    private String cityName = "";

    private TextView locationText;//当前城市
    private TextView temperatureText;//当前温度
    private TextView weatherTypeText;//白天天气
    private TextView requestTimeText;//当前数据时间
    private TextView highText;//白天最高温
    private TextView lowText;//夜间最低温
    private TextView humidityText;//空气湿度
    private TextView windText;//风速
    private View headView;

    //天气
    private void initHttp() {
        masterHttp = new MyMasterHttp(this);
        // Only a "Success" reply of type "GetWeather" fills the header. A success of another type
        // does nothing, and any other message goes to the toast.
        masterHttp.setOnMasterHttpCallBackListener(new MyMasterHttp.MasterHttpCallBackListener() {
            @Override
            public void callBack(Bundle bundle) {
                String sRes = bundle.getString("message");
                if (sRes.equals("Success")) {
                    String data;
                    String type = bundle.getString("type");
                    if (type.equals("GetWeather")) {
                        data = bundle.getString("data");
                        Gson gson = new Gson();
                        // Every value below is reached through the same chain of getters, so a
                        // missing level in the JSON yields a null that throws NullPointerException
                        // and stops the update partway. Today's description, high and low all come
                        // from forecast entry 0.
                        WeatherBean weatherBean = gson.fromJson(data, new TypeToken<WeatherBean>() {
                        }.getType());
                        locationText.setText(weatherBean.getQuery().getResults().getChannel().getLocation().getCity());
                        weatherTypeText.setText(weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(0).getText());
                        // Values are shown as returned, with units appended: °F for the current,
                        // high and low temperatures, % for humidity and mph for wind.
                        temperatureText.setText(weatherBean.getQuery().getResults().getChannel().getItem().getCondition().getTemp()+"\u00b0F");
                        requestTimeText.setText("Last async at"+weatherBean.getQuery().getResults().getChannel().getLastBuildDate());
                        highText.setText(weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(0).getHigh()+"\u00b0F");
                        lowText.setText(weatherBean.getQuery().getResults().getChannel().getItem().getForecast().get(0).getLow()+"\u00b0F");
                        humidityText.setText(weatherBean.getQuery().getResults().getChannel().getAtmosphere().getHumidity()+"%");
                        windText.setText(weatherBean.getQuery().getResults().getChannel().getWind().getSpeed()+"mph");
                        Log.e("============天气地址===", weatherBean.getQuery().getResults().getChannel().getLocation().getCity()+"");
                    }
                } else {

                    Log.e("================", bundle.getString("message")+"");
                    Toast.makeText(new_control.this, bundle.getString("message"), Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * The layout is inflated without a parent, so its root layout params are not applied; full
     * width and wrap-content height are set here instead. The lookups below fill the fields the
     * weather callback writes to.
     */
    private View createHeadView() {
        headView = LayoutInflater.from(this)
                .inflate(R.layout.devices_head_view2, null, false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        headView.setLayoutParams(params);

        locationText = headView.findViewById(R.id.tv_location);
        temperatureText = headView.findViewById(R.id.tv_temperature);
        weatherTypeText = headView.findViewById(R.id.tv_weatherType);
        requestTimeText = headView.findViewById(R.id.tv_requestTime);
        lowText = headView.findViewById(R.id.tv_low);
        highText = headView.findViewById(R.id.tv_high);
        humidityText = headView.findViewById(R.id.tv_humidity);
        windText = headView.findViewById(R.id.tv_wind);

        return headView;
    }

    //加载定位数据
    private void loadWeather() {
        SharedPreferences sharedPreferences = getSharedPreferences("cityList", MODE_PRIVATE);
        // A missing key yields "", in which case no request is made and the header keeps the text
        // from its layout.
        cityName = sharedPreferences.getString("city", "");

        if(!cityName.equals("")){
            masterHttp.getWeather(cityName);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sc6400_new_main);
        ((LinearLayout) findViewById(R.id.lin_main)).addView(createHeadView());
        initHttp();
        loadWeather();
    }
}
