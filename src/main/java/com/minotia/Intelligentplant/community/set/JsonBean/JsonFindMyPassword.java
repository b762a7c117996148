/*
 * Holds only a ResultCode int and an ErrorMessage string behind plain accessors; ResultCode reads
 * 0 and ErrorMessage reads null until set.
 */
package com.minotia.Intelligentplant.community.set.JsonBean;

public class JsonFindMyPassword {



    private int ResultCode;
    private String ErrorMessage;
    public int getResultCode() {
        return ResultCode;
    }
    public void setResultCode(int resultCode) {
        ResultCode = resultCode;
    }
    public String getErrorMessage() {
        return ErrorMessage;
    }
    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

}
