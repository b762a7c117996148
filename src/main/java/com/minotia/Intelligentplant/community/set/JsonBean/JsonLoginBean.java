/*
 * Holds a result code, an error message, nickname, phone, photo and email strings, a user id, and
 * an API key with its expiry. Unlike the other profile holders, it has no Brithday or Gender
 * field. Every getter returns its field as stored, and every setter overwrites it without checks.
 */
package com.minotia.Intelligentplant.community.set.JsonBean;

public class JsonLoginBean {

    private String NickName;
    private String Phone;
    private String Photo;
    private String API_KEY;
    private String ErrorMessage;
    private String Email;
    /**
     * The expiry is kept three ways: this double, which starts at 0.0, and the KeyExpire and
     * KeyExpireString strings, which start as null. Each is set on its own, so they can disagree.
     */
    private double KeyExpireUtcSeconds;
    private String KeyExpire;
    private String KeyExpireString;
    /**
     * UserID and ResultCode both start at 0, so an unset value cannot be told apart from an
     * explicit 0.
     */
    private int UserID;
    private int ResultCode;

    public String getAPI_KEY() {
        return API_KEY;
    }

    public void setAPI_KEY(String API_KEY) {
        this.API_KEY = API_KEY;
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

    public double getKeyExpireUtcSeconds() {
        return KeyExpireUtcSeconds;
    }

    public void setKeyExpireUtcSeconds(double keyExpireUtcSeconds) {
        KeyExpireUtcSeconds = keyExpireUtcSeconds;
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

    public int getResultCode() {
        return ResultCode;
    }

    /**
     * Any int is stored unchanged; no range or meaning is enforced here.
     */
    public void setResultCode(int resultCode) {
        ResultCode = resultCode;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }
}
