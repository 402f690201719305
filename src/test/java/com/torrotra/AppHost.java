/*
 * Shares one WebApiStub across the whole test process and pumps Robolectric's main looper.
 * startStub aims PublicData's location URL at the stub, clears the cached user IP and
 * province-city text, then resets the stub's per-test fields. waitFor checks a condition between
 * looper idles, so messages that the app's background threads post get delivered.
 */
package com.torrotra;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import webapi.WebApiStub;

/**
 * The host's part for tests and the start: the web API stand-in on 127.0.0.1:8089, the IP
 * location service pointed at it, and the main looper run while the app's threads work.
 */
final class AppHost
{
    static final String LOCATION_URL = "http://127.0.0.1:" + WebApiStub.PORT + "/ws/location/v1/ip?key=YOUR_QQ_MAP_KEY";
    private static WebApiStub stub;

    private AppHost()
    {
    }

    /** Starts the stand-in once per process, set as stubs/ ships it; null when another process serves the port. */
    static WebApiStub startStub() throws IOException
    {
        PublicData.SetlocationAPIURL(LOCATION_URL);
        PublicData.SetUserIP("");
        PubParameters.shengShiByAPI = "";
        // The static field keeps the first stub that started, so later calls in the same process
        // skip binding and only reset its state.
        if (stub == null)
        {
            try
            {
                WebApiStub started = new WebApiStub(1, null, Path.of("stubs/users.txt"), Path.of("stubs/locations.txt"));
                started.start();
                stub = started;
            }
            catch (BindException e)
            {
                return null;
            }
        }
        stub.versionCode = 1;
        stub.apkFile = null;
        stub.lastLogin = null;
        // putAll restores rows that a test removed with locations.clear(), but rows a test added
        // under other keys stay.
        stub.locations.putAll(WebApiStub.readTable(Path.of("stubs/locations.txt")));
        return stub;
    }

    /** Runs the main looper, as a device's would while the app's threads work, until done holds or 5 s pass. */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException
    {
        for (int i = 0; i < 250; i++)
        {
            // Idling before each check lets a condition that already holds return after one pass,
            // with no sleep.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
            {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }
}
