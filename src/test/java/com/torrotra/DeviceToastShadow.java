/*
 * Replaces Toast.makeText under Robolectric. For apps targeting below API 30
 * (Build.VERSION_CODES.R), the returned toast carries the framework's text-toast view, so tests
 * can read that view as ShowToast leaves it.
 */
package com.torrotra;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Host part (registered in robolectric.properties): Robolectric's Toast builds no view, while a
 * device gives a text toast the framework's text-toast view up to targetSdk 29, which
 * PubMethods.ShowToast styles.
 */
@Implements(Toast.class)
public class DeviceToastShadow extends ShadowToast
{
    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration)
    {
        Toast toast = ShadowToast.makeText(context, text, duration);
        // At targetSdk 30 and above the toast keeps no view; PubMethodsTest.uiHelpers raises
        // targetSdk to reach that case.
        if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R)
        {
            toast.setView(ToastPresenter.getTextToastView(context, text));
        }
        return toast;
    }
}
