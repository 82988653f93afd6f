package com.BrivaRo.InfluenceReader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.BrivaRo.InfluenceReader.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): the book server stand-in, then MainActivity through ReadApplication under Robolectric;
 * waits for the home page's replies, prints the visible texts and saves the screen to target/start.png.
 * Not a test of its own (its name matches no surefire pattern): run it with  mvn -B -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp {

	private static final int[] HOME_LISTS = {R.id.gv_free_book, R.id.gv_new_book_recommend, R.id.gv_hot_sale,
			R.id.gv_collection, R.id.gv_classification, R.id.gv_e_business, R.id.lv_more_read, R.id.lv_hot_comment};

	@Before
	public void setUp() throws Exception {
		AppTestSupport.newApp();
	}

	@Test
	public void start() throws Exception {
		System.out.println("Book server: " + System.getProperty("influence.server"));
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View decor = activity.getWindow().getDecorView();
		boolean loaded = AppTestSupport.idleUntil(() -> {
			for (int id : HOME_LISTS) {
				AdapterView<?> list = (AdapterView<?>) decor.findViewById(id);
				if (list == null || list.getAdapter() == null || list.getAdapter().getCount() == 0) return false;
			}
			return true;
		}, 20000);
		// the covers come from the server on the image loader's threads
		AppTestSupport.idleUntil(() -> false, 2000);
		System.out.println(loaded ? "Home page loaded." : "Home page: not every list arrived in 20 s.");
		System.out.println("---- screen ----");
		print(decor);
		System.out.println("----------------");
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved: " + png.getAbsolutePath());
	}

	private static void print(View view) {
		if (!view.isShown()) return;
		if (view instanceof TextView && ((TextView) view).getText().toString().trim().length() > 0) {
			System.out.println(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}
