package com.prinero.livenewtv.lifelongappactivity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.prinero.livenewtv.AdsClass;
import com.prinero.livenewtv.lifelongappfragment.LifeLongAppPlayerFragment;

/**
 * The launcher: shows the video given in its intent's extras "id", "name", "imgurl" and
 * "videourl" on one LifeLongAppPlayerFragment, which starts playing by itself.
 */
public class MainActivity extends FragmentActivity {
    // The fragment creates it on first use and shares it between its buttons.
    public static AdsClass adsClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            Bundle bundle = new Bundle();
            for (String key : new String[]{"id", "name", "imgurl", "videourl"}) {
                bundle.putString(key, getIntent().getStringExtra(key));
            }
            bundle.putBoolean("first", true);
            LifeLongAppPlayerFragment fragment = new LifeLongAppPlayerFragment();
            fragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
