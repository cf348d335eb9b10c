/*
 * Callback with one no-argument method for signalling that an image has loaded.
 */
package com.mycompany.activities;

public interface PhotoLoadedDelegate {
	void imageLoaded();
}
