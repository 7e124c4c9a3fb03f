/*
 * Records crashes and offers to mail them on the next start. uncaughtException writes the stack
 * trace to a private file, then passes the exception to the handler that was the default when this
 * class loaded. SendBugReport, called from an Activity, shows a dialog when that file exists.
 * Sending opens a mail app with the SDK level and the trace, and the file is deleted once the mail
 * app starts or when the user cancels.
 */
package com.zalnelix.teratime;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;

public class CsUncaughtExceptionHandler implements UncaughtExceptionHandler {
    /**
     * Captured when the class is first loaded, which happens at construction and therefore before
     * an instance can be installed as the default.
     */
    private static final UncaughtExceptionHandler sDefaultHandler =
            Thread.getDefaultUncaughtExceptionHandler();
    /**
     * The field is static, so every instance uses the context of the most recently constructed
     * one.
     */
    private static Context sContext;
    private static final String BUG_FILE = "BugReport";

    public CsUncaughtExceptionHandler(Context context) {
        sContext = context;
    }

    public void uncaughtException(Thread thread, Throwable ex) {
        PrintWriter pw = null;
        try {
            // MODE_PRIVATE overwrites the file, so only the latest crash is kept.
            pw = new PrintWriter(sContext.openFileOutput(BUG_FILE, Context.MODE_PRIVATE));
            ex.printStackTrace(pw);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (pw != null) {
                pw.close();
            }
        }

        // Passing the exception on lets the platform's normal crash handling end the process.
        sDefaultHandler.uncaughtException(thread, ex);
    }

    public static void SendBugReport(final Activity activity) {
        final File bugfile = activity.getFileStreamPath(BUG_FILE);
        // No file means there has been no crash since the last report was sent or dismissed.
        if (!bugfile.exists()) {
            return;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("ERROR");
        alert.setMessage("前回、予期しないエラーが発生しました。開発者にエラーを送信してください。");

        alert.setPositiveButton("送信", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                SendMail(activity, bugfile);
            }
        });

        alert.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling discards the report so the dialog does not appear again.
                bugfile.delete();
            }
        });
        alert.show();
    }

    private static void SendMail(Activity activity, File bugfile) {
        StringBuilder sb = new StringBuilder();

        BufferedReader br = null;
        try {
            // The mail body is a prompt for the user's steps, a separator line, the SDK level,
            // then the stack trace lines.
            sb.append("操作内容を教えて下さい" + "\n\n\n");
            sb.append("----------------" + "\n");
            sb.append("Ver:" + Build.VERSION.SDK_INT + "\n");
            br = new BufferedReader(new FileReader(bugfile));
            String str;
            while ((str = br.readLine()) != null) {
                sb.append(str + "\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // If the file could not be opened, br is null and the resulting exception is
                // swallowed here.
                br.close();
            } catch (Exception e) {
            }
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:bugreport@mail.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "【BugReport】爆速テラバト時間割" + getVersionName(activity));
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        try {
            activity.startActivity(intent);
            // The file is deleted only after a mail app accepts the intent; if none exists, it
            // stays and the dialog returns on the next start.
            bugfile.delete();
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "対象のアプリがありません", Toast.LENGTH_SHORT).show();
        }
    }

    // ver.名の取得
    private static String getVersionName(Activity activity) {
        // Returns versionName, or an empty string if the package lookup fails.
        PackageManager packageManager = activity.getPackageManager();
        String version = "";
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(activity.getPackageName(), PackageManager.GET_ACTIVITIES);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // ver.入手エラーの場合ブランク
        }
        return version;
    }
}
