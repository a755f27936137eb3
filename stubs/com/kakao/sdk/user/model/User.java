package com.kakao.sdk.user.model;

/**
 * Stand-in for the Kakao SDK (not served): a user; b() is the id, a() whether the user has signed
 * up to the app, c() the Kakao account.
 */
public class User {
    private final Long id;
    private final Boolean hasSignedUp;
    private final Account kakaoAccount;

    public User(Long id, Boolean hasSignedUp, Account kakaoAccount) {
        this.id = id;
        this.hasSignedUp = hasSignedUp;
        this.kakaoAccount = kakaoAccount;
    }

    public Boolean a() {
        return hasSignedUp;
    }

    public Long b() {
        return id;
    }

    public Account c() {
        return kakaoAccount;
    }
}
