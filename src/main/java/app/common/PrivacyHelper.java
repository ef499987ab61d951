/*
 * Checks ActivityManager's lists of running processes and services to tell whether the calling
 * process is the app's main process, whether a named process is alive, and whether a service class
 * is running. The constructor throws, so the class is used only through its static methods.
 */
package app.common;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.List;

public final class PrivacyHelper {

    public PrivacyHelper() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * 是否主进程
     */
    public static boolean isMainProcess(Application application) {
        // The main process is the one named exactly like the package, so the current pid is looked
        // up in the running list to get this process's name; if the pid isn't listed, the empty
        // name makes the result false.
        int pid = android.os.Process.myPid();
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        String mainProcessName = "";
        if(activityManager.getRunningAppProcesses() != null) {
            List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo process : list) {
                if (process.pid == pid) {
                    mainProcessName = process.processName;
                    break;
                }
            }
            return mainProcessName.equals(application.getPackageName());
        } else {
            return false;
        }

    }


    /**
     * 进程是否存活
     */
    public static boolean isProcessRunning(Context context, String processName) {
        // Names must match exactly, so a secondary process has to be given by its full name; a
        // null list gives false.
        List<ActivityManager.RunningAppProcessInfo> processList = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (processList != null)
            for (ActivityManager.RunningAppProcessInfo process : processList) {
                if (process.processName.equals(processName)) {
                    return true;
                }
            }
        return false;
    }

    /**
     * 服务是否存活
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, and only the component's class name is
        // compared, not its package.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        boolean isRunning = false;
        if (services != null)
            for (ActivityManager.RunningServiceInfo info : services) {
                if (className.equals(info.service.getClassName())) {
                    isRunning = true;
                }
            }
        return isRunning;
    }

}
