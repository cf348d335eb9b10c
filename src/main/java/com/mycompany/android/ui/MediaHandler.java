/*
 * Shows a dialog listing the apps that accept plain-text ACTION_SEND intents, then launches the
 * picked one with subject and body text taken from the delegate. share lists every such target,
 * and shareTwitter lists only those whose activity class name contains "twi". Both build a
 * PackageAdapter and store it in the adapter field, which the shared clicked listener reads to
 * find the chosen row, so one of them must run before a click arrives. A click or a cancel sets
 * both delegate and adapter to null, so a later share needs a delegate set again through
 * setDelegate.
 */
package com.mycompany.android.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranex.datahandler.GlobalEnum.ShareType;

import java.util.ArrayList;
import java.util.List;

public class MediaHandler {
	
	/**
	 * Supplies the per-ShareType subject and text. It is set by the constructor or setDelegate and
	 * cleared after each click or cancel.
	 */
	MediaHandlerDelegate delegate;
	/**
	 * Adapter of the dialog currently shown, replaced by every share or shareTwitter call. Its
	 * Context is used to start the chosen activity.
	 */
	PackageAdapter adapter;
	
	/**
	 * Single listener shared by both dialogs. It turns the tapped row into an explicit send intent
	 * whose ShareType depends on the target's activity class name.
	 */
	DialogInterface.OnClickListener clicked = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// which is the row position, so getItem maps it back to the ResolveInfo that the row
			// displayed.
			ResolveInfo app = adapter.getItem(which);
			// Exact class names are tested first and substring fallbacks after. compareTo
			// returning 0 means the strings are equal.
			if(app.activityInfo.name.compareTo("com.android.mms.ui.ComposeMessageActivity") == 0){
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				// Naming the resolved package and class makes the intent explicit, so it opens the
				// picked activity directly instead of a system chooser.
				ComponentName name = new ComponentName(
						app.activityInfo.applicationInfo.packageName, app.activityInfo.name);
				shareIntent.setComponent(name);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, delegate.getExtraSubject(ShareType.MMS));
				shareIntent.putExtra(Intent.EXTRA_TEXT, delegate.getExtraText(ShareType.MMS));
				adapter.getContext().startActivity(shareIntent);
				}
			else if(app.activityInfo.name.compareTo("com.twidroid.SendTweet") == 0){
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				ComponentName name = new ComponentName(
						app.activityInfo.applicationInfo.packageName, app.activityInfo.name);
				shareIntent.setComponent(name);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, delegate.getExtraSubject(ShareType.TWITTER));
				shareIntent.putExtra(Intent.EXTRA_TEXT, delegate.getExtraText(ShareType.TWITTER));
				adapter.getContext().startActivity(shareIntent);
			}
			else if(app.activityInfo.name.compareTo("com.twitter.android.PostActivity") == 0){
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				ComponentName name = new ComponentName(
						app.activityInfo.applicationInfo.packageName, app.activityInfo.name);
				shareIntent.setComponent(name);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, delegate.getExtraSubject(ShareType.TWITTER));
				shareIntent.putExtra(Intent.EXTRA_TEXT, delegate.getExtraText(ShareType.TWITTER));
				adapter.getContext().startActivity(shareIntent);
			}
			else if(app.activityInfo.name.compareTo("com.facebook.katana.ShareLinkActivity") == 0) {
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				ComponentName name = new ComponentName(
						app.activityInfo.applicationInfo.packageName, app.activityInfo.name);
				shareIntent.setComponent(name);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, delegate.getExtraSubject(ShareType.FACEBOOK));
				shareIntent.putExtra(Intent.EXTRA_TEXT, delegate.getExtraText(ShareType.FACEBOOK));
				adapter.getContext().startActivity(shareIntent);
			}
			
			else if(app.activityInfo.name.compareTo("com.google.android.gm.ComposeActivityGmail") == 0){
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				ComponentName name = new ComponentName(
						app.activityInfo.applicationInfo.packageName, app.activityInfo.name);
				shareIntent.setComponent(name);
				// Only the two exact email composers get text/html. Every other branch sends
				// text/plain.
				shareIntent.setType("text/html");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, delegate.getExtraSubject(ShareType.EMAIL));
				shareIntent.putExtra(Intent.EXTRA_TEXT, delegate.getExtraText(ShareType.EMAIL));
				adapter.getContext().startActivity(shareIntent);
			}
			else if(app.activityInfo.name.compareTo("com.android.email.activity.MessageCompose") == 0){
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				ComponentName name = new ComponentName(
						app.activityInfo.applicationInfo.packageName, app.activityInfo.name);
				shareIntent.setComponent(name);
				shareIntent.setType("text/html");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, delegate.getExtraSubject(ShareType.EMAIL));
				shareIntent.putExtra(Intent.EXTRA_TEXT, delegate.getExtraText(ShareType.EMAIL));
				adapter.getContext().startActivity(shareIntent);
			}
			else if(app.activityInfo.name.contains("facebook")){
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				ComponentName name = new ComponentName(
						app.activityInfo.applicationInfo.packageName, app.activityInfo.name);
				shareIntent.setComponent(name);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, delegate.getExtraSubject(ShareType.FACEBOOK));
				shareIntent.putExtra(Intent.EXTRA_TEXT, delegate.getExtraText(ShareType.FACEBOOK));
				adapter.getContext().startActivity(shareIntent);
			}
			else if(app.activityInfo.name.contains("twi")){
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				ComponentName name = new ComponentName(
						app.activityInfo.applicationInfo.packageName, app.activityInfo.name);
				shareIntent.setComponent(name);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, delegate.getExtraSubject(ShareType.TWITTER));
				shareIntent.putExtra(Intent.EXTRA_TEXT, delegate.getExtraText(ShareType.TWITTER));
				adapter.getContext().startActivity(shareIntent);
			}
			else if(app.activityInfo.name.contains("compose")){
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				ComponentName name = new ComponentName(
						app.activityInfo.applicationInfo.packageName, app.activityInfo.name);
				shareIntent.setComponent(name);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, delegate.getExtraSubject(ShareType.EMAIL));
				shareIntent.putExtra(Intent.EXTRA_TEXT, delegate.getExtraText(ShareType.EMAIL));
				adapter.getContext().startActivity(shareIntent);
				}
			
			
			else{
				// Any target matching none of the names above gets ShareType.OTHER content.
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				ComponentName name = new ComponentName(
						app.activityInfo.applicationInfo.packageName, app.activityInfo.name);
				shareIntent.setComponent(name);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, delegate.getExtraSubject(ShareType.OTHER));
				shareIntent.putExtra(Intent.EXTRA_TEXT, delegate.getExtraText(ShareType.OTHER));
				adapter.getContext().startActivity(shareIntent);
			}
			
			// Dropping both references releases the delegate and the adapter's Context once the
			// share has started. The next share call creates a fresh adapter, but the delegate
			// must be supplied again.
			delegate = null;
			adapter = null;
		}
	};
	
	/**
	 * The delegate passed here is used only for the first share. It is nulled after that dialog
	 * closes.
	 */
	public MediaHandler(MediaHandlerDelegate mediaDelegate){
		delegate = mediaDelegate;
	}
	
	public void setDelegate(MediaHandlerDelegate mediaDelegate){
		delegate = mediaDelegate;
	}
	
	/**
	 * Queries with flags 0 for every activity that handles ACTION_SEND of text/plain in the
	 * default category. If none are found, the dialog still shows, with no rows.
	 */
	public void share(Context context){
		Intent sendIntent = new Intent(Intent.ACTION_SEND, null);
		sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendIntent.setType("text/plain");
		
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(sendIntent, 0);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	    builder.setTitle("Share Article");
	    // Cancelling clears the same references as a click, so neither outlives the dialog.
	    builder.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				delegate = null;
				adapter = null;
			}
		});
	    // Forces the inverse dialog background, which the black row text set in ChoiceView is
	    // drawn against.
	    builder.setInverseBackgroundForced(true);
	    // The resource id 0 is never inflated, because getView builds a ChoiceView in code.
	    adapter = new PackageAdapter(context, 0, activityList);
	    // Row taps are routed to clicked, with the row position as which.
	    builder.setAdapter(adapter, clicked);
	    AlertDialog alert = builder.create();  
	    alert.show();
	}
	
	/**
	 * Adapter over ResolveInfo entries that renders each row as a ChoiceView showing the app's
	 * icon and label.
	 */
	private class PackageAdapter extends ArrayAdapter<ResolveInfo> {
        public PackageAdapter(Context context, int textViewResourceId,
                List<ResolveInfo> objects) {
            super(context, textViewResourceId, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ChoiceView choiceView = null;

            // check to see if we're being given a view to recycle
            if (convertView == null) {
                Log.i(getClass().getSimpleName(),
                        "creating a ChoiceView object");
                // no view to recycle, create a new one
                choiceView = new ChoiceView(parent.getContext());
            } else {
                // reuse the recycled view
                choiceView = (ChoiceView) convertView;
            }

            // update the view so that it shows the app at its current position
            choiceView.display(getItem(position));

            return choiceView;
        }
    }
	
	/**
	 * Dialog row built in code, with the app icon at the left edge, vertically centred, and its
	 * bold label to the right.
	 */
	private class ChoiceView extends RelativeLayout {
		private ImageView _image;
		private TextView _title;
		
		public ChoiceView(Context context) {
			super(context);
			_createUI(context);
		}
		
		private void _createUI(Context context) {
			_image = new ImageView(context);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
	                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// A value of 1 is RelativeLayout.TRUE, which turns the rule on.
			params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			// Margins are in pixels, leaving a 10px gap on the left.
			params.setMargins(10, 0, 0, 0);
			_image.setLayoutParams(params);
			// The id lets the title's RIGHT_OF rule refer to this image. The ids only need to be
			// unique within one row, since each ChoiceView owns its own children.
			_image.setId(100);
			addView(_image);
			
			_title = new TextView(context);
			params = new RelativeLayout.LayoutParams(
	                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Must match the image id set above, or the title would no longer sit after the icon.
			params.addRule(RelativeLayout.RIGHT_OF, 100);
			params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			params.setMargins(10, 0, 0, 0);
			_title.setLayoutParams(params);
			_title.setTextColor(Color.BLACK);
			_title.setTypeface(Typeface.DEFAULT_BOLD);
			// The single-argument setTextSize uses sp units.
			_title.setTextSize(18);
			_title.setId(101);
			addView(_title);
		}
		
		/**
		 * Called on every getView, so a recycled row is refilled with the icon and label loaded
		 * through the package manager for its current position.
		 */
		public void display(ResolveInfo app) {
			_image.setImageDrawable(app.loadIcon(getContext().getPackageManager()));
			_title.setText(app.activityInfo.loadLabel(getContext().getPackageManager()));
		}
	}
	
	/**
	 * Same dialog flow as share, but limited to send targets whose class name contains "twi".
	 * Through clicked, each of these gets TWITTER content unless its name also contains
	 * "facebook".
	 */
	public void shareTwitter(Context context){

		Intent sendIntent = new Intent(Intent.ACTION_SEND, null);
		sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendIntent.setType("text/plain");

		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> activityList = pm.queryIntentActivities(sendIntent, 0);
		// keep only the Twitter-like share targets
		List<ResolveInfo> activityListTwitter = new ArrayList<ResolveInfo>();
		for(ResolveInfo app : activityList){
			// The match is case-sensitive. For example, "com.twidroid.SendTweet" passes, while a
			// name containing only "Twi" in uppercase is left out.
			if(app.activityInfo.name.contains("twi")){
				activityListTwitter.add(app);
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Share Article");
		builder.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				delegate = null;
				adapter = null;
			}
		});
		builder.setInverseBackgroundForced(true);
		// Replaces any earlier adapter, so clicked resolves rows against this filtered list.
		adapter = new PackageAdapter(context, 0, activityListTwitter);
		builder.setAdapter(adapter, clicked);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
}
