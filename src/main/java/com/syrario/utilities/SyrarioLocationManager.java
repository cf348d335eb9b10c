package com.syrario.utilities;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;

public class SyrarioLocationManager
{
	private LocationManager mLocationManager = null;
	private boolean mRequestingLocationUpdates = false;
	
	public void startLocationUpdates(Context c, LocationListener l, long minTime, float minDistance)
	{
		// Repeated starts are ignored until stopLocationUpdates resets the flag, or a start finds no provider.
		if (!mRequestingLocationUpdates)
		{
			mRequestingLocationUpdates = true;
		
			if(mLocationManager == null)
			{
				mLocationManager = (LocationManager)c.getSystemService(Context.LOCATION_SERVICE);
			}
		
			Criteria cCriteriaFine = new Criteria();
			cCriteriaFine.setAccuracy(Criteria.ACCURACY_FINE);
		
			Criteria cCriteriaCoarse = new Criteria();
			cCriteriaCoarse.setAccuracy(Criteria.ACCURACY_COARSE);
		
			String coarse = mLocationManager.getBestProvider(cCriteriaCoarse, true);
			String fine = mLocationManager.getBestProvider(cCriteriaFine, true);
			// With every provider switched off there is none to register with, so a later start tries again.
			if (coarse == null || fine == null)
			{
				mRequestingLocationUpdates = false;
				return;
			}
		
			// Register with both the best coarse and the best fine provider
			mLocationManager.requestLocationUpdates( coarse, minTime, minDistance, l);
			// The same listener receives updates from both the best enabled coarse provider and
			// the best enabled fine provider.
			mLocationManager.requestLocationUpdates( fine, minTime, minDistance, l);
		}
	}
	
	public void stopLocationUpdates(LocationListener l)
	{
		// Must follow startLocationUpdates, which creates mLocationManager.
		mLocationManager.removeUpdates(l);
		mRequestingLocationUpdates = false;
	}
}
