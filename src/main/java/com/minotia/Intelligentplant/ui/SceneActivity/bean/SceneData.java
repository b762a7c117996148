/*
 * Holds a result code, an error message and a list of gardens, each with a background, id, name,
 * user id and a device list whose element type is left open.
 */
package com.minotia.Intelligentplant.ui.SceneActivity.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Unlike SceneBean, this outer class is not Serializable, though its DataBean is. Serializing a
 * DataBean still needs its Devices elements to be serializable at run time.
 */
public class SceneData {

    private String ErrorMessage;
    private int ResultCode;

    /**
     * getData returns null until setData runs, and setData keeps the caller's list rather than a
     * copy.
     */
    private List<DataBean> Data;

    public List<DataBean> getData() {
        return Data;
    }

    public void setData(List<DataBean> Data) {
        this.Data = Data;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String ErrorMessage) {
        this.ErrorMessage = ErrorMessage;
    }

    public int getResultCode() {
        return ResultCode;
    }

    public void setResultCode(int ResultCode) {
        this.ResultCode = ResultCode;
    }

    public static class DataBean implements Serializable {
        private String Background;
        private int GardenId;
        private String GardenName;
        private int UserId;
        /**
         * List<?> lets any element type be stored; reading it gives Object, so callers cast each
         * element themselves.
         */
        private List<?> Devices;



        public String getBackground() {
            return Background;
        }

        public void setBackground(String Background) {
            this.Background = Background;
        }

        public int getGardenId() {
            return GardenId;
        }

        public void setGardenId(int GardenId) {
            this.GardenId = GardenId;
        }

        public String getGardenName() {
            return GardenName;
        }

        public void setGardenName(String GardenName) {
            this.GardenName = GardenName;
        }

        public int getUserId() {
            return UserId;
        }

        public void setUserId(int UserId) {
            this.UserId = UserId;
        }

        public List<?> getDevices() {
            return Devices;
        }

        public void setDevices(List<?> Devices) {
            this.Devices = Devices;
        }

    }
}
