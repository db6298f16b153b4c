/*
 * Runs the app under Robolectric as a command-line launcher. It copies four system properties into
 * MainActivity's launch intent, then advances the main looper until the video view is visible or
 * the rounds run out. It prints the title and whether each of five views is shown or hidden.
 */
package com.prinero.livenewtv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.prinero.livenewtv.lifelongappactivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.time.Duration;

/**
 * Starts the app under Robolectric with the video given as -Did, -Dname, -Dimgurl and -Dvideourl
 * (see README), lets the player settle and prints what the page shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        // Roots public folders such as Downloads in the emulated external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Intent intent = new Intent();
        for (String key : new String[]{"id", "name", "imgurl", "videourl"}) {
            // A property not passed with -D gives null, which is put into the intent as a null
            // extra.
            intent.putExtra(key, System.getProperty(key));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        View videoView = activity.findViewById(R.id.video_view);
        // There are at most 100 rounds. Each advances the looper clock by 50 ms and sleeps 50 ms
        // of real time, so background threads can post their results. The cap is about 5 s
        // simulated and 5 s of wall clock.
        for (int i = 0; i < 100 && videoView.getVisibility() != View.VISIBLE; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        System.out.println("name:       " + ((TextView) activity.findViewById(R.id.video_name)).getText());
        // Prints lines such as "loader: hidden", using each view's resource entry name.
        for (int id : new int[]{R.id.image_view, R.id.loader, R.id.video_view, R.id.download_image, R.id.downloaded_image}) {
            System.out.println(activity.getResources().getResourceEntryName(id) + ": "
                    + (activity.findViewById(id).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
        }
    }
}
