/*
 * Plain Java bean with one getter and one setter per field and no logic between them. String
 * fields are null and int fields are 0 until set, so a caller that reads a value the response left
 * out gets null or 0 rather than an error. The fields fall into four groups: identity and session
 * (user id, token, signature, type, key), the account typed at sign-in, profile data, and the
 * device facts.
 */
package com.caldatia.funny.caldatia.module.login.bean;

/**
 * The signed-in account as a login returns it, with what the app adds before saving it (the
 * account typed, the third-party id) and the device facts uploadLoginInfo sends.
 */
public class LoginData {
    /**
     * userId has the same int type as the userId field of LoginService.uploadLoginInfo, so it can
     * be passed there as is.
     */
    private int userId;
    private String token;
    private String userSig;
    private int userType;
    private String loginKey;
    /** The phone number the user signed in with. */
    private String accountToken;
    /** The third-party account the user signed in with. */
    private String userAccount;
    private String thirdPartyId;
    private String phone;
    /**
     * Unlike CountryObject.areaCode, which starts non-null, this areaCode is null until set.
     */
    private String areaCode;
    /**
     * Has the same name as the externalId of RegisterResult and the form field of bindAccount;
     * thirdPartyId is a separate field, and nothing in this class ties the two together.
     */
    private String externalId;
    private String password;
    private String nickName;
    private String avatar;
    private int sex;
    private int age;
    private int height;
    private String signature;
    /**
     * loginSource and loginType are plain ints with no range checked here; LoginService.login
     * sends form fields of the same names as ints.
     */
    private int loginSource;
    private int loginType;
    private String mac;
    /**
     * deviceId, deviceModel and deviceToken are nullable Strings, and LoginService.uploadLoginInfo
     * takes nullable Strings in the same places, so an unset value can be passed on directly.
     */
    private String deviceId;
    private String deviceModel;
    private String deviceToken;

    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getUserSig() { return userSig; }
    public void setUserSig(String userSig) { this.userSig = userSig; }
    public int getUserType() { return userType; }
    public void setUserType(int userType) { this.userType = userType; }
    public String getLoginKey() { return loginKey; }
    public void setLoginKey(String loginKey) { this.loginKey = loginKey; }
    public String getAccountToken() { return accountToken; }
    public void setAccountToken(String accountToken) { this.accountToken = accountToken; }
    public String getUserAccount() { return userAccount; }
    public void setUserAccount(String userAccount) { this.userAccount = userAccount; }
    public String getThirdPartyId() { return thirdPartyId; }
    public void setThirdPartyId(String thirdPartyId) { this.thirdPartyId = thirdPartyId; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getAreaCode() { return areaCode; }
    public void setAreaCode(String areaCode) { this.areaCode = areaCode; }
    public String getExternalId() { return externalId; }
    public void setExternalId(String externalId) { this.externalId = externalId; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public int getSex() { return sex; }
    public void setSex(int sex) { this.sex = sex; }
    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    public int getHeight() { return height; }
    public void setHeight(int height) { this.height = height; }
    public String getSignature() { return signature; }
    public void setSignature(String signature) { this.signature = signature; }
    public int getLoginSource() { return loginSource; }
    public void setLoginSource(int loginSource) { this.loginSource = loginSource; }
    public int getLoginType() { return loginType; }
    public void setLoginType(int loginType) { this.loginType = loginType; }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getDeviceModel() { return deviceModel; }
    public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; }
    public String getDeviceToken() { return deviceToken; }
    public void setDeviceToken(String deviceToken) { this.deviceToken = deviceToken; }
}
