/*
 * Drives MainActivity through its launch and back-key paths, with the camera server that
 * CameraTestBase starts. The first test checks the logo screen: title bar hidden and a request
 * that includes storage write. After the 3 s delay it checks the main fragment with its three
 * custom tabs, each with a title and an icon. The other two tests check back during the logo and
 * back from a pushed screen.
 */
package com.renvevel.dvrPublic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.renvevel.dvrPublic.fragment.DvrMainFragment;
import com.renvevel.dvrPublic.fragment.LogoFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends CameraTestBase {

    @Test
    public void logoThenTabsAndPermissionRequest() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof LogoFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.title_bar).getVisibility());
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Only membership is checked, so the same request may carry other permissions too.
        assertTrue(java.util.Arrays.asList(asked).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));

        idleFor(3000);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof DvrMainFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.title_bar).getVisibility());
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            View tab = tabs.getTabAt(i).getCustomView();
            titles[i] = ((TextView) tab.findViewById(R.id.text1)).getText().toString();
            assertNotNull(((ImageView) tab.findViewById(R.id.icon)).getDrawable());
        }
        assertArrayEquals(new String[]{"Preview", "Gallery", "Settings"}, titles);
    }

    @Test
    public void backDuringTheLogoClosesWithoutTheDelayedSwitch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Back during the logo finishes at once, before the delayed switch has run.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        // The controller is cleared so the base class's teardown does not pause and destroy it a
        // second time.
        controller = null;
        // Idling past 3 s runs whatever task is still posted for the logo, and the test fails if
        // that task throws on the destroyed activity.
        idleFor(3000);
    }

    @Test
    public void backPopsTheTopScreenThenFinishes() {
        MainActivity activity = launch();
        joinCameraWifi("192.72.1.1");
        activity.findViewById(R.id.about_item).performClick();
        idleFor(100);
        activity.findViewById(R.id.back_button).performClick();
        idleFor(100);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_main) instanceof DvrMainFragment);
        // Popping the pushed screen must not also close the activity; the next back, on the main
        // screen, does.
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
