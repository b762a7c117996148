package com.minotia.Intelligentplant.community.bean;

import java.util.List;

/**
 * Answer of GET GetBanner, read with Gson: reason 0 is success, rest the banners. ActionTypeID
 * 1 opens ActionUrl as a web page, 2 as a video.
 */
public class NewBannerInfo {
    private int reason;
    private List<Rest> rest;

    public int getReason() {
        return reason;
    }

    public List<Rest> getRest() {
        return rest;
    }

    public static class Rest {
        private String ID;
        private String ActionUrl;
        private String ImageUrl;
        private String Title;
        private int ActionTypeID;
        private String LanguageCode;

        public String getID() {
            return ID;
        }

        public String getActionUrl() {
            return ActionUrl;
        }

        public String getImageUrl() {
            return ImageUrl;
        }

        public String getTitle() {
            return Title;
        }

        public int getActionTypeID() {
            return ActionTypeID;
        }

        public String getLanguageCode() {
            return LanguageCode;
        }
    }
}
