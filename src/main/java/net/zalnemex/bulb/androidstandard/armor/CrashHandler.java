/*
 * Turns any uncaught exception in the process into a log file. register saves the previous default
 * handler and installs this one, and each crash's stack-trace text is handed to an
 * ErrorWriteThread that writes it. That thread calls back into getLogDir and genLogFileName, which
 * use the context stored by register. After a fixed 3-second wait the crash is passed to the saved
 * handler, or the process is killed when there was none.
 */
package net.zalnemex.bulb.androidstandard.armor;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import net.zalnemex.bulb.androidstandard.utils.AppInfo;
import net.zalnemex.bulb.androidstandard.utils.file.FileNameUtils;
import net.zalnemex.bulb.androidstandard.utils.file.StoragePaths;

/**
 * 收集程序异常(崩溃)信息 <br>
 * 崩溃文件写往配置的路径，路径要写文件权限
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    static final String TAG = CrashHandler.class.getSimpleName();
    private static CrashHandler instance;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (null == instance) {
            instance = new CrashHandler();
        }
        return instance;
    }

    private Context context;

    /** 系统默认异常信息处理器 */
    private Thread.UncaughtExceptionHandler defaultHandler;

    public void register(Context context) {
        this.context = context;
        // Saved before being replaced, so a crash can still reach whatever handler was installed
        // earlier.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.d(TAG, "Now enter AppArmor. In somewhere occur error. I try to save the error.");
        // Either way this first waits for the writer thread. With a previous handler present it then
        // gets the crash; otherwise the process ends without the system error dialog.
        if (!handleException(thread, ex) && defaultHandler != null) {
            try {
                // 等待3秒，让子线程写完文件，再交给默认处理器（它会结束进程）
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                // do nothing
            }
            // 如果用户没有处理则让系统默认的异常处理器来处理
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // 如果自己处理了异常，则不会弹出错误对话框，则需要手动退出app
            try {
                // 等待3秒，让子线程写完文件
                Thread.sleep(3000L);
            } catch (InterruptedException e) {
                // do nothing
            }
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    /** 自定义错误处理,收集错误信息并写往文件 */
    private boolean handleException(Thread thread, Throwable ex) {
        // A null throwable writes nothing. The result is always false, so the delegating branch
        // runs whenever a saved handler exists.
        if (null != ex) {
            String errText = stackTraceToString(ex);
            new ErrorWriteThread(this, errText).start();
        }
        return false;
    }

    private String stackTraceToString(Throwable ex) {
        // Renders the trace, causes included, into memory so another thread receives it as plain
        // text.
        StringWriter errors = new StringWriter();
        PrintWriter pw = new PrintWriter(errors);
        ex.printStackTrace(pw);
        pw.flush();
        pw.close();
        return errors.toString();
    }

    final String getLogDir() {
        String dir = StoragePaths.getFilePath(context);
        try {
            File file = new File(dir);
            // A failed mkdirs is not checked. The path is returned anyway, and the writer logs any
            // write failure.
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            Log.e(TAG, "make dir error.", e);
        }

        return dir;
    }

    final String genLogFileName() {
        AppInfo appInfo = AppInfo.getInstance(context);

        // If the label can't be read, the app name is empty and the file name starts with -error-.
        return appInfo.getAppName() + "-error-" + FileNameUtils.genFileNameByDateTime() + ".log";
    }

}
