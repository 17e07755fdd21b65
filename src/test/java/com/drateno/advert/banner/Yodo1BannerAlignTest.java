/*
 * Checks under Robolectric how Yodo1BannerAlign places a banner in a fresh activity. The banner is
 * wrapped in a RelativeLayout that is added to the activity's content frame, its alignment flags
 * become RelativeLayout rules, and removing it detaches it from the wrapper. A second case passes
 * conflicting flags and expects one alignment per axis and a fixed size.
 */
package com.drateno.advert.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Yodo1BannerAlignTest {

	@Test
	public void placesTheBannerByTheFlagsAndRemovesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		TextView banner = new TextView(activity);

		Yodo1BannerAlign.setYodo1BannerLayout(activity, banner,
				Yodo1BannerAlign.BannerAlignHorizontalCenter | Yodo1BannerAlign.BannerAlignBottom);

		ViewGroup wrapper = (ViewGroup) banner.getParent();
		assertTrue(wrapper instanceof RelativeLayout);
		assertEquals(activity.findViewById(android.R.id.content), wrapper.getParent());
		int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
		// RelativeLayout stores a set rule as -1 and an unset one as 0. These checks therefore
		// mean horizontally centred, bottom set and top unset.
		assertEquals(-1, rules[RelativeLayout.CENTER_HORIZONTAL]);
		assertEquals(-1, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_TOP]);

		// After removal the banner has no parent, and the wrapper is left in place with no
		// children.
		Yodo1BannerAlign.removeYodo1BannerLayout(activity, banner);
		assertNull(banner.getParent());
		assertEquals(0, wrapper.getChildCount());
	}

	@Test
	public void firstFlagOfEachAxisWinsAndTheSizedBannerIsFixed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LinearLayout banner = new LinearLayout(activity);

		// Four flag bits are combined here. As the test name and the checks below state, only one
		// horizontal and one vertical alignment take effect, and here they are left and top.
		Yodo1BannerAlign.setYodo1BannerLayoutForSize(activity, banner, 1 | 4 | 8 | 32);

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		assertEquals(-1, params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
		assertEquals(0, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
		assertEquals(-1, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
		assertEquals(0, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
		// The ForSize variant sets width 960 and height 150 instead of leaving the size to the
		// view. The banner still sits one level below the content frame.
		assertEquals(960, params.width);
		assertEquals(150, params.height);
		FrameLayout content = activity.findViewById(android.R.id.content);
		assertEquals(content, banner.getParent().getParent());
	}
}
