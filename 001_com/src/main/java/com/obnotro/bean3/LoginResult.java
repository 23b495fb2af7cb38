/*
 * Extends UserResult with the login-only values: a jwt string and a key set made of privateKey,
 * publicKeyX and publicKeyY, all held as strings.
 */
package com.obnotro.bean3;

/**
 * 登录返回的用户信息（含令牌与密钥）
 */
public class LoginResult extends UserResult {

    private String jwt;
    private String privateKey;
    /**
     * The public key is held as two separate strings, X and Y, each set and read on its own.
     */
    private String publicKeyX;
    private String publicKeyY;

    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getPublicKeyX() {
        return publicKeyX;
    }

    public void setPublicKeyX(String publicKeyX) {
        this.publicKeyX = publicKeyX;
    }

    public String getPublicKeyY() {
        return publicKeyY;
    }

    public void setPublicKeyY(String publicKeyY) {
        this.publicKeyY = publicKeyY;
    }
}
