/*
 * Holds a result code and an error message in plain fields with getters and setters; nothing is
 * checked, and unset fields read as 0 and null.
 */
package com.minotia.Intelligentplant.ui.sc910.bean;

public class DeleteDevice {

    private int ResultCode;
    private String ErrorMessage;

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public int getResultCode() {
        return ResultCode;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public void setResultCode(int resultCode) {
        ResultCode = resultCode;
    }

}
