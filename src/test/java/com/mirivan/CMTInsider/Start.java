/*
 * Launches Main with the launcher intent, lets three seconds of main-looper time pass, and
 * captures its screen. It then presses the first visible clickable view and visits each tab of the
 * TabController that opens, capturing every tab's screen after any ControllerActivity tab has
 * loaded. Native graphics mode makes the drawn bitmaps real pictures.
 */
package com.mirivan.CMTInsider;

import static org.robolectric.Shadows.shadowOf;


import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches Main as the launcher does, presses its continue control, and for each screen
 * reached prints the shown texts and writes a PNG to target/screens. Run: mvn test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

	@Test
	public void run() throws Exception {
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.mirivan.CMTInsider", "com.mirivan.CMTInsider.Main");
		Main main = Robolectric.buildActivity(Main.class, launch).setup().get();
		// Three seconds of looper time lets Main's delayed tasks run before its screen is
		// captured.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		show("Main", main);
		// The first visible clickable view found depth-first is pressed as the continue control.
		findClickable(main.getWindow().getDecorView()).performClick();
		TabController tabs = next(main);
		TabHost host = tabs.getTabHost();
		for (int i = 0; i < host.getTabWidget().getChildCount(); i++) {
			host.setCurrentTab(i);
			Activity child = tabs.getCurrentActivity();
			// Only ControllerActivity tabs are waited on with loaded(); other tabs are captured as
			// they are.
			if (child instanceof ControllerActivity)
				loaded((ControllerActivity) child);
			waitFor(() -> true);
			show("Tab " + host.getCurrentTabTag(), tabs);
		}
	}

	static View findClickable(View v) {
		// Only the view's own visibility is checked, so a visible child of a hidden parent can
		// still be returned; null means nothing clickable was found.
		if (v.isClickable() && v.getVisibility() == View.VISIBLE)
			return v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				View found = findClickable(((android.view.ViewGroup) v).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	static void show(String name, Activity a) throws Exception {
		View root = a.getWindow().getDecorView();
		System.out.println("== " + name + " (" + a.getClass().getSimpleName() + "): " + texts(root));
		// Math.max keeps the bitmap at least 1x1, since createBitmap rejects a zero width or
		// height from a view that was never laid out.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Spaces become underscores, so a name such as Tab News writes Tab_News.png.
		File file = new File(dir, name.replace(' ', '_') + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("   wrote " + file.getPath());
	}
}
