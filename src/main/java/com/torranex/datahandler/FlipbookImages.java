/*
 * Holds one photo element of a flipbook feed for PhotoInterface callers. The base reads the
 * element's child texts, and readUrls adds url attributes under their element names. Each getter
 * reads that shared map through first, which tries one key and then another.
 */
package com.torranex.datahandler;

import android.os.Parcel;
import android.os.Parcelable;

import com.mycompany.activities.PhotoInterface;

import org.w3c.dom.Node;

/**
 * One photo of a flipbook feed item: its child texts, and the url attribute of any element that
 * carries one (image, thumbnail, media:content, media:thumbnail) under that element's name.
 */
public class FlipbookImages extends DataObject implements PhotoInterface
{
	public FlipbookImages(Node item)
	{
		super(item);
		readUrls(item);
		tablename = "flipbook_images";
		queryid = "guid";
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public FlipbookImages createFromParcel(Parcel in) {
			return new FlipbookImages(in);
		}

		public FlipbookImages[] newArray(int size) {
			return new FlipbookImages[size];
		}
	};

	private FlipbookImages(Parcel in)
	{
		super(in);
	}

	/**
	 * Gives a's value when checkInfo(a) holds, else whatever b maps to, which is null when b is
	 * absent too.
	 */
	private String first(String a, String b)
	{
		return checkInfo(a) ? map.get(a) : map.get(b);
	}

	private String orEmpty(String value)
	{
		return value == null ? "" : value;
	}

	public String getID()
	{
		return first("guid", "id");
	}

	public String getCaption()
	{
		return orEmpty(first("caption", "title"));
	}

	public String getSubtitle()
	{
		return orEmpty(first("description", "subtitle"));
	}

	public CharSequence getDate()
	{
		return orEmpty(first("pubDate", "pubdate"));
	}

	public CharSequence getSource()
	{
		return orEmpty(first("source", "credit"));
	}

	/**
	 * A photo that has only an image or media:content url uses it as its thumb; the result is null
	 * only when both lookups fail.
	 */
	public String getImageThumb()
	{
		String thumb = first("thumbnail", "media:thumbnail");
		return thumb == null ? getImageLarge() : thumb;
	}

	public String getSourceImage()
	{
		return getImageLarge();
	}

	public String getImageLarge()
	{
		return first("image", "media:content");
	}
}
