/*
 * Holds the same thirteen fields as JosnChangeNickName: a result code, an error message, profile
 * strings, a user id and an API key with three expiry fields. The fields are declared in a
 * different order, but each accessor still reads or writes its own field directly. Every getter
 * returns the field unchanged, and every setter overwrites it without validation or copying.
 */
package com.minotia.Intelligentplant.community.set.JsonBean;

public class JsonChangeEmail {

    private String API_KEY;
    private String Brithday;
    private String Email;
    private String ErrorMessage;
    private String Gender;
    private String KeyExpire;
    private String KeyExpireString;
    private String NickName;
    private String Phone;
    private String Photo;
    /**
     * UserID is a primitive int and starts at 0, so callers cannot tell an unset id from an id of
     * 0.
     */
    private int UserID;
    /**
     * This expiry value starts at 0.0 and is stored apart from the KeyExpire and KeyExpireString
     * fields, which start as null; nothing here keeps the three in step.
     */
    private double KeyExpireUtcSeconds;

    /**
     * ResultCode also starts at 0 until setResultCode is called, so a result code of 0 looks the
     * same as one that was never set.
     */
    private int ResultCode;


    public String getAPI_KEY() {
        return API_KEY;
    }

    public void setAPI_KEY(String API_KEY) {
        this.API_KEY = API_KEY;
    }

    public String getBrithday() {
        return Brithday;
    }

    public void setBrithday(String brithday) {
        Brithday = brithday;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public String getGender() {
        return Gender;
    }

    public void setGender(String gender) {
        Gender = gender;
    }

    public String getKeyExpire() {
        return KeyExpire;
    }

    public void setKeyExpire(String keyExpire) {
        KeyExpire = keyExpire;
    }

    public String getKeyExpireString() {
        return KeyExpireString;
    }

    public void setKeyExpireString(String keyExpireString) {
        KeyExpireString = keyExpireString;
    }

    public String getNickName() {
        return NickName;
    }

    public void setNickName(String nickName) {
        NickName = nickName;
    }

    public String getPhone() {
        return Phone;
    }

    public void setPhone(String phone) {
        Phone = phone;
    }

    public String getPhoto() {
        return Photo;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public double getKeyExpireUtcSeconds() {
        return KeyExpireUtcSeconds;
    }

    public void setKeyExpireUtcSeconds(double keyExpireUtcSeconds) {
        KeyExpireUtcSeconds = keyExpireUtcSeconds;
    }

    public int getResultCode() {
        return ResultCode;
    }

    /**
     * This setter accepts any int, including negative values, and replaces the previous code
     * outright.
     */
    public void setResultCode(int resultCode) {
        ResultCode = resultCode;
    }
}
