/*
 * Runs as a Robolectric test to show the login screen on a host. It starts the shared WebApiStub,
 * finds the launcher activity from the manifest's launch intent, waits for the location line and
 * prints every text view. When the name property is set, it types the credentials and clicks
 * login, then waits for any outcome. It prints, in order of preference, the next screen, a toast,
 * an alert dialog's message, or the login screen with its field errors.
 */
package com.torrotra;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start, the host's part and no more: starts the web API stand-in (unless one
 * already serves 8089), opens the launcher screen as a device does and prints what it shows.
 * With -Dname=... -Dpass=... it types them, taps the login button and prints where that leads.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start() throws Exception
    {
        AppHost.startStub();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.torrotra");
        // The launcher class comes from the manifest instead of being named here, and the next
        // line casts it to LoginActivity, so the manifest's launcher must be that class.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        LoginActivity login = (LoginActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        // The wait gives up after 5 s; if the lookup fails, the screen is printed without a
        // location.
        AppHost.waitFor(() -> login.useripTextview.length() > 0);
        print(login);

        String name = System.getProperty("name");
        if (name == null)
        {
            return;
        }
        login.UserNameEditText.setText(name);
        login.PassEditText.setText(System.getProperty("pass", ""));
        System.out.println("> tap 登录 as " + name);
        login.loginBtn.performClick();
        // Field errors count as an outcome because empty input only sets errors, with no toast,
        // dialog or activity start.
        AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null
                || ShadowAlertDialog.getLatestDialog() != null || login.UserNameEditText.getError() != null
                || login.PassEditText.getError() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        // The branches are checked in this order, so a started activity wins over a toast shown in
        // the same run.
        if (next != null)
        {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            print(Robolectric.buildActivity(screen, next).setup().get());
        }
        else if (ShadowToast.getLatestToast() != null)
        {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        else if (ShadowAlertDialog.getLatestDialog() != null)
        {
            System.out.println("dialog: " + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        }
        else
        {
            print(login);
        }
        // Stops the login screen's timer so it does not keep running after the run ends.
        PubMethods.FreeTimer(login.timer);
    }

    private static void print(Activity activity)
    {
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
    }

    /**
     * Walks the view tree depth first and prints only TextView-based views, buttons and check
     * boxes included, with resource name, check mark and any error; other leaf views are skipped.
     */
    private static void print(View view, String indent)
    {
        if (view instanceof TextView)
        {
            TextView text = (TextView) view;
            // Views built in code have no id, so the name part is left blank for them.
            String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
            String checked = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? " [x]" : " [ ]") : "";
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + checked + ": " + text.getText()
                    + (text.getError() != null ? "  (error: " + text.getError() + ")" : ""));
        }
        else if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                print(group.getChildAt(i), indent);
            }
        }
    }
}
