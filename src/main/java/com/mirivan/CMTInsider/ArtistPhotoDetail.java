/*
 * Displays one photo at a time from a list passed in the intent, starting at the "Slot" extra. A
 * transparent gesture overlay over the image forwards its touch events to a GestureDetector.
 * Horizontal flings there call next or previous, which move slot within bounds and swap in a fresh
 * image view. slot is the shared index: the caption, the image and the share texts from
 * getExtraSubject and getExtraText all read images.get(slot). The Share menu item starts a
 * MediaHandler with this activity as its delegate.
 */
package com.mirivan.CMTInsider;

import android.gesture.GestureOverlayView;
import android.os.Bundle;
import android.text.Html;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.torranex.datahandler.GlobalEnum;
import com.mycompany.activities.PhotoInterface;
import com.mycompany.android.ui.MediaHandler;
import com.mycompany.android.ui.MediaHandlerDelegate;
import com.mycompany.android.ui.URLImageView;

import java.util.ArrayList;

public class ArtistPhotoDetail extends ControllerActivity implements
        MediaHandlerDelegate {
    ProgressBar bar;

    ArrayList<PhotoInterface> images;

    int slot;

    TextView name;

    URLImageView image;

    private GestureDetector gestureDetector;

    GestureOverlayView gestures;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContent(R.layout.photodetail);

        images = getIntent().getParcelableArrayListExtra("LIST_OF_IMAGES");
        // slot defaults to 0 and must index into images, because it is used right away by
        // images.get(slot).
        slot = getIntent().getIntExtra("Slot", 0);

        name = (TextView) findViewById(R.id.imagename);
        bar = (ProgressBar) findViewById(R.id.progress);
        bar.setVisibility(View.GONE);
        image = (URLImageView) findViewById(R.id.image);
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setURL(images.get(slot).getImageLarge());
        name.setText(Html.fromHtml(images.get(slot).getCaption()));

        gestureDetector = new GestureDetector(new MyGestureDetector());
        // The overlay draws no gesture strokes and copies the image's layout params so it covers
        // the same area. Added last, it sits on top and receives the touches.
        gestures = new GestureOverlayView(this);
        gestures.setGestureVisible(false);
        gestures.addOnGestureListener(new GestureOverlayView.OnGestureListener() {
            @Override
            public void onGesture(GestureOverlayView overlay, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
            }

            @Override
            public void onGestureCancelled(GestureOverlayView overlay,
                    MotionEvent event) {
            }

            @Override
            public void onGestureEnded(GestureOverlayView overlay, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
            }

            @Override
            public void onGestureStarted(GestureOverlayView overlay,
                    MotionEvent event) {
                gestureDetector.onTouchEvent(event);
            }
        });
        gestures.setLayoutParams(image.getLayoutParams());
        ((ViewGroup) findViewById(R.id.layout)).addView(gestures);
    }

    /**
     * Flags a fling as a swipe using pixel distances and a pixels-per-second speed. For example, a
     * fling from x=400 to x=200 moves 200 > 120 to the left; with |velocityX| > 200 and vertical
     * drift ≤ 250 it calls next.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_MIN_DISTANCE = 120;

        private static final int SWIPE_MAX_OFF_PATH = 250;

        private static final int SWIPE_THRESHOLD_VELOCITY = 200;

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                float velocityX, float velocityY) {
            // Any exception thrown in these checks is swallowed, and the fling is reported as not
            // handled.
            try {
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    next();
                    return true;
                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    previous();
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }

    }
    
    public void next() {
        // Stops at the last photo. With 5 images, slot 4 is the highest and a further swipe does
        // nothing.
        if (slot < images.size() - 1) {
            slot++;
            name.setText(Html.fromHtml(images.get(slot).getCaption()));
            URLImageView temp = new URLImageView(this);
            temp.setLayoutParams(image.getLayoutParams());
            temp.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ((ViewGroup) findViewById(R.id.layout)).removeView(image);
            // The outgoing view's progress bar is detached and its load stopped, so the replaced
            // view does not keep working on the old photo.
            image.setProgressBar(null);
            image.stopLoading();
            ((ViewGroup) findViewById(R.id.layout)).addView(temp);
            image = temp;
            image.setURL(images.get(slot).getImageLarge());
            // The new image view was added last and would be drawn above the others. Bringing the
            // bar and the overlay to the front keeps the overlay on top so later swipes still
            // reach the detector.
            bar.bringToFront();
            gestures.bringToFront();
        }

    }

    public void previous() {
        // Mirrors next, stopping at slot 0; it uses the same view swap and the same restacking of
        // the overlay.
        if (slot > 0) {
            slot--;
            name.setText(Html.fromHtml(images.get(slot).getCaption()));
            URLImageView temp = new URLImageView(this);
            temp.setLayoutParams(image.getLayoutParams());
            temp.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ((ViewGroup) findViewById(R.id.layout)).removeView(image);
            image.setProgressBar(null);
            image.stopLoading();
            ((ViewGroup) findViewById(R.id.layout)).addView(temp);
            image = temp;
            image.setURL(images.get(slot).getImageLarge());
            bar.bringToFront();
            gestures.bringToFront();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 0 is Share, and onOptionsItemSelected matches on that same id.
        menu.add(0, 0, 0, "Share").setIcon(R.drawable.icon_share);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            MediaHandler mediaHandler = new MediaHandler(this);
            // share receives this activity, which implements MediaHandlerDelegate and supplies the
            // subject and text for the current slot through the two methods below.
            mediaHandler.share(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String getExtraSubject(GlobalEnum.ShareType type) {
        String ret = "";
        switch (type) {
        case MMS:
            ret = images.get(slot).getCaption() + " "
                    + images.get(slot).getImageLarge();
            break;
        case FACEBOOK:
            ret = images.get(slot).getImageLarge();
            break;
        case TWITTER:
            ret = images.get(slot).getCaption() + " "
                    + images.get(slot).getImageLarge() + " via #mtvpush";
            break;
        case EMAIL:
            ret = "CMT Insider for Android: " + images.get(slot).getCaption();
            break;
        case OTHER:
            ret = "CMT Insider for Android: " + images.get(slot).getCaption();
            break;
        }
        return ret;
    }

    @Override
    public String getExtraText(GlobalEnum.ShareType type) {
        String ret = "";
        switch (type) {
        case MMS:
        	FlurryAgent.onEvent("Share Photo via SMS");
            ret = images.get(slot).getCaption()+" "+images.get(slot).getImageLarge();
            break;
        case FACEBOOK:
        	FlurryAgent.onEvent("Share Photo via Facebook");
            ret = images.get(slot).getImageLarge();
            break;
        case TWITTER:
        	FlurryAgent.onEvent("Share Photo via Twitter");
            ret = images.get(slot).getCaption()+" "+images.get(slot).getImageLarge()+" via #mtvpush";
            break;
        case EMAIL:
        	FlurryAgent.onEvent("Share Photo via Email");
            ret = "I was looking at pictures in my CMT Insider for Android application and found one you might like to see it:\n\n"+images.get(slot).getImageLarge()+"\n\n"+
                    "Download the <a href=\"http://market.android.com/details?id=com.mirivan.CMTInsider\">CMT Insider for Android</a> application to get more information on 1,000's of artist:\n\n";
            break;
        case OTHER:
        	ret = "I was looking at pictures in my CMT Insider for Android application and found one you might like to see it:\n\n"+images.get(slot).getImageLarge()+"\n\n"+
                    "Download the <a href=\"http://market.android.com/details?id=com.mirivan.CMTInsider\">CMT Insider for Android</a> application to get more information on 1,000's of artist:\n\n";
       break;
        }
        return ret;
    }
}
