package com.torranex.datahandler;

import org.w3c.dom.Node;

/**
 * One event of an Eventful search: the event's attributes and child texts (title, start_time,
 * venue_name, city_name, region_abbr...).
 */
public class TourDate extends DataObject
{
	public TourDate(Node event)
	{
		super(event);
		tablename = "tourdates";
		queryid = "id";
	}
}
