/*
 * Background thread that appends one crash record, a time-stamped header line and the stack-trace
 * text, to the file named by its CrashHandler. Failures are only logged, because the crashing
 * thread waits a fixed time and never reads the outcome.
 */
package net.zalnemex.bulb.androidstandard.armor;

import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.Date;

/** 将错误信息写往文件 */
class ErrorWriteThread extends Thread {
    private final CrashHandler owner;
    private final String errorText;

    ErrorWriteThread(CrashHandler owner, String errorText) {
        super();
        this.errorText = errorText;
        this.owner = owner;
    }

    @Override
    public void run() {
        Looper.prepare();

        String fileName = owner.genLogFileName();
        String dir = owner.getLogDir();
        File file;
        try {
            file = new File(dir, fileName);
            Log.d(CrashHandler.TAG, String.format("save error file is:%s", file.getAbsolutePath()));
            // Append mode keeps earlier records when the same file name is produced again.
            PrintWriter errlogWriter = new PrintWriter(new FileOutputStream(file, true));
            errlogWriter.println(String.format("===error occur %s===",
                    android.text.format.DateFormat.format("yyyy-MM-dd kk:mm:ss", new Date(System.currentTimeMillis()))));
            errlogWriter.println(errorText);
            errlogWriter.flush();
            errlogWriter.close();
        } catch (Exception e) {
            Log.e(CrashHandler.TAG, "write file error.", e);
        }

        // After writing, the thread blocks in its message loop and stays there until the process
        // is killed.
        Looper.loop();
    }
}
