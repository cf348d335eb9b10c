package com.torranex.datahandler;

import android.os.Parcel;
import android.os.Parcelable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A status of a timeline feed: its child texts (created_at, id, text...) and its user element
 * (name, screen_name, profile_image_url...) as a DataObject of its own.
 */
public class Tweet extends DataObject
{
	private DataObject user = new DataObject();

	public Tweet(Node status)
	{
		super(status);
		tablename = "tweet";
		queryid = "id";
		NodeList kids = status.getChildNodes();
		for(int i = 0; i < kids.getLength(); i++)
		{
			if(kids.item(i).getNodeName().compareTo("user") == 0)
			{
				user = new DataObject(kids.item(i));
				break;
			}
		}
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public Tweet createFromParcel(Parcel in) {
			return new Tweet(in);
		}

		public Tweet[] newArray(int size) {
			return new Tweet[size];
		}
	};

	private Tweet(Parcel in)
	{
		super(in);
		user = (DataObject) in.readParcelable(DataObject.class.getClassLoader());
	}

	public void writeToParcel(Parcel dest, int flags)
	{
		super.writeToParcel(dest, flags);
		dest.writeParcelable(user, flags);
	}

	public DataObject getUser()
	{
		return user;
	}
}
