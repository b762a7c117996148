/*
 * Holds one user record as plain mutable state: a result code and error message, profile values
 * such as nickname, phone, photo, Brithday, gender and email, a numeric user id, and an API key
 * whose expiry is kept in three separate fields. Each getter returns its field unchanged, and each
 * setter overwrites it with no checks or conversion. The object therefore holds only what callers
 * or a mapper put into it, and no field is derived from another.
 */
package com.minotia.Intelligentplant.community.set.JsonBean;

public class JosnChangeNickName {

    private String NickName;
    private String Phone;
    private String Photo;
    private String Brithday;
    /**
     * UserID starts at 0 like every int field here, so a value that was never set reads the same
     * as an explicit 0.
     */
    private int UserID;
    private String Email;
    private String KeyExpire;
    /**
     * This is the only double field and starts at 0.0, while the KeyExpire and KeyExpireString
     * fields start as null; setting one of the three expiry fields never updates the other two.
     */
    private double KeyExpireUtcSeconds;
    private String API_KEY;
    private String ErrorMessage;
    private String Gender;
    private int ResultCode;
    private String KeyExpireString;
    public String getAPI_KEY() {
        return API_KEY;
    }
    public void setAPI_KEY(String API_KEY) {
        this.API_KEY = API_KEY;
    }
    public String getBrithday() {
        return Brithday;
    }
    public void setBrithday(String birthday) {
        Brithday = birthday;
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
    public void setResultCode(int resultCode) {
        // Any int is stored as given; nothing here limits ResultCode to a known set of values.
        ResultCode = resultCode;
    }
    public int getUserID() {
        return UserID;
    }
    public void setUserID(int userID) {
        UserID = userID;
    }

}
