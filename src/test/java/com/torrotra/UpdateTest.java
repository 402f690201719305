/*
 * Covers the update flow that a login starts once the stub's versionCode is raised to 2, above the
 * 1 that startStub sets. The flow is a notice dialog, a download dialog, the signer check on the
 * downloaded file and the install intent through the FileProvider. When the download fails, it
 * turns to the storage-permission path instead. notice and update drive the dialogs in sequence,
 * and signers sets what the package manager reports. A SecurityManager turns the app's process
 * exit into an exception the test can catch.
 */
package com.torrotra;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import webapi.WebApiStub;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest
{
    /**
     * Build output served as the download; the saved file is compared byte for byte with it.
     */
    private static final Path APK = Path.of("target/torrotra.ap_");
    private WebApiStub stub;
    private LoginActivity login;
    private File apkFile;

    @Before
    public void setUp() throws Exception
    {
        stub = AppHost.startStub();
        stub.versionCode = 2;
        // Reports external storage as mounted, since the download target below lives under
        // getExternalFilesDir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Where the download should land; the install URI checked below maps the same
        // download/click.apk path.
        apkFile = new File(login.getExternalFilesDir(null), "download/click.apk");
    }

    @After
    public void tearDown()
    {
        // Removes the exit-trapping manager that one test installs, so it cannot affect the tests
        // that follow.
        System.setSecurityManager(null);
    }

    /** Taps 登录; returns the update notice dialog. */
    private AlertDialog notice() throws Exception
    {
        // Clears earlier dialogs so the wait below ends only on the dialog this login opens.
        ShadowAlertDialog.reset();
        login.UserNameEditText.setText("zhangsan");
        login.PassEditText.setText("123456");
        login.loginBtn.performClick();
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现了更新的软件版本，升级吗？", shadowOf(notice).getMessage().toString());
        return notice;
    }

    /** Taps 登录 and then 马上更新 on the notice dialog; returns the download dialog. */
    private AlertDialog update() throws Exception
    {
        AlertDialog notice = notice();
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Ends once a different dialog is the latest one, which is the download dialog.
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != notice);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void decliningOrCancellingTheUpdateStillLogsIn() throws Exception
    {
        // Declining the notice goes straight on to IndexActivity.
        notice().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(IndexActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Without a file to serve, the startStub default, the download fails;
        // failedDownloadAsksForStorageThenPointsToSettings relies on that.
        stub.apkFile = APK;
        // Cancelling the download dialog also carries on to IndexActivity.
        update().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(IndexActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** What a device's package manager reports: this app's signer, and the downloaded file's. */
    private void signers(String apkSigner)
    {
        PackageManager pm = login.getPackageManager();
        // The installed package gets a fixed signer, and the archive at apkFile is reported with
        // the given one, so equal values pass the check and different values fail it.
        shadowOf(pm).getInternalMutablePackageInfo("com.torrotra").signatures = new Signature[]{new Signature("0a0b0c")};
        PackageInfo archive = new PackageInfo();
        archive.packageName = "com.torrotra";
        archive.signatures = new Signature[]{new Signature(apkSigner)};
        shadowOf(pm).setPackageArchiveInfo(apkFile.getPath(), archive);
    }

    @Test
    public void sameSignerDownloadsAndInstallsThroughFileProvider() throws Exception
    {
        stub.apkFile = APK;
        signers("0a0b0c");
        // checkPermission is left empty so the test can keep running under a SecurityManager,
        // while checkExit throws, turning the app's System.exit into an exception.
        System.setSecurityManager(new SecurityManager()
        {
            @Override
            public void checkPermission(Permission perm)
            {
            }

            @Override
            public void checkExit(int status)
            {
                throw new SecurityException("exit " + status);
            }
        });
        boolean exited = false;
        try
        {
            AlertDialog download = update();
            AppHost.waitFor(() -> !download.isShowing());
        }
        catch (SecurityException e)
        {
            // The exit happens on the main looper, which the test thread runs inside waitFor, so
            // the exception reaches this catch; only status 0 counts.
            exited = "exit 0".equals(e.getMessage());
        }
        assertTrue(exited);
        assertArrayEquals(Files.readAllBytes(APK), Files.readAllBytes(apkFile.toPath()));
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install URI uses the com.torrotra.fileprovider authority with the download path
        // under it, and the MIME type marks an APK.
        assertEquals("content://com.torrotra.fileprovider/download/click.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void otherSignerFileIsDeleted() throws Exception
    {
        stub.apkFile = APK;
        signers("0d0e0f");
        AlertDialog download = update();
        AppHost.waitFor(() -> !download.isShowing());
        // A signer mismatch deletes the file but keeps its download directory.
        assertFalse(apkFile.exists());
        assertTrue(apkFile.getParentFile().isDirectory());
    }

    @Test
    public void failedDownloadAsksForStorageThenPointsToSettings() throws Exception
    {
        AlertDialog download = update();
        // With no file on the stub the download fails, and an explanation dialog replaces the
        // download dialog.
        AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != download);
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("在线升级需要读写手机存储的权限,是否授权？", shadowOf(explain).getMessage().toString());

        explain.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(login).getLastRequestedPermission();
        // Read and write storage permissions are requested together in one request.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                request.requestedPermissions);

        // Granting one permission and denying the other is enough to bring up the settings dialog.
        login.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AlertDialog settings = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("获取权限失败，请手动设置(在权限管理中，设置读写手机存储权限为允许)", shadowOf(settings).getMessage().toString());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens this app's details page in system settings.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:com.torrotra", intent.getDataString());
    }
}
