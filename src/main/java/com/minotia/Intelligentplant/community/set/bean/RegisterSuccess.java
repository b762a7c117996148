/*
 * Plain mutable holder for an account record: a result code, an API key with three expiry fields,
 * the user ID, email, nickname, phone, photo and an error message, each with a getter and a setter
 * that store and return the value unchanged.
 */
package com.minotia.Intelligentplant.community.set.bean;

public class RegisterSuccess {

    /**
     * Primitive fields default to zero, so ResultCode and UserID read 0 and KeyExpireUtcSeconds
     * reads 0.0 until set; the String fields read null.
     */
    private int ResultCode;
    private String API_KEY;
    private int UserID;
    private String Email;
    private String NickName;
    private String Phone;
    private String ErrorMessage;
    private String Photo;
    /**
     * The expiry is kept three ways, as two Strings and as a double of seconds, each set on its
     * own; nothing here keeps them consistent.
     */
    private String KeyExpireString;
    private String KeyExpire;
    private double KeyExpireUtcSeconds;

    public int getResultCode() {
        return ResultCode;
    }

    public String getAPI_KEY() {
        return API_KEY;
    }

    public int getUserID() {
        return UserID;
    }

    public String getEmail() {
        return Email;
    }

    public String getNickName() {
        return NickName;
    }

    public String getPhone() {
        return Phone;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public String getPhoto() {
        return Photo;
    }

    public String getKeyExpireString() {
        return KeyExpireString;
    }

    public String getKeyExpire() {
        return KeyExpire;
    }

    public double getKeyExpireUtcSeconds() {
        return KeyExpireUtcSeconds;
    }

    public void setResultCode(int ResultCode) {
        this.ResultCode = ResultCode;
    }

    public void setAPI_KEY(String API_KEY) {
        this.API_KEY = API_KEY;
    }

    public void setUserID(int UserID) {
        this.UserID = UserID;
    }

    public void setEmail(String Email) {
        this.Email = Email;
    }

    public void setNickName(String NickName) {
        this.NickName = NickName;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    /**
     * Unlike the other setters, the parameter is lower-case errorMessage, so the plain assignment
     * reaches the field without this.
     */
    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public void setPhoto(String Photo) {
        this.Photo = Photo;
    }

    public void setKeyExpireString(String KeyExpireString) {
        this.KeyExpireString = KeyExpireString;
    }

    public void setKeyExpire(String KeyExpire) {
        this.KeyExpire = KeyExpire;
    }

    public void setKeyExpireUtcSeconds(double KeyExpireUtcSeconds) {
        this.KeyExpireUtcSeconds = KeyExpireUtcSeconds;
    }
}
