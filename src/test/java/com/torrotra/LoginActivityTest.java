/*
 * Drives LoginActivity against the shared WebApiStub. Each test seeds the "userInfo" preferences,
 * builds the launcher activity, fills the fields and clicks login, then pumps the looper until an
 * activity starts or a toast appears. The assertions cover what the app writes to preferences and
 * PublicData, what the stub recorded of the last login, the location line, and the countdown that
 * logs in with saved credentials. tearDown undoes the host change that one test makes and stops
 * the activity's timer.
 */
package com.torrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Message;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import webapi.WebApiStub;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest
{
    private WebApiStub stub;
    private LoginActivity login;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception
    {
        // Runs before every test, so each one starts with the stub's login record cleared and its
        // location table reloaded.
        stub = AppHost.startStub();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown()
    {
        PublicData.SetwebAPIService("127.0.0.1");
        if (login != null)
        {
            // The activity's timer keeps running after a test ends; FreeTimer stops it so its
            // ticks cannot reach a later test.
            PubMethods.FreeTimer(login.timer);
        }
    }

    /** Opens the launcher screen with these saved credentials. */
    private LoginActivity open(String name, String pass)
    {
        // commit writes synchronously, so the values are in place before the activity reads them
        // during setup.
        prefs.edit().putString("userName", name).putString("PASSWORD", pass).commit();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.torrotra");
        login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        return login;
    }

    private Intent logIn(String name, String pass, boolean remember) throws Exception
    {
        login.UserNameEditText.setText(name);
        login.PassEditText.setText(pass);
        login.rem_pw.setChecked(remember);
        login.loginBtn.performClick();
        // Either outcome ends the wait, an activity start or a toast. A timeout is not checked
        // here and shows up as the null returned below.
        AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        // getNextStartedActivity consumes the intent, so a second logIn in the same test sees only
        // its own start.
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void launcherShowsSavedCredentials()
    {
        open("zhangsan", "123456");
        assertEquals("zhangsan", login.UserNameEditText.getText().toString());
        assertEquals("123456", login.PassEditText.getText().toString());
        assertTrue(login.rem_pw.isChecked());
    }

    @Test
    public void goodLoginOpensIndexAndSavesPasswordOnlyWhenRemembered() throws Exception
    {
        open("", "");
        // The location line fills in after the stub's IP lookup answers, so the test waits for any
        // text before comparing it.
        AppHost.waitFor(() -> login.useripTextview.length() > 0);
        assertEquals("广东省-广州市", login.useripTextview.getText().toString());

        Intent next = logIn("zhangsan", "123456", true);
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("zhangsan", prefs.getString("userName", ""));
        assertEquals("123456", prefs.getString("PASSWORD", ""));
        assertEquals("zhangsan", PublicData.GetUserName());
        assertEquals("广东", PublicData.GetuserInfo_shengfen());
        assertEquals("39", PublicData.GetuserInfo_shengfenCode());
        // The stub keeps the login's parameters; Dip begins with the caller's address followed by
        // a space.
        assertTrue(stub.lastLogin.get("Dip").startsWith("127.0.0.1 "));

        logIn("lisi", "abc123", false);
        assertEquals("lisi", prefs.getString("userName", ""));
        // With remember unchecked the user name is still saved, but the password is stored as an
        // empty string.
        assertEquals("", prefs.getString("PASSWORD", ""));
        // The province code follows the user who logged in last, so it replaces the 39 set by the
        // first login.
        assertEquals("01", PublicData.GetuserInfo_shengfenCode());
    }

    @Test
    public void wrongUserOrPasswordShowsRedToast() throws Exception
    {
        open("", "");
        assertNull(logIn("nobody", "123456", true));
        assertEquals("用户名错误！", ShadowToast.getTextOfLatestToast());
        // The toast view is the layout that DeviceToastShadow attaches; its first child is the
        // message TextView whose colour ShowToast sets.
        TextView message = (TextView) ((LinearLayout) ShadowToast.getLatestToast().getView()).getChildAt(0);
        assertEquals(Color.RED, message.getCurrentTextColor());

        // Without this reset the previous toast would satisfy the next wait at once, and the
        // assertion would read the wrong text.
        ShadowToast.reset();
        assertNull(logIn("zhangsan", "wrong", true));
        assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());
        // A failed login saves nothing, so the name stays at the empty value that open wrote.
        assertEquals("", prefs.getString("userName", ""));
    }

    @Test
    public void emptyFieldsSetErrorsAndSendNothing() throws Exception
    {
        open("", "");
        login.loginBtn.performClick();
        assertEquals("请输入用户名！", login.UserNameEditText.getError().toString());
        assertEquals("请输入密码！", login.PassEditText.getError().toString());
        // A condition that never holds just pumps the looper for the full 5 s, giving any stray
        // background work time to surface before the null checks.
        AppHost.waitFor(() -> false);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());
        assertNull(stub.lastLogin);
    }

    @Test
    public void unreachableServerShowsNetworkToast() throws Exception
    {
        open("", "");
        // Points the app at another host so that the login request fails to connect.
        PublicData.SetwebAPIService("127.0.0.2");
        assertNull(logIn("zhangsan", "123456", true));
        assertEquals("网络连接失败！！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedCredentialsCountDownThenLogIn() throws Exception
    {
        open("zhangsan", "123456");
        AppHost.waitFor(() -> login.daojishiView.length() > 0);
        assertEquals("179s", login.daojishiView.getText().toString());

        // A message with what = 6 sent straight to the activity's handler leads to the same
        // IndexActivity start, without waiting out the countdown.
        login.handler.sendMessage(Message.obtain(login.handler, 6));
        AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(IndexActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownAddressLeavesLocationEmptyAndLoginWorks() throws Exception
    {
        // With an empty table the IP lookup finds nothing. The location line stays empty and the
        // login sends an empty Dip, yet it still succeeds.
        stub.locations.clear();
        open("", "");
        Intent next = logIn("zhangsan", "123456", true);
        assertEquals(IndexActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("", login.useripTextview.getText().toString());
        assertEquals("", stub.lastLogin.get("Dip"));
    }
}
