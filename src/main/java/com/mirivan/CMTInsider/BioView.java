/*
 * Shows an artist's name, medium image and biography, using the Artist parcel passed under
 * "artist". The image loads from its URL over a placeholder and is centre-cropped. If the artist
 * has no bio, error() replaces the whole content frame with an error layout, so the name and image
 * are no longer shown.
 */
package com.mirivan.CMTInsider;

import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.torranex.datahandler.Artist;
import com.mycompany.android.ui.URLImageView;

public class BioView extends ControllerActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FLURRY_EVENT = "Artist Bio" ;
		Artist artist = getIntent().getParcelableExtra("artist") ; //Get artist sent from calling activity
		setTitle("Bio") ;//Set Title for the artist view
		setContent(R.layout.bioview) ;
		TextView text = (TextView) findViewById(R.id.artistname) ;
		text.setText(artist.requestInfo("name")) ;
		TextView bio = (TextView)findViewById(R.id.artistbio) ;
		URLImageView img = (URLImageView)findViewById(R.id.artistimage) ;
		img.setPlaceHolder(R.drawable.thumb_placeholder) ;
		img.setScaleType(ImageView.ScaleType.CENTER_CROP) ;
		img.setURL(artist.getMediumImage()) ;
		if (artist.checkInfo("bio"))
		{
			bio.setText(Html.fromHtml(artist.requestInfo("bio")).toString()) ;
		}
		else
		{
			error("There is currently no bio available for this artist") ;
		}
	}
}
