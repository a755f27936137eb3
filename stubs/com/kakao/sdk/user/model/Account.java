package com.kakao.sdk.user.model;

/**
 * Stand-in for the Kakao SDK (not served): the Kakao account of a user; a() is the email, b() the
 * name.
 */
public class Account {
    private final String email;
    private final String name;

    public Account(String email, String name) {
        this.email = email;
        this.name = name;
    }

    public String a() {
        return email;
    }

    public String b() {
        return name;
    }
}
