/*
 * Shows the device's memory use on an arc gauge and, on a tap, kills running services and
 * background app processes, then re-reads memory. onCreate binds the views and calls start().
 * start() reads memory through getMemorySize(), launches two self-repeating AsyncTask chains once
 * and animates the gauge to MEM_PERCENTAGE: WAVE adds sliding wave images and
 * MEMORY_CHANGE_DYNAMICE jitters the arc. A tap runs BOOST_IT_THREAD, which spins the boost image
 * and calls getandkill(), then BOOST_IT_THREAD_Complete, which after a pause swaps the animations
 * back and calls start() again. RAM_SIZE, RAM_USED_SIZE and MEM_PERCENTAGE are shared by all these
 * steps and rewritten on every start().
 */
package turbo.cleaner;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;

import java.util.List;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    /**
     * Defaults in MB, replaced by values from getMemorySize() before anything in the shown code
     * reads them.
     */
    int RAM_SIZE = 1024;
    int RAM_USED_SIZE = 680;
    int MEM_PERCENTAGE = 0;
    /**
     * MB subtracted from the measured used size in getMemorySize(); the shown code only ever sets
     * it to 0, so the reading is used as measured.
     */
    int less=0;
    ArcProgress arc;
    RelativeLayout rl;

    TextView size_detail;
    LinearLayout main_layout;
    TextView boostit;
    ImageView boost_image;
    /**
     * Drawables for the wave images; WAVE picks one with randInt(0, 4), so the array must hold at
     * least five entries.
     */
    int[] image_array;
    ActivityManager manager;

    ImageView move_wave_1;
    /**
     * Kept so onDestroy can cancel the chain; each onPostExecute replaces the field with the next
     * task, so the field holds the link currently queued.
     */
    AsyncTask<String, Void, Void> wave;
    AsyncTask<String, Void, Void> memory_change;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        rl = (RelativeLayout) findViewById(R.id.rl);
        arc = (ArcProgress) findViewById(R.id.arc_progress);
        arc.setBottomText("MEMORY");
        main_layout = (LinearLayout) findViewById(R.id.main_layout);
        boostit = (TextView) findViewById(R.id.boostit);
        size_detail = (TextView) findViewById(R.id.size_detail);

        image_array = new int[5];
        image_array[0] = R.drawable.wave_1;
        image_array[1] = R.drawable.wave_2;
        image_array[2] = R.drawable.wave_3;
        image_array[3] = R.drawable.wave_4;
        image_array[4] = R.drawable.wave_5;

        less=0;

        // Must come after the findViewById calls, since start() writes to size_detail and animates
        // arc.
        start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A cancelled AsyncTask skips onPostExecute, so the cancelled link queues no successor and
        // each chain ends.
        wave.cancel(true);
        memory_change.cancel(true);
    }

    void start() {
        getMemorySize();
        // Because of the null check, later calls such as the one from BOOST_IT_THREAD_Complete
        // only refresh memory and the arc, while the chains from the first call keep running.
        if (wave == null) {
            wave = new WAVE().execute("");
            memory_change = new MEMORY_CHANGE_DYNAMICE().execute("");
        }

        setOnclicListner();

        // Drives the arc's progress through its setProgress setter from -10 to MEM_PERCENTAGE over
        // 2 s, slowing near the end; with 60% used the gauge sweeps up and settles on 60.
        ObjectAnimator anim = ObjectAnimator.ofInt(arc, "progress", -10, MEM_PERCENTAGE);
        anim.setDuration(2000);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    void setOnclicListner() {
        boostit.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Slides the button 2000 px down and keeps it there, while the new boost
                        // image slides up from 500 px below into place.
                        TranslateAnimation movetop_to_down = new TranslateAnimation(0, 0, 0, 2000);
                        movetop_to_down.setDuration(600);
                        movetop_to_down.setFillAfter(true);
                        boostit.startAnimation(movetop_to_down);

                        // Each tap adds a new ImageView and the field points at the latest one;
                        // both boost tasks animate whatever boost_image holds when they run.
                        boost_image = new ImageView(MainActivity.this);
                        boost_image.setImageResource(R.drawable.boost);
                        main_layout.addView(boost_image);

                        new BOOST_IT_THREAD().execute("");
                        TranslateAnimation movetop_down_to_top = new TranslateAnimation(0, 0, 500, 0);
                        movetop_down_to_top.setDuration(600);
                        movetop_down_to_top.setFillAfter(true);
                        boost_image.startAnimation(movetop_down_to_top);
                    }
                });
    }

    public void getMemorySize() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(mi);

        // The division by 1048576 (1 MiB) is done in long before widening to double, so the
        // fraction is dropped; availMem of 1610612736 bytes gives 1536.0.
        double availableMegs = mi.availMem / 1048576L;
        RAM_SIZE = (int) (mi.totalMem / 1048576L);
        // Used equals total minus available, in MB; 3840 total and 1536 available gives 2304.
        RAM_USED_SIZE = (int) (RAM_SIZE - availableMegs);

        Log.d("TEST", " " + less + " " + RAM_USED_SIZE);
        RAM_USED_SIZE -= less;
        Log.d("TEST", " " + less + " " + RAM_USED_SIZE);
        // Integer percentage, truncated: 2304 * 100 / 3840 = 60. A RAM_SIZE of 0 would throw
        // ArithmeticException here.
        MEM_PERCENTAGE = (RAM_USED_SIZE * 100) / RAM_SIZE;
        size_detail.setText(RAM_USED_SIZE + " / " + RAM_SIZE + " MB RAM");
    }

    public static int randInt(int min, int max) {
        Random rand = new Random();
        // Inclusive range: nextInt(max - min + 1) yields 0 to max - min, then shifted by min, so
        // randInt(0, 4) returns 0 to 4.
        int randomNum = rand.nextInt((max - min) + 1) + min;
        return randomNum;
    }


    void getandkill() {

        // Integer.MAX_VALUE asks for every running service the system reports; the catch inside
        // the loop lets a failure on one entry leave the rest to be processed.
        List<ActivityManager.RunningServiceInfo> rs1 = manager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < rs1.size(); i++) {
            try {
                ActivityManager.RunningServiceInfo rsi = rs1.get(i);
                int pid = rsi.pid;
                String processname = rsi.process;
                kill(pid, processname);
            } catch (Exception e) {
            }
        }

        PackageManager pm = getPackageManager();
        List<ActivityManager.RunningAppProcessInfo> rs = manager.getRunningAppProcesses();
        for (int i = 0; i < rs.size(); i++) {
            try {
                ActivityManager.RunningAppProcessInfo rsi = rs.get(i);
                // The lookup treats the process name as a package name; when no package has that
                // name it throws NameNotFoundException and the catch skips the entry.
                ApplicationInfo app = pm.getApplicationInfo(rsi.processName, PackageManager.GET_META_DATA);

                int pid = rsi.pid;
                String processname = rsi.processName;

                // Skip this app's own process
                String appName = "" + getPackageManager().getApplicationLabel(app);
                if(appName.contains("Boostit")==false) kill(pid, processname);

            } catch (Exception e) {
            }
        }
    }

    /**
     * Tries three routes: killProcess and sendSignal with SIGNAL_KILL by pid, then
     * killBackgroundProcesses by name, which the framework interprets as a package name.
     */
    void kill(int pid, String process_name) {
        android.os.Process.killProcess(pid);
        android.os.Process.sendSignal(pid, android.os.Process.SIGNAL_KILL);
        manager.killBackgroundProcesses(process_name);
        manager.killBackgroundProcesses(process_name);


    }

    /**
     * doInBackground does nothing, so each run's work happens in onPostExecute on the UI thread.
     */
    private class WAVE extends AsyncTask<String, Void, Void> {

        protected void onPreExecute() {
        }

        protected Void doInBackground(String... urls) {
            return null;
        }

        protected void onPostExecute(Void v) {
            //--- Adding Waves dynamiclly---
            ImageView im = new ImageView(MainActivity.this);
            im.setImageResource(image_array[randInt(0, 4)]);
            im.setScaleType(ImageView.ScaleType.FIT_XY);
            rl.addView(im);
            // Slides the wave from 300 px left of its place to 1000 px right over 3 s; the delayed
            // removal uses the same duration, so each wave leaves rl once its slide ends.
            TranslateAnimation moveLefttoRight = new TranslateAnimation(-300, 1000, 0, 0);
            moveLefttoRight.setDuration(3000);
            moveLefttoRight.setFillAfter(true);
            im.startAnimation(moveLefttoRight);
            rl.postDelayed(() -> rl.removeView(im), moveLefttoRight.getDuration());
            // WAVE does no background work. It re-queues at once, so waves appear about as fast as
            // the serial queue lets it run. Each round adds one more ImageView to rl and removes it
            // when its slide ends.
            wave = new WAVE().execute("");
        }
    }

    /**
     * Sleeps 1000 to 1200 ms off the UI thread, then sets the arc to a random value within 2
     * points of the current used percentage, e.g. 58 to 62 for 60.
     */
    private class MEMORY_CHANGE_DYNAMICE extends AsyncTask<String, Void, Void> {

        protected void onPreExecute() {
        }

        protected Void doInBackground(String... urls) {
            try {
                Thread.sleep(randInt(1000,1200));
            } catch (Exception e) {
            }
            return null;
        }

        protected void onPostExecute(Void v) {
            // Recomputes the percentage from the fields with the same integer formula as
            // getMemorySize(), rather than reading MEM_PERCENTAGE.
            int percentage = (RAM_USED_SIZE * 100) / RAM_SIZE;
            arc.setProgress(randInt(percentage-2,percentage+2));
            // Re-queues itself, so the jitter runs until onDestroy cancels it. start() launches
            // the chain only once.
            memory_change = new MEMORY_CHANGE_DYNAMICE().execute("");
        }
    }

    /**
     * The 1400 ms pause runs off the UI thread and gives the spin started by BOOST_IT_THREAD time
     * to play before the image drops away and the button returns.
     */
    private class BOOST_IT_THREAD_Complete extends AsyncTask<String, Void, Void> {

        protected void onPreExecute() {
        }

        protected Void doInBackground(String... urls) {
            try {
                Thread.sleep(1400);
            } catch (Exception e) {
            }
            return null;
        }

        protected void onPostExecute(Void v) {
            // Mirrors the tap animations: the boost image slides 2000 px down and stays, and the
            // button comes back up from 500 px below with its new text.
            TranslateAnimation movetop_to_down = new TranslateAnimation(0, 0, 0, 2000);
            movetop_to_down.setDuration(600);
            movetop_to_down.setFillAfter(true);
            boost_image.startAnimation(movetop_to_down);

            TranslateAnimation movetop_down_to_top = new TranslateAnimation(0, 0, 500, 0);
            movetop_down_to_top.setDuration(600);
            movetop_down_to_top.setFillAfter(true);
            boostit.setText("BOOSTED Success...");
            boostit.startAnimation(movetop_down_to_top);

            // Re-reads memory and re-animates the arc. The WAVE and MEMORY_CHANGE_DYNAMICE chains
            // already run, so start() starts no new ones.
            start();
        }
    }

    /**
     * Its doInBackground is empty, so onPostExecute follows at once and the spin and getandkill()
     * run on the UI thread.
     */
    private class BOOST_IT_THREAD extends AsyncTask<String, Void, Void> {

        protected void onPreExecute() {
        }

        protected Void doInBackground(String... urls) {
            return null;
        }

        protected void onPostExecute(Void v) {
            // 200000 degrees in 2500 ms at a linear rate is 80000 degrees per second, about 222
            // turns per second, around the image's centre.
            RotateAnimation rotate = new RotateAnimation(0, 200000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotate.setDuration(2500);
            rotate.setInterpolator(new LinearInterpolator());
            boost_image.startAnimation(rotate);
            getandkill();
            // Queued only after getandkill() returns, so the pause and the memory re-read in
            // start() follow the kills.
            new BOOST_IT_THREAD_Complete().execute("");
        }
    }

}
