package com.torranex.datahandler;

import org.w3c.dom.Node;

/**
 * A video of an MRSS item: its child texts (title...), and media:content and media:thumbnail
 * under their element names, holding the elements' url attributes.
 */
public class VideoData extends DataObject
{
	public VideoData(Node item)
	{
		super(item);
		readUrls(item);
		tablename = "videos";
		queryid = "guid";
	}
}
