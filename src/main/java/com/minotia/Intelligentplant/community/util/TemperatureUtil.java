/*
 * Converts between Celsius and Fahrenheit and formats millimetres as metres.
 */
package com.minotia.Intelligentplant.community.util;

import java.text.DecimalFormat;

public class TemperatureUtil {

    //摄氏度转华氏度
    public static float celsiusToFahrenheit(float c){
        // Example: 100 °C gives 9*100/5+32 = 212 °F.
        float fh = (9*c)/5+32;
        return fh;
    }

    //华氏度转摄氏度
    public static float fahrenheitToCelsius(float f){
        float ch = (f-32)*5/9;

        return ch;
    }

    //转换成米
    public static String toMeterString(int millimeters){
        double value = 0.001 * millimeters;
        // Always three decimals and at least one integer digit, so 1234 gives "1.234" and 5 gives
        // "0.005"; the decimal separator follows the default locale.
        DecimalFormat df = new DecimalFormat("######0.000");
        String str = df.format(value);
        return str;
    }

}
