/*
 * Robolectric tests of sign-up, login, logout, password reset, phone binding, phone change and
 * profile editing, run against the Backend rule's server. The tests also read and write its store
 * directly. The static helpers are shared with AccountPagesTest. start launches a screen with an
 * explicit intent, and next waits for the screen an activity starts and launches it from that
 * intent. type and click act on views by id, and toast waits for a message and then clears the
 * toast record. typeSentCode is an instance method because it reads the newest SMS code from
 * backend.server.store. Each flow checks both the messages shown and the resulting state: shared
 * preferences, the app's user object, the chat login and the server store.
 */
package com.cyvaza.bbcat.activity.loginandregister;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.cyvaza.bbcat.Backend;
import com.cyvaza.bbcat.BbcatApp;
import com.cyvaza.bbcat.MainActivity;
import com.cyvaza.bbcat.R;
import com.cyvaza.bbcat.constValue.SimpleUtils;
import com.easemob.chat.EMChatManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    @Rule
    public Backend backend = new Backend();

    /**
     * The sp_bbcat preferences are where the app keeps the session the tests inspect.
     */
    static SharedPreferences sp() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sp_bbcat", Context.MODE_PRIVATE);
    }

    /**
     * The cast relies on the test application being BbcatApp; any other application class throws
     * ClassCastException.
     */
    static BbcatApp app() {
        return (BbcatApp) RuntimeEnvironment.getApplication();
    }

    static <T extends Activity> T start(Class<T> cls) {
        return Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
    }

    /** The screen {@code from} opened next, started with its intent. */
    static <T extends Activity> T next(Activity from, Class<T> cls) throws Exception {
        // A one-element array lets the lambda hand the intent it found back out.
        final Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so a later call waits for the
        // next screen rather than seeing this one again.
        Backend.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(cls, next[0]).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Opens the baby-status dialog and taps the option {@code button}. */
    static void pickStatus(Activity a, int button) {
        click(a, R.id.tv_status);
        // The option is looked up in the most recently shown dialog, which is the one the status
        // tap opened.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    /** Waits for the toast {@code text}, then forgets the toasts so far. */
    static void toast(String text) throws Exception {
        // Calling equals on the expected text means a null latest toast simply keeps the wait
        // going.
        Backend.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // The reset makes a repeated message, such as the login toast shown twice in one test,
        // have to appear again before a later wait passes.
        ShadowToast.reset();
    }

    /** Asks for an SMS code on {@code a} and types the code the stand-in sent to {@code phone}. */
    void typeSentCode(Activity a, String phone) throws Exception {
        type(a, R.id.login_aacount, phone);
        click(a, R.id.tv_sendcode);
        toast("验证码已发送");
        // A phone can be sent several codes in one test, so the last one sent is used. An empty
        // list throws IndexOutOfBoundsException.
        List<Map<String, Object>> sent = backend.server.store.where("sms", "mobile", phone);
        type(a, R.id.login_code, (String) sent.get(sent.size() - 1).get("code"));
    }

    /**
     * Does not wait for the answer; callers follow it with toast to learn the outcome.
     */
    static LoginActivity login(String phone, String password) {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.login_aacount, phone);
        type(login, R.id.login_password, password);
        click(login, R.id.btn_login);
        return login;
    }

    @Test
    public void registerWithSmsCodeAndPasswordCreatesTheAccountAndLogsIn() throws Exception {
        RegisterNewActivity step1 = start(RegisterNewActivity.class);
        // Ten digits: the number is rejected before any code is sent.
        type(step1, R.id.login_aacount, "1390000000");
        click(step1, R.id.tv_sendcode);
        toast("请输入正确的手机号");
        typeSentCode(step1, "13900000000");
        // Overwrites the valid code, so registration is refused and a new code is needed at the
        // next step.
        type(step1, R.id.login_code, "wrong");
        click(step1, R.id.btn_register);
        toast("验证码错误");
        typeSentCode(step1, "13900000000");
        click(step1, R.id.btn_register);

        RegisterStepTwoActivity step2 = next(step1, RegisterStepTwoActivity.class);
        // Five characters is below the six the password rule asks for.
        type(step2, R.id.login_password, "12345");
        type(step2, R.id.repassword, "12345");
        click(step2, R.id.btn_register);
        toast("请输入6-11位字母数字符号组合的密码");
        type(step2, R.id.login_password, "secret1");
        type(step2, R.id.repassword, "secret2");
        click(step2, R.id.btn_register);
        toast("两次输入的密码不一致");
        // Only the repeat field is corrected; the first password is still secret1.
        type(step2, R.id.repassword, "secret1");
        click(step2, R.id.btn_register);

        FillInfosFirstActivity infos = next(step2, FillInfosFirstActivity.class);
        // Both registration steps finish once the info screen opens.
        assertTrue(step2.isFinishing());
        assertTrue(step1.isFinishing());
        assertTrue(SimpleUtils.isLogin(step2));
        assertEquals("13900000000", sp().getString("bbcat_phone", ""));
        assertEquals("用户0000", app().getmUser().getUserInfo().getNickname());
        assertEquals("13900000000", EMChatManager.getInstance().getCurrentUser());
        // The server's record for the phone holds the password chosen at step two.
        assertEquals("secret1", backend.server.store.first("users", "mobile", "13900000000").get("password"));

        type(infos, R.id.et_nickname, "新妈妈");
        pickStatus(infos, R.id.button1);
        type(infos, R.id.et_birthday, "2027-05-01");
        click(infos, R.id.btn_save);
        next(infos, MainActivity.class);

        // The same phone can't register twice.
        RegisterNewActivity again = start(RegisterNewActivity.class);
        typeSentCode(again, "13900000000");
        click(again, R.id.btn_register);
        RegisterStepTwoActivity again2 = next(again, RegisterStepTwoActivity.class);
        type(again2, R.id.login_password, "secret1");
        type(again2, R.id.repassword, "secret1");
        click(again2, R.id.btn_register);
        toast("该手机号已注册");
    }

    @Test
    public void loginChecksThePasswordAndLogoutEndsTheSession() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // With both fields empty the phone error comes first, then the password one; a wrong
        // password gets the combined error.
        click(login, R.id.btn_login);
        toast("请输入正确的手机号");
        type(login, R.id.login_aacount, "13800000001");
        click(login, R.id.btn_login);
        toast("请输入密码");
        type(login, R.id.login_password, "654321");
        click(login, R.id.btn_login);
        toast("手机号或密码错误");
        assertFalse(SimpleUtils.isLogin(login));

        type(login, R.id.login_password, "123456");
        click(login, R.id.btn_login);
        toast("登录成功");
        assertTrue(login.isFinishing());
        assertTrue(SimpleUtils.isLogin(login));
        // The session token saved locally is the one the store holds for user 1.
        assertEquals(backend.server.store.find("users", "1").get("token"), sp().getString("bbcat_token", ""));
        assertEquals("2026-03-08", app().getmUser().getUserInfo().getBirthday());
        // Login also copies a float setting from the account into bbcat_notify1_temp.
        assertEquals(37.5f, sp().getFloat("bbcat_notify1_temp", 0), 0);
        assertEquals("13800000001", EMChatManager.getInstance().getCurrentUser());

        // Logging out clears the session, the app user and the chat login, and starts the login
        // screen.
        SimpleUtils.loginOut(login);
        assertFalse(SimpleUtils.isLogin(login));
        assertNull(app().getmUser());
        assertNull(EMChatManager.getInstance().getCurrentUser());
        assertEquals(LoginActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginLinksToRegisterAndResetPassword() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tv_register);
        next(login, RegisterNewActivity.class);
        // The phone typed on the login screen is passed on to the reset screen.
        type(login, R.id.login_aacount, "13800000001");
        click(login, R.id.tv_forget);
        FindPasswordNewActivity find = next(login, FindPasswordNewActivity.class);
        assertEquals("13800000001", ((TextView) find.findViewById(R.id.login_aacount)).getText().toString());
    }

    @Test
    public void resetPasswordLetsTheNewPasswordInAndNotTheOld() throws Exception {
        FindPasswordNewActivity step1 = start(FindPasswordNewActivity.class);
        // An unregistered number is refused before a code is sent.
        type(step1, R.id.login_aacount, "13911112222");
        click(step1, R.id.tv_sendcode);
        toast("该手机号未注册");
        typeSentCode(step1, "13800000002");
        click(step1, R.id.btn_register);

        FindPasswordStepTwoActivity step2 = next(step1, FindPasswordStepTwoActivity.class);
        type(step2, R.id.login_password, "newpass1");
        type(step2, R.id.repassword, "newpass1");
        click(step2, R.id.btn_register);
        toast("修改成功，请重新登录");
        Intent back = shadowOf(step2).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), back.getComponent().getClassName());
        // The flag is tested by mask because other flags may be set on the intent too.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // After the reset the old password is refused and only the new one logs in.
        login("13800000002", "123456");
        toast("手机号或密码错误");
        login("13800000002", "newpass1");
        toast("登录成功");
    }

    @Test
    public void bindPhoneGivesTheThirdPartyAccountAPhoneLogin() throws Exception {
        // An account made by a third-party login: a session, no phone.
        Map<String, Object> user = backend.server.store.insert("users", new java.util.HashMap<String, Object>());
        user.put("token", "wx-token");
        // The session has an id and token but no phone, as a third-party login leaves it.
        sp().edit().putString("bbcat_uid", (String) user.get("id")).putString("bbcat_token", "wx-token").commit();

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BindPhoneNumberActivity.class)
                .putExtra("uuid", "wx-uuid-1").putExtra("from", "wx");
        BindPhoneNumberActivity bind = Robolectric.buildActivity(BindPhoneNumberActivity.class, intent).setup().get();
        // Only Back leaves without binding, which ends the session; other keys don't.
        bind.onKeyDown(android.view.KeyEvent.KEYCODE_VOLUME_UP, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(bind.isFinishing());
        assertTrue(SimpleUtils.isLogin(bind));
        // 13800000003 belongs to an existing user. The first attempt asks for a password, and the
        // second one refuses the number.
        typeSentCode(bind, "13800000003");
        click(bind, R.id.btn_register);
        toast("请设置密码");
        type(bind, R.id.login_password, "bound12");
        click(bind, R.id.btn_register);
        toast("该手机号已被绑定");

        // The password field still holds bound12 from the earlier attempt, so this number is bound
        // with it.
        typeSentCode(bind, "13977778888");
        click(bind, R.id.btn_register);
        Backend.await(bind::isFinishing);
        // A successful bind finishes with result code 10 and sets isbind.
        assertEquals(10, shadowOf(bind).getResultCode());
        assertTrue(sp().getBoolean("isbind", false));
        assertEquals("wx-uuid-1", user.get("wx_uuid"));

        // The bound phone and the password set while binding now log in.
        login("13977778888", "bound12");
        toast("登录成功");

        // The same intent is reused for a fresh screen that is left with Back.
        BindPhoneNumberActivity leave = Robolectric.buildActivity(BindPhoneNumberActivity.class, intent).setup().get();
        leave.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(0, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(leave.isFinishing());
        assertFalse(SimpleUtils.isLogin(leave));
    }

    @Test
    public void changePhoneMovesTheLoginToTheNewNumber() throws Exception {
        login("13800000004", "123456");
        toast("登录成功");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RegisterNewActivity.class).putExtra("isChange", true);
        // The isChange extra turns the registration screen into a phone change with a confirm
        // button.
        RegisterNewActivity change = Robolectric.buildActivity(RegisterNewActivity.class, intent).setup().get();
        assertEquals("确认", ((TextView) change.findViewById(R.id.btn_register)).getText().toString());
        typeSentCode(change, "13800000005");
        click(change, R.id.btn_register);
        // A number that is already registered is refused for a change too.
        toast("该手机号已注册");
        typeSentCode(change, "13966665555");
        click(change, R.id.btn_register);
        Backend.await(change::isFinishing);
        // A successful change finishes with result code 11 and the new number under "phonenum".
        assertEquals(11, shadowOf(change).getResultCode());
        assertEquals("13966665555", shadowOf(change).getResultIntent().getStringExtra("phonenum"));
        // The account keeps its password, so the new number logs in with it.
        login("13966665555", "123456");
        toast("登录成功");
    }

    @Test
    public void personalInfoSavesTheBabyStatusAndBirthday() throws Exception {
        login("13800000001", "123456");
        toast("登录成功");
        PersonInfosActivity infos = start(PersonInfosActivity.class);
        // The screen opens filled from user 1's stored profile.
        assertEquals("小猫妈妈", ((TextView) infos.findViewById(R.id.et_nickname)).getText().toString());
        assertEquals("已出生", ((TextView) infos.findViewById(R.id.tv_status)).getText().toString());
        type(infos, R.id.et_nickname, "");
        click(infos, R.id.btn_save);
        toast("请输入昵称");
        type(infos, R.id.et_nickname, "猫妈");
        pickStatus(infos, R.id.button1);
        // After status button1 is picked, an empty date is refused with the due-date message.
        type(infos, R.id.et_birthday, "");
        click(infos, R.id.btn_save);
        toast("请输入预产期");
        type(infos, R.id.et_birthday, "2027-02-14");
        click(infos, R.id.btn_save);
        toast("保存成功");
        assertTrue(infos.isFinishing());
        // Saving stores status "1" and the new nickname locally, the date on the app user, and the
        // date in the server's record.
        assertEquals("1", sp().getString("baby_status", ""));
        assertEquals("猫妈", sp().getString("bbcat_nickname", ""));
        assertEquals("2027-02-14", app().getmUser().getUserInfo().getBirthday());
        assertEquals("2027-02-14", backend.server.store.find("users", "1").get("birthday"));
    }
}
