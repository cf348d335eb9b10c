/*
 * Parcelable photo item exposing an id, caption, subtitle, date, source and three image strings.
 */
package com.mycompany.activities;

import android.os.Parcelable;

public interface PhotoInterface extends Parcelable {
	String getID();
	String getCaption();
	String getSubtitle();
	CharSequence getDate();
	CharSequence getSource();
	String getImageThumb();
	String getSourceImage();
	String getImageLarge();
}
