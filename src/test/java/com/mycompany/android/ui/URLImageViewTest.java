package com.mycompany.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import com.mirivan.CMTInsider.AppTest;
import com.mirivan.CMTInsider.R;

import java.io.FileInputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class URLImageViewTest extends AppTest {

	static URLImageView view(String url) {
		URLImageView v = new URLImageView(RuntimeEnvironment.getApplication());
		v.setPlaceHolder(R.drawable.thumb_placeholder);
		v.setURL(url);
		return v;
	}

	static void assertPlaceholder(URLImageView v) {
		assertEquals(R.drawable.thumb_placeholder, shadowOf(v.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void showsTheServedPictureElseKeepsItsPlaceholder() throws Exception {
		URLImageView shown = view("http://images.example/photos/a1001.png");
		URLImageView missing = view("http://images.example/photos/none.png");
		URLImageView none = view(null);
		// Both fetches must end before checking. The missing picture gets a 404 from the server,
		// which leaves its placeholder in place.
		waitFor(() -> shown.loader == null && missing.loader == null);
		assertTrue(((BitmapDrawable) shown.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeStream(new FileInputStream("stubs/data/images/a1001.png"))));
		assertPlaceholder(missing);
		assertPlaceholder(none);
		shown.setURL(null);
		assertPlaceholder(shown);
	}
}
