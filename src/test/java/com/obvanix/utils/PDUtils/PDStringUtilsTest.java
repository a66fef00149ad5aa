package com.obvanix.utils.PDUtils;

import static org.junit.Assert.*;

import org.junit.Test;

/** The input rules of J2's login, registration and retrieval screens. */
public class PDStringUtilsTest {

    @Test
    public void accountRules() {
        assertTrue(PDStringUtils.isCustom("player_01"));
        assertFalse("must start with a letter", PDStringUtils.isCustom("1player"));
        assertFalse("too short", PDStringUtils.isCustom("abc"));
        assertFalse(PDStringUtils.isCustom("a@b.com"));
        assertTrue(PDStringUtils.isOverseaAccount("a.b@mail.com"));
        assertFalse("a phone number is not an overseas account", PDStringUtils.isOverseaAccount("0912345678"));
        assertTrue(PDStringUtils.isTwAccount("0912345678"));
        assertFalse(PDStringUtils.isTwAccount(""));
    }

    @Test
    public void emailAndPhoneRules() {
        assertTrue(PDStringUtils.isEmail("user.name+tag@mail.example.com"));
        assertFalse(PDStringUtils.isEmail("user@mail"));
        assertFalse(PDStringUtils.isEmail("user mail@x.com"));
        assertFalse(PDStringUtils.isEmail(null));
        assertFalse("over 50 characters", PDStringUtils.isRegisterEmail("a123456789012345678901234567890123456789012345678@mail.com"));
        assertTrue(PDStringUtils.isEmailCode(""));
        assertFalse(PDStringUtils.isEmailCode("12"));
        assertTrue(PDStringUtils.isMobileNO("0912345678"));
        assertFalse(PDStringUtils.isMobileNO("09-1234"));
        assertTrue(PDStringUtils.isPhoenCode("123456"));
        assertFalse(PDStringUtils.isPhoenCode("12ab"));
    }

    @Test
    public void passwordRules() {
        assertTrue(PDStringUtils.isPassword("abc123"));
        assertTrue(PDStringUtils.isPassword("P@ss!word_20chars__"));
        assertFalse("too short", PDStringUtils.isPassword("abc12"));
        assertFalse("too long", PDStringUtils.isPassword("abcdefghij0123456789x"));
        assertFalse("no spaces", PDStringUtils.isPassword("abc 123"));
        assertFalse(PDStringUtils.isPassword(null));
    }
}
