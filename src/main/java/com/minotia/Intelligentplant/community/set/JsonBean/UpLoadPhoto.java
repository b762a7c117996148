/*
 * Holds the same thirteen fields as JsonChangeEmail: a result code, an error message, profile
 * strings including Photo, a user id, and an API key with three expiry fields. Every getter
 * returns its field unchanged, and every setter overwrites it without validation. Nothing here
 * reads, encodes or transfers image data, since Photo is only a String like the other profile
 * values.
 */
package com.minotia.Intelligentplant.community.set.JsonBean;

public class UpLoadPhoto {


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
     * The two int fields start at 0, so an unset UserID or ResultCode reads the same as an
     * explicit 0.
     */
    private int UserID;
    private int ResultCode;
    /**
     * This field starts at 0.0 and is independent of KeyExpire and KeyExpireString, which start as
     * null; setting one leaves the others as they were.
     */
    private double KeyExpireUtcSeconds;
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
    public int getResultCode() {
        return ResultCode;
    }
    public void setResultCode(int resultCode) {
        ResultCode = resultCode;
    }
    public double getKeyExpireUtcSeconds() {
        return KeyExpireUtcSeconds;
    }
    /**
     * The last setter, like the rest, simply replaces the stored value; a negative or zero value
     * is accepted as is.
     */
    public void setKeyExpireUtcSeconds(double keyExpireUtcSeconds) {
        KeyExpireUtcSeconds = keyExpireUtcSeconds;
    }


}
