package turbo.cleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts Boostit under Robolectric, which plays the phone: it hands the app this machine's memory
 * from /proc/meminfo and a running process for each package named in -Dapps, then taps BOOST IT.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    static ActivityManager manager() {
        return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** Sets the phone's memory. Its frames follow the fake clock, so a 3 s wave takes 3 s. */
    static void setMemory(long totalMem, long availMem) {
        ShadowChoreographer.setPaused(true);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mi.totalMem = totalMem;
        mi.availMem = availMem;
        shadowOf(manager()).setMemoryInfo(mi);
    }

    /** Adds running processes to the phone's; each one named as a package is an installed app. */
    static List<ActivityManager.RunningAppProcessInfo> run(String... processes) {
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>(manager().getRunningAppProcesses());
        for (String name : processes) {
            if (!name.contains(":")) shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(name);
            running.add(new ActivityManager.RunningAppProcessInfo(name, 1000 + running.size(), null));
        }
        shadowOf(manager()).setProcesses(running);
        return running;
    }

    /** AsyncTasks run on real threads: sleep, then let the main looper catch up, until done. */
    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    /** Waits for the gauge's 2 s animation to end and for the waves to move in. */
    static void waitForStart(final MainActivity activity) throws Exception {
        final long end = SystemClock.uptimeMillis() + 2500;
        final int views = activity.rl.getChildCount();
        waitFor(() -> SystemClock.uptimeMillis() > end && activity.rl.getChildCount() > views);
    }

    static String show(MainActivity activity) {
        return activity.size_detail.getText() + ", gauge at " + activity.arc.getProgress() + "%, "
                + (activity.rl.getChildCount() - 1) + " waves";
    }

    @Test
    public void start() throws Exception {
        long total = 0, avail = 0;
        for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
            String[] field = line.split("\\s+");
            if (field[0].equals("MemTotal:")) total = Long.parseLong(field[1]) * 1024;
            if (field[0].equals("MemAvailable:")) avail = Long.parseLong(field[1]) * 1024;
        }
        setMemory(total, avail);
        String apps = System.getProperty("apps", "");
        List<ActivityManager.RunningAppProcessInfo> running = run(apps.isEmpty() ? new String[0] : apps.split(","));

        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        waitForStart(activity);
        System.out.println("Started: " + show(activity));
        activity.boostit.performClick();
        waitFor(() -> activity.boostit.getText().toString().startsWith("BOOSTED"));
        waitForStart(activity);
        System.out.println("Tapped " + activity.boostit.getText() + ": " + show(activity));
        for (ActivityManager.RunningAppProcessInfo process : running) {
            System.out.println((ShadowProcess.wasKilled(process.pid) ? "killed " : "spared ") + process.processName);
        }
    }
}
