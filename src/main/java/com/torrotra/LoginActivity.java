/*
 * Runs the login screen. It fills the form from saved preferences, and when the button is pressed
 * or a 180-second countdown ends, it validates the input, asks a web service for the newest
 * version code, and then either offers an update or posts a signed login request. Background
 * threads do all network work and report back by message code to one main-thread Handler, so the
 * fixed order is: check input, check for an update, then log in. The update path downloads an APK,
 * checks that its package name and signing certificates match this app, hands it to the system
 * installer and exits the process. Fields such as UserName, Pwd, progress, cancelUpdate and
 * mSavePath are shared between the UI thread and those workers.
 */
package com.torrotra;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    EditText UserNameEditText, PassEditText;
    /**
     * Filled by CheckInput, then read by the CheckLogin thread and written to preferences after a
     * successful login.
     */
    String UserName, Pwd;
    CheckBox rem_pw;
    Button loginBtn;
    /**
     * Set in init from localVersion(); any difference from the server's code, higher or lower,
     * triggers the update prompt.
     */
    int localVersionCode;
    private ProgressBar mProgress;
    private Dialog mDownloadDialog;
    /**
     * Download percentage, written by the download thread and applied to mProgress by handler case
     * 3.
     */
    private int progress;
    private final static int DOWNLOAD = 1;
    private final static int DOWNLOAD_FINISH = 2;
    String updateInfo, newVersion;
    Handler handler;
    String loginResult = "";
    TextView useripTextview;
    /**
     * Set by the download thread before any finish message is sent, so installApk, which only runs
     * on that message, always sees the path.
     */
    private String mSavePath;
    String sysInfo = "";
    /**
     * Fed into the login hash; these hold the same literals ("" and "5") that CheckLogin puts into
     * the JSON body, so the body and the hash agree.
     */
    String DSystemUserName = "";
    String DIsAdministrator = "5";
    private Context mContext;
    /**
     * Drives the auto-login countdown; created in onResume, released in onStop and when a login
     * succeeds.
     */
    Timer timer;
    TextView daojishiView;
    boolean isCheckUpdteFinished = false;
    private static final int REQUEST_PERMISSION = 1;//请求码
    /**
     * Storage permissions requested from explainDialog under REQUEST_PERMISSION after a download
     * fails with an IOException.
     */
    private static String[] PERMISSIONS = {android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        if (requestCode == REQUEST_PERMISSION) {
            boolean success = true;
            // A single denied entry ends the scan as a failure; an empty grantResults array leaves
            // success true.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                    success = true;
                } else {
                    success = false;
                }
                if (!success) {
                    break;
                }
            }

            if (!success) {
                Log.d("奔奔", "没有赋予权限");
                // Because the user chose not to grant the permissions, the only way forward is the
                // app's system details page, which the button opens via a package: URI.
                new AlertDialog.Builder(this)
                        .setTitle("警告")
                        .setMessage("获取权限失败，请手动设置(在权限管理中，设置读写手机存储权限为允许)")
                        .setPositiveButton("去手动设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Log.d("奔奔", "点击了完成！");
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        })
                        .show();
            } else {
                Log.d("奔奔", "已经赋予过权限了");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginBtn = findViewById(R.id.loginBtn);
        UserNameEditText = findViewById(R.id.name);
        PassEditText = findViewById(R.id.pass);
        rem_pw = findViewById(R.id.cb_mima);
        useripTextview = findViewById(R.id.useripTextview);
        daojishiView = findViewById(R.id.daojishi);
        // Must be assigned before init(), which reads the saved user name and password from it.
        sp = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        init();

        final SharedPreferences.Editor editor = sp.edit();
        // Created on the main thread, so messages sent from worker and timer threads are handled
        // there; it must exist before GetUserIP and GetLocationByAPI start below.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int what = msg.what;//1,判断是否需要更新；2，登录跳转
                switch (what) {
                    case 1:
                        // obj is either the Integer parsed in CheckUpdate or the string "ERR";
                        // toString turns a parsed 12 back into "12", so the valueOf below cannot
                        // fail on a number. Example: server 12, local 11, so the dialog is shown;
                        // equal codes go straight to CheckLogin.
                        String newVersion = msg.obj.toString();
                        if ("ERR".equals(newVersion.toUpperCase())) {
                            Toast.makeText(LoginActivity.this, "网络连接失败！！", Toast.LENGTH_SHORT).show();
                            break;
                        }
                        int thisNewVersion = Integer.valueOf(newVersion);
                        if (thisNewVersion != localVersionCode) {
                            System.out.println("需要升级！");
                            showNoticeDialog();
                        } else {
                            CheckLogin();//没有版本更新
                        }
                        break;
                    case 2://登录请求页面
                        String result = msg.obj.toString();
                        // The user name is always saved; the password is saved only when
                        // "remember" is ticked, otherwise it is blanked, so the next init shows an
                        // empty password field and onResume starts no countdown.
                        if (result.equals("LoginSuccess")) {//登录成功
                            loginResult = "LoginSuccess";
                            editor.putString("userName", UserName);
                            editor.commit();
                            PublicData.SetUserName(UserName);
                            if (rem_pw.isChecked()) {
                                editor.putString("PASSWORD", Pwd);
                                editor.commit();
                            } else {
                                editor.putString("PASSWORD", "");
                                editor.commit();
                            }
                            Intent intent = new Intent(LoginActivity.this, IndexActivity.class);
                            startActivity(intent);
                        } else if (result.equals("UserNameWrong")) {
                            methods.ShowToast(getApplicationContext(), "用户名错误！");
                            loginResult = "UserNameWrong";
                        } else if (result.equals("PWDWrong")) {
                            methods.ShowToast(getApplicationContext(), "密码错误！");
                            loginResult = "PWDWrong";
                        }
                        break;
                    case 3://下载进度及下载完成后安装
                        String updateType = msg.obj.toString();
                        switch (updateType) {
                            case "download":
                                // mProgress exists here because showDownloadDialog assigns it
                                // before starting the download thread.
                                mProgress.setProgress(progress);
                                break;
                            case "downloadFinish":
                                installApk();
                                break;
                        }
                        break;
                    case 4://通过API获取IP相关信息
                        // Shows the stored PubParameters value rather than msg.obj, so the first
                        // non-empty location ever stored is what appears.
                        useripTextview.setText(PubParameters.shengShiByAPI);
                        break;
                    case 6://开始登录 （比如要监听倒计时为0的消息）
                        Login();
                        break;
                    // Works as a case label because ERR is a final int with a constant
                    // initializer, which makes it a compile-time constant.
                    case ERR:
                        Alert(msg.obj.toString());
                        break;
                }
            }
        };
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login();
            }
        });
        // Both lookups start at creation so that, with luck, the client IP is stored before
        // CheckLogin reads PublicData.GetUserIP().
        GetUserIP();
        GetLocationByAPI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A one-element array lets the anonymous TimerTask decrement the counter, since captured
        // locals must be effectively final.
        int[] countdown = new int[]{180};//秒为单位
        // The countdown only runs when both fields already hold text, which in practice means
        // saved credentials were restored.
        if (UserNameEditText.getText().length() > 0 && PassEditText.getText().length() > 0) {
            // Cancels a timer left from an earlier resume so two countdowns never post message 6.
            if (timer != null) {
                timer.cancel();//停掉以前的
                timer = null;
            }
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                public void run() {
                    // Runs on the timer thread every second: the first tick after 1 s shows
                    // "179s", and the 180th tick reaches 0, cancels the timer and posts message 6,
                    // which calls Login on the main thread.
                    countdown[0]--;
                    runOnUiThread(new Runnable() {      // UI thread
                        @Override
                        public void run() {
                            daojishiView.setText(String.valueOf(countdown[0]) + "s");
                        }
                    });

                    if (countdown[0] <= 0) {
                        timer.cancel();
                        methods.syslog("开始登录");
                        Message msg = Message.obtain();
                        msg.what = 6;//开始登录
                        handler.sendMessage(msg);
                    }
                }
            };
            timer.schedule(timerTask, 1000, 1000);// 表示每次要隔1000ms（1s）执行一次run()函数.
        }
    }

    PubMethods methods = new PubMethods();

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the countdown while the screen is hidden; onResume starts a fresh one from 180.
        methods.FreeTimer(timer);//onResume重新倒计时
    }

    private void installApk() {//安装
        methods.syslog("V8-1");
        File apkfile = new File(mSavePath, "click.apk");
        if (!apkfile.exists()) {
            methods.syslog("V8-2");
            return;
        }
        methods.syslog("click.apk存在！");
        // A file whose package or signer does not match is deleted, so the next download starts
        // from a clean name.
        if (!hasSameSignerAsThisApp(apkfile)) {
            methods.syslog("click.apk签名不一致！");
            apkfile.delete();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            methods.syslog("V8-3");
            Intent i = new Intent(Intent.ACTION_VIEW);
            methods.syslog("V8-4");
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            methods.syslog("V8-5");
            Uri contentUri = FileProvider.getUriForFile(this, "com.torrotra.fileprovider", apkfile);
            methods.syslog("V8-6");
            //设置获取的URI
            //设置安装的类型
            i.setDataAndType(contentUri, "application/vnd.android.package-archive");
            methods.syslog("V8-7");
            startActivity(i);
            methods.syslog("V8-8");
        } else {
            methods.syslog("V9-1");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),"application/vnd.android.package-archive");
            startActivity(intent);
        }
        // Ends this process after the installer has been launched, so the old version is no longer
        // running during the install.
        System.exit(0);
    }

    /**
     * Returns true only when the archive parses, carries this app's package name, and has a
     * non-empty signature array equal, element by element and in order, to the installed one; any
     * lookup failure returns false.
     */
    private boolean hasSameSignerAsThisApp(File apkfile) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkfile.getPath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                    && installedInfo.signatures != null
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Returns this package's versionCode, or 0 if it cannot be read: a failed lookup leaves info
     * null, and the outer catch swallows the resulting exception.
     */
    public int localVersion() {
        PackageManager manager;
        PackageInfo info = null;//获取版本信息
        int versioncode = 0;//版本号
        try {
            manager = this.getPackageManager();
            try {
                info = manager.getPackageInfo(this.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            versioncode = info.versionCode;
        } catch (Exception ext) {

        }

        return versioncode;
    }

    private void showNoticeDialog() {
        // 构造对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("更新软件");
        builder.setMessage("发现了更新的软件版本，升级吗？");
        // 更新
        builder.setPositiveButton("马上更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 隐藏当前对话框
                dialog.dismiss();
                // 显示下载对话框
                showDownloadDialog();
            }
        });
        // 稍后更新
        builder.setNegativeButton("不更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                CheckLogin();
            }
        });
        Dialog noticeDialog = builder.create();
        noticeDialog.show();
    }

    private void showDownloadDialog() {
        // 构造软件下载对话框
        cancelUpdate = false;
        methods.syslog("正在更新...");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("正在更新");
        // 给下载对话框增加进度条
        final LayoutInflater inflater = LayoutInflater.from(this);
        View v = inflater.inflate(R.layout.softupdate_progress, null);
        // Assigned before downloadApk starts the thread, so progress messages always find a bar.
        mProgress = v.findViewById(R.id.update_progress);
        builder.setView(v);
        // 取消更新
        builder.setNegativeButton("取消更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // 设置取消状态
                cancelUpdate = true;
                CheckLogin();
            }
        });
        mDownloadDialog = builder.create();
        mDownloadDialog.show();
        // 下载文件
        downloadApk();
    }

    /**
     * Written on the UI thread and read by the download loop after each chunk it writes.
     */
    private boolean cancelUpdate = false;


    final int ERR = 100;

    // 下载文件线程
    private class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                // 判断SD卡是否存在
                if (Environment.getExternalStorageState().equals(Environment
                        .MEDIA_MOUNTED)) {

                    // 获得存储卡的路径
                    String sdpath = getExternalFilesDir(null).toString() + "/";
                    // Files go to <app external files dir>/download/click.apk, the same path
                    // installApk rebuilds.
                    mSavePath = sdpath + "download";
                    URL url = new URL("http://" + PublicData.GetserviceIP() + ":8089/click.apk");

                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url
                            .openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();
                    // 创建输入流
                    InputStream is = conn.getInputStream();


                    File file = new File(mSavePath);
                    // 判断文件目录是否存在
                    if (!file.exists()) {
                        // mkdir creates only the last directory level; the parent comes from
                        // getExternalFilesDir.
                        file.mkdir();
                    }
                    File apkFile = new File(mSavePath, "click.apk");
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;
                    // 缓存
                    byte buf[] = new byte[1024];
                    methods.syslog("V1");
                    // 写入到文件中
                    while (true) {
                        methods.syslog("V1-1");
                        int numread = is.read(buf);
                        // read returns -1 at end of stream; Math.max keeps that from lowering the
                        // byte count.
                        count += Math.max(numread, 0);
                        // 计算进度条位置
                        progress = (int) (((float) count / length) * 100);
                        // 更新进度
                        Message msg = Message.obtain();
                        msg.what = 3;//下载中
                        msg.obj = "download";
                        handler.sendMessage(msg);

                        // The progress message for the final, empty read is sent first; the finish
                        // message then makes handler case 3 call installApk on the main thread.
                        if (numread <= 0) {
                            // 下载完成
                            methods.syslog("V1-2");
                            Message msg2 = Message.obtain();
                            msg2.what = 3;//下载完成后安装
                            msg2.obj = "downloadFinish";
                            handler.sendMessage(msg2);
                            break;
                        }
                        // 写入文件
                        fos.write(buf, 0, numread);
                        // The cancel flag is checked only after a write, so at most one more 1 KB
                        // chunk lands on disk; leaving here sends no finish message, so nothing is
                        // installed.
                        if (cancelUpdate) {
                            break;
                        }
                    }

                    methods.syslog("V2");
                    fos.close();
                    is.close();
                    methods.syslog("V3");
                } else {
                    methods.syslog("SD卡不可用！");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                methods.syslog("错误4040:" + e.getMessage());

            } catch (IOException e) {
                e.printStackTrace();
                methods.syslog("错误4041:" + e.getMessage());
                // An IOException is taken to mean storage access is missing, so the user is asked
                // to grant the storage permissions on the UI thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        explainDialog();
                    }
                });
            }

            // Reached after completion, cancellation or either caught exception, so the progress
            // dialog is closed in all of those cases.
            methods.syslog("V4");
            // 取消下载对话框显示
            mDownloadDialog.dismiss();
        }
    }


    /**
     * 下载apk
     */
    private void downloadApk() {
        // Each call starts a separate thread; nothing stops a second download from running
        // alongside the first.
        new downloadApkThread().start();
    }

    /**
     * Used by handler case ERR to show the failure text from CheckLogin.
     */
    public void Alert(final String info) {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage(info)
                .setPositiveButton("确定", null).show();
    }

    /**
     * Needs the views and sp assigned first; the "remember" box defaults to ticked, and missing
     * preferences give empty fields.
     */
    public void init() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//一直保持亮屏
        LoginActivity.this.setTitle("奔奔点击--用户登录");
        localVersionCode = localVersion();
        methods.syslog("奔奔本地版本号:" + localVersionCode);
        rem_pw.setChecked(true);
        UserNameEditText.setText(sp.getString("userName", ""));
        PassEditText.setText(sp.getString("PASSWORD", ""));
        sysInfo = getSysInfo();

    }

    SharedPreferences sp;

    /**
     * Both checks always run, so both errors can show at once; focus ends on the password field
     * because its requestFocus runs last. Input is trimmed before being stored in UserName and
     * Pwd.
     */
    public boolean CheckInput() {

        UserName = UserNameEditText.getText().toString().trim();
        Pwd = PassEditText.getText().toString().trim();
        boolean flag = true;
        if ("".equals(UserName)) {
            UserNameEditText.setError("请输入用户名！");
            UserNameEditText.requestFocus();
            flag = false;
        }
        if ("".equals(Pwd)) {
            PassEditText.setError("请输入密码！");
            PassEditText.requestFocus();
            flag = false;
        }
        return flag;
    }

    public void CheckUpdate() {
        // 连接服务器，获取版本信息，然后判断是否需要升级
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 1;
                try {
                    // Parsing the reply here sends any non-numeric or failed response to the
                    // catch, so handler case 1 receives either an Integer or "ERR".
                    msg.obj = Integer.parseInt(methods.GetValueFromWebAPI(PublicData.GetwebAPIService() + "GetVersionCode?softName=benbenclick_mobile"));
                } catch (Exception ext) {
                    System.out.print("ee:" + ext.getMessage());
                    methods.syslog("PublicData.GetwebAPIService()=" + PublicData.GetwebAPIService());
                    methods.syslog("Err2090:" + ext.toString());
                    msg.obj = "ERR";
                }
                handler.sendMessage(msg);
            }
        });
        th.start();
    }

    /**
     * Fetches a timestamp, builds the JSON body and a SHA-512 signature over the same values,
     * posts both, and reduces the reply to a short token for handler case 2; any exception becomes
     * an ERR message instead.
     */
    public void CheckLogin() {//检查能否登录成功
        // 登录
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = 2;
                String result = "";
                try {
                    methods.syslog("A1");
                    // Reads whatever IP GetUserIP has stored so far; if that lookup has not
                    // finished yet, an empty value is sent and hashed.
                    String clientIP = PublicData.GetUserIP();
                    String getTimeStamp_url = PublicData.GetwebAPIService() + "GetTimeStamp2";
                    String timeStamp = methods.GetValueFromWebAPI(getTimeStamp_url);
                    JSONObject json = new JSONObject();
                    json.put("userName", UserName);
                    json.put("pwd", Pwd);
                    json.put("Dip", clientIP);
                    json.put("DcomputerName", sysInfo);
                    json.put("DSystemUserName", "");
                    json.put("DIsAdministrator", "5");
                    json.put("QQList", "");
                    json.put("timeStamp", timeStamp);
                    String jsonString = json.toString();//整个json字符串
                    // The hash input joins the body's values in this fixed order plus a fixed
                    // suffix; changing the order or any value changes the hash.
                    String genSource = UserName + Pwd + clientIP + sysInfo + DSystemUserName + DIsAdministrator + timeStamp + "YOUR_SIGNING_SALT";
                    String gen = methods.SHA512(genSource);
                    String LoginURL = PublicData.GetwebAPIService() + "UserLoginAll";
                    result = methods.PostToWebAPI(LoginURL, jsonString, gen);
                    msg.obj = result;
                } catch (Exception ext) {
                    // The same Message is reused with the ERR code, and the method returns so the
                    // message is not sent twice.
                    msg.what = ERR;
                    msg.obj = "获取用户信息失败，请稍候重试";
                    handler.sendMessage(msg);
                    return;
                }

                // Substring checks, so a JSON reply containing the token counts; on success the
                // countdown is stopped so it cannot fire a second login.
                if (result.contains("LoginSuccess")) {//登录成功
                    msg.obj = "LoginSuccess";
                    methods.FreeTimer(timer);//停止定时器
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(result);
                        String shengfen = jsonObject.getString("shengfen");
                        String shengfenCode = jsonObject.getString("shengfenCode");
                        PublicData.SetuserInfo_shengfen(shengfen);
                        PublicData.SetuserInfo_shengfenCode(shengfenCode);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (result.contains("UserNameWrong")) {
                    msg.obj = "UserNameWrong";
                } else if (result.contains("PWDWrong")) {
                    msg.obj = "PWDWrong";
                }

                handler.sendMessage(msg);
            }
        });
        th.start();
    }

    public void GetLocationByAPI() {//通过公共APi获取信息
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                String shengShiByAPI = methods.GetLocationByAPI();
                // Stores the lookup result only while the shared value is still empty, so a later
                // call cannot overwrite it.
                if (PubParameters.shengShiByAPI.length() == 0) {
                    PubParameters.shengShiByAPI = shengShiByAPI;
                }
                //防止这个在后面进行了另外的赋值，造成的错误！
                Message msg = Message.obtain();
                msg.what = 4;//4 ,ip相关
                msg.obj = shengShiByAPI;
                handler.sendMessage(msg);
            }
        });
        th.start();
    }

    public void GetUserIP() {
        Thread th = new Thread(new Runnable() {
            @Override
            public void run() {
                String clientIP = methods.getUserIP();
                methods.syslog("得到的用户IP=" + clientIP);
                // Only the first lookup stores its IP; the value stays empty until this thread
                // finishes.
                if ("".equals(PublicData.GetUserIP())) {//第一次才会为空,防止意外复制
                    PublicData.SetUserIP(clientIP);
                }
            }
        });
        th.start();
    }

    public String getSysInfo() {
        // Joins model, SDK level and release with commas; a device on SDK 30 and release 11 yields
        // MODEL + ",30,11". Sent as DcomputerName and hashed.
        String SysInfo = Build.MODEL + "," + Build.VERSION.SDK + "," + Build.VERSION.RELEASE;
        return SysInfo;
    }


    private void explainDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setMessage("在线升级需要读写手机存储的权限,是否授权？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The answer arrives in onRequestPermissionsResult under
                        // REQUEST_PERMISSION; the download is not retried automatically.
                        ActivityCompat.requestPermissions(LoginActivity.this, PERMISSIONS, REQUEST_PERMISSION);
                    }
                })
                .setNegativeButton("取消", null);
        dialog.create().show();
    }

    /**
     * Login is gated on the update check: CheckUpdate reports through handler case 1, which either
     * shows the update dialog or calls CheckLogin.
     */
    private void Login() {
        if (!CheckInput()) {//检查输入，不进行更新操作
            return;
        }
        CheckUpdate();//检查更新
    }


}
