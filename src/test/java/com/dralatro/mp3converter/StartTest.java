package com.dralatro.mp3converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesTheQueueScreen() throws Exception {
        Activity screen = StartApp.launch(true, false);
        assertTrue(screen instanceof mainList);
        ListView queue = screen.findViewById(R.id.mylist);
        assertEquals(View.VISIBLE, queue.getVisibility());
        assertTrue(queue.isShown());
    }
}
