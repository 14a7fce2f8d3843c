package me.welretor.feed;

import android.view.LayoutInflater;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import android.app.Activity;

@RunWith(RobolectricTestRunner.class)
public class TmpProbeTest {
    @Test
    public void inflate() {
        Activity a = Robolectric.buildActivity(me.welretor.ui.ActivityFeedFragmentActivity.class).setup().get();
        new android.app.ProgressDialog(a).show();
        LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(me.welretor.R.layout.loading_more, null);
    }
}
