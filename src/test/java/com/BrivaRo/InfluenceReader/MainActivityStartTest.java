/*
 * Starts MainActivity under Robolectric against the test book server. It checks that the side menu
 * and the home page show what the app loads. The static menu texts are checked at once. The
 * category list and the free-book grid are filled by replies that arrive asynchronously, so the
 * test idles the main looper until their adapters hold rows, and fails after 10 s.
 */
package com.BrivaRo.InfluenceReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.activity.MainActivity;
import com.BrivaRo.InfluenceReader.fragments.BookHomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityStartTest {

	@Before
	public void setUp() throws Exception {
		// Resets the per-process singletons so that each test builds ReadHttpClient for its own
		// application.
		AppTestSupport.newApp();
	}

	@Test
	public void startsWithSideMenuAndHomePage() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		String[] titles = activity.getResources().getStringArray(R.array.slid_title);
		// The home-page menu entry shows the second item of the slid_title array.
		assertEquals(titles[1], ((TextView) activity.findViewById(R.id.tv_menu_book_homepage)).getText().toString());
		assertEquals("注册 / 登录", ((TextView) activity.findViewById(R.id.tv_menu_register_login)).getText().toString());
		ListView categories = (ListView) activity.findViewById(R.id.lv_slid_book_classify);
		// Passing this check means a real category reply was parsed; an adapter that is only set
		// is not enough.
		assertTrue("side menu categories from the server",
				AppTestSupport.idleUntil(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 0, 10000));

		// The home page must be both the fragment in frag_content and visible, not just added.
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.frag_content);
		assertTrue(shown instanceof BookHomeFragment);
		assertTrue(shown.isVisible());
		GridView freeBooks = (GridView) activity.findViewById(R.id.gv_free_book);
		assertTrue("free books on the home page",
				AppTestSupport.idleUntil(() -> freeBooks.getAdapter() != null && freeBooks.getAdapter().getCount() > 0, 10000));
	}
}
