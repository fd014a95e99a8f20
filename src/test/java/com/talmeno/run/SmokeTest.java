package com.talmeno.run;

import static org.junit.Assert.assertNotNull;

import com.talmeno.run.ui.activity.RHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void homeStarts() {
        RHomeActivity a = Robolectric.buildActivity(RHomeActivity.class).setup().get();
        assertNotNull(a.findViewById(R.id.home_bar_race));
    }
}
