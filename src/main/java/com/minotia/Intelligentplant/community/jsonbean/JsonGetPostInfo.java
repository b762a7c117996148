package com.minotia.Intelligentplant.community.jsonbean;

import com.minotia.Intelligentplant.community.bean.detail.ConentInfo;
import com.minotia.Intelligentplant.community.bean.detail.PsotInfo;

import java.util.List;

/**
 * Answer of GET GetPostInfo, read with Gson: reason 0 is success, rest the post (PsotInfo) and
 * one page of its comments (ConentInfo).
 */
public class JsonGetPostInfo {
    private int reason;
    private Rest rest;

    public int getReason() {
        return reason;
    }

    public Rest getRest() {
        return rest;
    }

    public static class Rest {
        private PsotInfo PsotInfo;
        private List<ConentInfo> ConentInfo;

        public PsotInfo getPsotInfo() {
            return PsotInfo;
        }

        public List<ConentInfo> getConentInfo() {
            return ConentInfo;
        }
    }
}
