package com.cyvaza.bbcat.activity.loginandregister;

/**
 * Step one of registration and of the password reset (RegisterNewActivity,
 * FindPasswordNewActivity) listen for FinishEvent, which RegisterStepTwoActivity posts once the
 * account exists, so that they close.
 */
public class RegisterStep1Activity {

    public static class FinishEvent {
    }
}
