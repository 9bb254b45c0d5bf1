/*
 * Checks that the package's launch intent resolves to HomeActivity. It then checks that the home
 * screen, built from that same intent, fills its ViewPager with six tabs in a fixed order.
 */
package com.briritro.carbon;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.briritro.carbon.android.ui.activities.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    @Test
    public void launcherStartsHomeWithSixPages() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.briritro.carbon");
        assertEquals(HomeActivity.class.getName(), launch.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, launch).setup().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        StringBuilder titles = new StringBuilder();
        // Each title is followed by a space, which is why the expected string ends in one.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.append(pager.getAdapter().getPageTitle(i)).append(' ');
        assertEquals("REQUEST ALL FAVORITE OPEN PENDING DENIED ", titles.toString());
    }
}
