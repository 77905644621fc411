/*
 * Opens ImagePagerActivity with three picture URLs and start position 1, and checks the pager's
 * pages and current page. It then swipes to the last page and recreates the activity. The new
 * instance must show the same three pictures and stay on page 2.
 */
package com.evroren.android.gfood.hk.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.evroren.android.gfood.hk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest {

    private static ViewPager pager(ImagePagerActivity a) {
        return (ViewPager) a.findViewById(R.id.image_big_smail_pager);
    }

    @Test
    public void pagesPicturesAndKeepsPageWhenRecreated() {
        // Only the count and order of the URLs matter here; the pager's page count follows the
        // list size.
        String img = "https://www.store.example/admin/../img/p";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImagePagerActivity.class)
                .putExtra(ImagePagerActivity.IMAGE_POSITION, 1)
                .putStringArrayListExtra(ImagePagerActivity.BIG_SMAIL_IMAGES,
                        new ArrayList<String>(Arrays.asList(img + "1b.jpg", img + "2b.jpg", img + "3b.jpg")));
        // setup() runs the activity through resume, so the pager and its adapter exist.
        ActivityController<ImagePagerActivity> c = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup();
        ImagePagerActivity first = c.get();
        assertEquals(3, pager(first).getAdapter().getCount());
        assertEquals(1, pager(first).getCurrentItem());

        // the user swipes to the last picture, then the viewer is recreated (a rotation, say)
        pager(first).setCurrentItem(2);
        // recreate() hands the same intent to the new instance, so staying on page 2 rather than
        // IMAGE_POSITION's 1 shows the page came from the saved state.
        c.recreate();
        ImagePagerActivity second = c.get();
        // Recreation must give a new activity object, or the checks below would prove nothing.
        assertNotSame(first, second);
        assertEquals(3, pager(second).getAdapter().getCount());
        assertEquals(2, pager(second).getCurrentItem());
    }
}
