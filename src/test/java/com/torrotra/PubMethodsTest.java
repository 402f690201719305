/*
 * Checks PubMethods' helpers by kind. Text helpers cover escaping, unescaping, URL and unicode
 * decoding, separator counting and XML field lookup. Device helpers cover the id and
 * Android-release checks, driven through ShadowBuild. File and command helpers cover recursive
 * deletion and two ways of running shell commands. UI helpers cover a tip dialog, a toast, hiding
 * the soft keyboard and cancelling a timer. Instance helpers go through one shared PubMethods
 * object and static ones through the class.
 */
package com.torrotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PubMethodsTest
{
    private final PubMethods methods = new PubMethods();

    @Test
    public void textHelpers()
    {
        assertEquals("a&amp;b&lt;c&gt;&apos;&quot;", methods.ReplaceStr("a&b<c>'\""));
        // The input is a quoted string with escaped quotes inside; FormatStr strips the outer
        // quotes and the backslash escapes, which leaves plain JSON.
        assertEquals("{\"a\":\"1\"}", methods.FormatStr("\"{\\\"a\\\":\\\"1\\\"}\""));
        // The encoding is form-style: UTF-8 bytes as percent escapes, a space as + and the slash
        // escaped as %2F.
        assertEquals("%E5%B9%BF%E5%B7%9E+a%2Fb", methods.EncodeURl("广州 a/b"));
        assertEquals("广州", PubMethods.decodeUnicode("\\u5e7f\\u5dde"));
        // Counts occurrences of the separator: three ",," in "a,,b,,c,,d" give 3, and a string
        // without the separator gives 0.
        assertEquals(3, methods.Getnums("a,,b,,c,,d", ",,"));
        assertEquals(0, methods.Getnums("abc", ","));
        String xml = "<user><name>张三</name><city>广州</city></user>";
        assertEquals("广州", methods.GetUserInfo(xml, "city"));
        assertEquals("", methods.GetUserInfo(xml, "phone"));
        // A missing tag or malformed XML yields an empty string instead of an exception.
        assertEquals("", methods.GetUserInfo("<broken", "name"));
    }

    @Test
    public void deviceHelpers()
    {
        String id = PubMethods.getUniquePsuedoID();
        // Parsing the id with UUID.fromString and printing it back proves the id is in canonical
        // UUID form.
        assertEquals(id, UUID.fromString(id).toString());
        // With the same device fields the id repeats; changing the model changes the id, so the
        // model is one of its inputs.
        assertEquals(id, PubMethods.getUniquePsuedoID());
        ShadowBuild.setModel("Other phone model");
        assertNotEquals(id, PubMethods.getUniquePsuedoID());

        ShadowBuild.setVersionRelease("11.0.1");
        assertTrue(methods.IsShowGuaJiBtn());
        ShadowBuild.setVersionRelease("12");
        assertFalse(methods.IsShowGuaJiBtn());
        // A release string that is not a number gives false instead of throwing.
        ShadowBuild.setVersionRelease("beta");
        assertFalse(methods.IsShowGuaJiBtn());

        // getSysInfo joins model, SDK level and release with commas, reading the values set just
        // above.
        assertEquals("Other phone model," + Build.VERSION.SDK_INT + ",beta", new LoginActivity().getSysInfo());
    }

    @Test
    public void filesAndCommands() throws Exception
    {
        File root = Files.createTempDirectory("cache").toFile();
        new File(root, "a/b").mkdirs();
        Files.writeString(new File(root, "a/b/c.txt").toPath(), "x");
        Files.writeString(new File(root, "d.txt").toPath(), "y");
        // Removes nested directories and files and then the root itself; the second call, on a
        // path that no longer exists, must not throw.
        methods.clearWebViewCache(root.getPath());
        assertFalse(root.exists());
        methods.clearWebViewCache(root.getPath());

        File made = new File(root.getParentFile(), "runCMD-" + System.nanoTime());
        // The files are made by separate processes, so the loop below polls for up to 5 s until
        // both exist; execShellCmd gets its command ended with a newline.
        methods.runCMD("touch " + made.getPath());
        File shell = new File(root.getParentFile(), "execShellCmd-" + System.nanoTime());
        methods.execShellCmd("touch " + shell.getPath() + "\n");
        for (int i = 0; i < 250 && !(made.exists() && shell.exists()); i++)
        {
            Thread.sleep(20);
        }
        assertTrue(made.delete());
        assertTrue(shell.delete());
        // An unknown command must return without throwing.
        methods.runCMD("no-such-command-here");
    }

    /** The host's part: Robolectric's input method manager is never active, a device's is while a view has focus. */
    @Implements(InputMethodManager.class)
    public static class ActiveInputMethodManager extends ShadowInputMethodManager
    {
        @Implementation
        protected boolean isActive()
        {
            // Reporting active at all times lets the keyboard-hiding path run as it would on a
            // device with a focused view.
            return true;
        }
    }

    @Test
    @Config(shadows = ActiveInputMethodManager.class)
    public void uiHelpers() throws Exception
    {
        Activity activity = Robolectric.buildActivity(czActivity.class).setup().get();
        methods.ShowTip("网络连接失败", activity);
        // The looper is idled so that any posted work runs before the latest dialog is fetched.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("网络连接失败", ((TextView) tip.findViewById(android.R.id.message)).getText().toString());

        // from targetSdk 30 a device gives a text toast no view
        activity.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.VANILLA_ICE_CREAM;
        // With targetSdk raised, DeviceToastShadow attaches no view, so this call runs ShowToast
        // on a toast that has none.
        methods.ShowToast(activity, "密码错误！");
        assertEquals("密码错误！", ShadowToast.getTextOfLatestToast());

        EditText field = new EditText(activity);
        activity.setContentView(field);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(field, 0);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        methods.closeInputMethod(field, activity);
        assertFalse(shadowOf(imm).isSoftInputVisible());

        Timer timer = new Timer();
        PubMethods.FreeTimer(timer);
        // A cancelled Timer rejects new tasks with IllegalStateException, which proves that
        // FreeTimer cancelled it.
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask()
        {
            public void run()
            {
            }
        }, 1));
        // A null timer must be accepted without throwing.
        PubMethods.FreeTimer(null);
    }
}
