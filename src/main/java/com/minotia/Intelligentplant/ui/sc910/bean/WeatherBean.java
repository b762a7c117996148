/*
 * Mirrors the nested JSON of a weather query as plain classes. The chain runs from query through
 * results and channel to location, item, atmosphere and wind, and item holds the current condition
 * and a list of forecast days. Fields have getters and no setters, so no shown code assigns them.
 * Any level is null when its key is absent, so a reader walking
 * getQuery().getResults().getChannel() must check each step.
 */
package com.minotia.Intelligentplant.ui.sc910.bean;

import java.util.List;

/**
 * Stands in for the app's missing weather bean: the weather query's JSON as Gson reads it
 * (query.results.channel with location, item.condition, item.forecast, lastBuildDate,
 * atmosphere and wind). Temperatures are strings of degrees Fahrenheit.
 */
public class WeatherBean {

    /**
     * Field names must equal the JSON keys, since no naming annotations map them.
     */
    private QueryBean query;

    public QueryBean getQuery() {
        return query;
    }

    public static class QueryBean {
        private ResultsBean results;

        public ResultsBean getResults() {
            return results;
        }
    }

    public static class ResultsBean {
        private ChannelBean channel;

        public ChannelBean getChannel() {
            return channel;
        }
    }

    public static class ChannelBean {
        private LocationBean location;
        private ItemBean item;
        private String lastBuildDate;
        private AtmosphereBean atmosphere;
        private WindBean wind;

        public LocationBean getLocation() {
            return location;
        }

        public ItemBean getItem() {
            return item;
        }

        public String getLastBuildDate() {
            return lastBuildDate;
        }

        public AtmosphereBean getAtmosphere() {
            return atmosphere;
        }

        public WindBean getWind() {
            return wind;
        }
    }

    public static class LocationBean {
        private String city;

        public String getCity() {
            return city;
        }
    }

    public static class ItemBean {
        private ConditionBean condition;
        /**
         * One entry per forecast day, in the order of the JSON array.
         */
        private List<ForecastBean> forecast;

        public ConditionBean getCondition() {
            return condition;
        }

        public List<ForecastBean> getForecast() {
            return forecast;
        }
    }

    public static class ConditionBean {
        /**
         * Text, not a number: parse before any arithmetic, for example "72" to 72.
         */
        private String temp;

        public String getTemp() {
            return temp;
        }
    }

    public static class ForecastBean {
        private String day;
        /**
         * high and low are also strings and need parsing before they can be compared.
         */
        private String high;
        private String low;
        private String text;

        public String getDay() {
            return day;
        }

        public String getHigh() {
            return high;
        }

        public String getLow() {
            return low;
        }

        public String getText() {
            return text;
        }
    }

    public static class AtmosphereBean {
        /**
         * Kept as the raw string from the reply, with no unit added here.
         */
        private String humidity;

        public String getHumidity() {
            return humidity;
        }
    }

    public static class WindBean {
        /**
         * Raw string as received; no conversion is done in this class.
         */
        private String speed;

        public String getSpeed() {
            return speed;
        }
    }
}
