package com.BrivaRo.InfluenceReader.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ViewsATest {

	private static void layout(View v) {
		v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 480, 800);
	}

	private static void touch(View v, int action, float x, float y) {
		MotionEvent ev = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(ev);
		ev.recycle();
	}

	@Test
	public void slidingMenuTogglesAndTapOnContentClosesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		activity.setContentView(new TextView(activity));
		SlidingMenu menu = new SlidingMenu(activity);
		menu.setMenu(android.R.layout.simple_list_item_1);
		menu.setBehindWidth(200);
		menu.attachToActivity(activity, 0);
		menu.toggle();
		assertTrue(menu.isMenuShowing());
		layout(menu);
		touch(menu, MotionEvent.ACTION_DOWN, 400, 300);
		touch(menu, MotionEvent.ACTION_UP, 400, 300);
		assertFalse(menu.isMenuShowing());
	}

	@Test
	public void pullDownFiresHeaderRefresh() {
		Context ctx = RuntimeEnvironment.getApplication();
		PullToRefreshView pull = new PullToRefreshView(ctx, null);
		pull.addView(new ListView(ctx), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		final int[] refreshed = { 0 };
		pull.setOnHeaderRefreshListener(v -> {
			refreshed[0]++;
			v.onHeaderRefreshComplete();
		});
		layout(pull);
		touch(pull, MotionEvent.ACTION_DOWN, 100, 100);
		touch(pull, MotionEvent.ACTION_MOVE, 100, 400);
		touch(pull, MotionEvent.ACTION_UP, 100, 400);
		assertEquals(1, refreshed[0]);
		assertEquals(0, pull.getScrollY());
	}

	@Test
	public void gridClickPositionsCountTheHeader() {
		Context ctx = RuntimeEnvironment.getApplication();
		StaggeredGridView grid = new StaggeredGridView(ctx, null);
		grid.addHeaderView(new TextView(ctx));
		grid.setAdapter(new ArrayAdapter<String>(ctx, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
		final String[] clicked = { null };
		grid.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position + ":" + parent.getItemAtPosition(position));
		layout(grid);
		assertEquals(480, grid.getChildAt(0).getWidth()); // 头部占整行
		// 格子 0 是头部，格子 1 是占位，格子 2 是第一本
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		assertEquals("1:a", clicked[0]);
	}
}
