/*
 * Runs MainActivity under Robolectric on memory, processes and services faked through Launch's
 * helpers, then checks the memory label, the gauge, the wave views and which pids were killed.
 * Each test sets memory before building the activity, because the label is asserted straight after
 * setup. Background work is either polled with Launch.waitFor or captured in a queue and run by
 * hand, with the main looper idled so posted results land.
 */
package turbo.cleaner;

import android.app.ActivityManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowProcess.wasKilled;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsMemoryAnimatesGaugeAndAddsWaves() throws Exception {
        // Shifting by 20 turns megabytes into bytes, so this is 2048 MB total with 1024 MB
        // available, which reads as about half used.
        Launch.setMemory(2048L << 20, 1024L << 20);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        assertEquals("1024 / 2048 MB RAM", activity.size_detail.getText().toString());
        assertEquals("MEMORY", activity.arc.getBottomText());
        int waves = activity.rl.getChildCount();

        Launch.waitForStart(activity);
        assertTrue(activity.rl.getChildCount() > waves);
        int progress = activity.arc.getProgress();
        // The range 48 to 52 leaves room around the expected 50.
        assertTrue("gauge at " + progress, progress >= 48 && progress <= 52);

        // Launch.show counts every child but one as a wave, so index 1 is the first wave added.
        View wave = activity.rl.getChildAt(1);
        // Three seconds on the fake clock outlasts that wave's slide.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull("wave removed after its slide", wave.getParent());
        controller.destroy();
    }

    @Test
    public void boostKillsOtherAppsAndServicesThenReadsMemoryAgain() throws Exception {
        Launch.setMemory(2048L << 20, 512L << 20);
        // run keeps the existing processes, so index 0 is the app's own, index 1 the mail package,
        // and index 2 the ":remote" process, for which no package is added.
        List<ActivityManager.RunningAppProcessInfo> running = Launch.run("com.example.mail", "com.example.mail:remote");
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.pid = 77;
        service.process = "com.example.sync";
        shadowOf(Launch.manager()).setServices(Collections.singletonList(service));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();

        activity.boostit.performClick();
        assertTrue(activity.main_layout.getChildAt(activity.main_layout.getChildCount() - 1) instanceof ImageView);
        // Available memory rises before the boost rereads it, and the label then shows total minus
        // available: 2048 − 1536 = 512.
        Launch.setMemory(2048L << 20, 1536L << 20);
        Launch.waitFor(() -> activity.boostit.getText().toString().startsWith("BOOSTED"));

        assertEquals("BOOSTED Success...", activity.boostit.getText().toString());
        assertEquals("512 / 2048 MB RAM", activity.size_detail.getText().toString());
        assertTrue(wasKilled(77));
        assertFalse("own process", wasKilled(running.get(0).pid));
        assertTrue(wasKilled(running.get(1).pid));
        assertFalse("no package", wasKilled(running.get(2).pid));
        // The last package handed to killBackgroundProcesses must be the mail app.
        assertEquals("com.example.mail", shadowOf(Launch.manager()).getBackgroundPackage());
        controller.destroy();
    }

    @Test
    public void boostKeepsOneWaveAndMemoryChainAndDestroyStopsThem() throws Exception {
        final List<Runnable> queued = new ArrayList<>();
        // Tasks go into this list instead of running, so the test steps them in order.
        ShadowPausedAsyncTask.overrideExecutor(queued::add);
        Launch.setMemory(2048L << 20, 1024L << 20);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().boostit.performClick();
        for (int boost = 0; boost < 2; boost++) {
            // Index 2 is run on each pass, leaving the first two queued tasks in place.
            queued.remove(2).run();
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals("one WAVE and one MEMORY_CHANGE_DYNAMICE", 2, queued.size());

        controller.destroy();
        // After destroy, running the last two tasks and idling must queue nothing new.
        queued.remove(0).run();
        queued.remove(0).run();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        assertEquals(0, queued.size());
    }

    @Test
    public void randIntReachesBothBoundsAndNoFurther() {
        Set<Integer> seen = new HashSet<>();
        // With 500 draws over five values, the chance of missing one is about 5·(4/5)^500, so a
        // gap points to a wrong bound.
        for (int i = 0; i < 500; i++) seen.add(MainActivity.randInt(64, 68));
        assertEquals(new HashSet<>(Arrays.asList(64, 65, 66, 67, 68)), seen);
    }
}
