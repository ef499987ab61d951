// Stand-in for the game-center report SDK's ReportLog (outside code, not served): appends timestamped
// lines to a file under the app's files dir.
package com.xiaomi.gamecenter.reportsdk.log;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ReportLog {
    private final File file;

    public ReportLog(Context context, String name) {
        file = new File(context.getFilesDir(), name);
    }

    public synchronized void log(String tag, String msg) {
        try (FileWriter w = new FileWriter(file, true)) {
            w.write(System.currentTimeMillis() + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
