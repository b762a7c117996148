package com.minotia.Intelligentplant.community.set.JsonBean;

/**
 * Body of POST Account/Register, sent as JSON by MySetHttpUtil.doRegister. The keys are the
 * field names.
 */
public class JsonRegisterBean {
    private String Email;
    private String Password;
    private String VerificationCode;

    public void setEmail(String email) {
        Email = email;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public void setVerificationCode(String verificationCode) {
        VerificationCode = verificationCode;
    }
}
