// Stand-in for the feed, image, video, audio, tour-date and tweet servers the app fetches from: answers each request from the data folder.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One server per JVM on port 80 of the address the app's host names resolve to (stubs/hosts,
 * given as -Djdk.net.hosts.file). It reads its data on each request from the folder named by the
 * system property "stubs.data" (default stubs/data): artists.xml, news.xml, flipbooks.xml,
 * videos.xml, tracks.xml, tour.xml, tweets.xml, images/ and files/. A request it cannot answer
 * gets an HTTP error.
 */
public class StandInServer implements HttpHandler
{
	// the server is kept in the system properties, so that every class loader of the JVM (each
	// Robolectric sandbox has its own) sees the one server
	private static final String KEY = "stubs.StandInServer";
	private static final String MGID = "/uri/mgid:file:http:shared:";

	public static void start() throws IOException
	{
		synchronized(System.getProperties())
		{
			if(System.getProperties().get(KEY) != null)
				return;
			InetAddress address = InetAddress.getByName("feeds.example");
			HttpServer server = HttpServer.create(new InetSocketAddress(address, 80), 0);
			server.createContext("/", new StandInServer());
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			System.getProperties().put(KEY, server);
		}
	}

	public static void stop()
	{
		Object server = System.getProperties().remove(KEY);
		if(server != null)
			((HttpServer) server).stop(0);
	}

	/** An answer the server refuses, with its HTTP status. */
	static class Refusal extends Exception
	{
		final int status;
		Refusal(int status, String message)
		{
			super(message);
			this.status = status;
		}
	}

	// what one request is answered from: a new instance for each request holds them
	File data;
	String host;
	Map<String, String> query;

	@Override
	public void handle(HttpExchange ex) throws IOException
	{
		try
		{
			StandInServer request = new StandInServer();
			request.data = new File(System.getProperty("stubs.data", "stubs/data")).getAbsoluteFile();
			request.host = ex.getRequestHeaders().getFirst("Host");
			request.query = parseQuery(ex.getRequestURI().getRawQuery());
			request.answer(ex, ex.getRequestURI().getRawPath());
		}
		catch(Refusal r)
		{
			send(ex, r.status, "text/plain", (r.getMessage() + "\n").getBytes(StandardCharsets.UTF_8));
		}
		catch(Exception e)
		{
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		finally
		{
			ex.close();
		}
	}

	void answer(HttpExchange ex, String path) throws Exception
	{
		String method = ex.getRequestMethod();
		if(path.endsWith("/track.json"))
		{
			if(!method.equals("POST"))
				throw new Refusal(405, "track.json takes POST");
			send(ex, 200, "application/json", sampleUrl().getBytes(StandardCharsets.UTF_8));
			return;
		}
		if(!method.equals("GET"))
			throw new Refusal(405, method + " not served");
		if(path.startsWith(MGID))
		{
			// image service: the source URL without its scheme, e.g. images.example/photos/a.png
			String source = path.substring(MGID.length());
			int slash = source.indexOf('/');
			if(slash < 0)
				throw new Refusal(404, "no image source");
			path = source.substring(slash);
		}
		if(path.startsWith("/photos/"))
			send(ex, 200, contentType(path), Files.readAllBytes(dataFile("images", path.substring(8)).toPath()));
		else if(path.startsWith("/files/"))
			send(ex, 200, contentType(path), Files.readAllBytes(dataFile("files", path.substring(7)).toPath()));
		else if(path.startsWith("/video/"))
		{
			Element video = video(path.substring(7));
			ex.getResponseHeaders().set("Location", "http://" + host + "/files/" + video.getAttribute("file"));
			send(ex, 302, "text/plain", new byte[0]);
		}
		else
			send(ex, 200, "text/xml; charset=UTF-8", serialize(feed(path)));
	}

	Document feed(String path) throws Exception
	{
		if(path.contains("/dispatch.htm"))
		{
			String feed = param("feed");
			switch(feed)
			{
				case "480": return artistFeed(param("id"));
				case "472": return artistNews(param("alias"), (number("start") - 1) * number("length"), number("length"));
				case "527": return newsList("feed", "news", number("start"), number("length"));
				case "493": return newsDetail(param("id"));
				case "flipbook_list_paginated": return flipbookList(number("start"), number("size"));
				case "508": return photos(param("fid"));
				case "feature_list_feed": return features();
				case "event_list_feed": return events();
			}
			// the general news feed, paged by page number from 1 (its name carries the channel's prefix)
			if(feed.endsWith("_news_netbiscuits_lite"))
				return newsList("rss", "item", (number("start") - 1) * number("length"), number("length"));
			throw new Refusal(404, "no feed " + feed);
		}
		if(path.endsWith("/topartist/full.xml"))
			return artistList(true);
		if(path.endsWith("/artists/base/full.xml"))
			return artistList(false);
		if(path.endsWith("/full.xml"))
		{
			String[] parts = path.split("/");
			return videoFeed(parts[parts.length - 2]);
		}
		if(path.endsWith("/getTopTracksForArtist.xml"))
			return topTracks(param("artistId"), number("start"), number("end"));
		if(path.equals("/rest/events/search"))
			return tourEvents(param("q"));
		if(path.endsWith(".xml"))
			return tweets(path.substring(path.lastIndexOf('/') + 1));
		throw new Refusal(404, "nothing at " + path);
	}

	// --- artists: artists.xml holds <artist id> elements and <top> with the top artists' ids

	Document artistList(boolean top) throws Exception
	{
		Element artists = load("artists.xml").getDocumentElement();
		Document out = newDocument();
		Element root = add(out, "artists");
		if(top)
		{
			for(String id : text(artists, "top").trim().split("\\s+"))
				summary(root, "artist", find(artists, "artist", "id", id));
		}
		else
		{
			for(Element artist : kids(artists, "artist"))
				summary(root, "artist", artist);
		}
		return out;
	}

	/** An artist as the lists show it: id, plain fields and thumbnails. */
	Element summary(Element parent, String tag, Element artist)
	{
		Element e = add(parent, tag);
		e.setAttribute("id", artist.getAttribute("id"));
		copy(artist, e, "name", "genre_id", "url_alias", "rhapsodyID", "thumbnails");
		return e;
	}

	/** A related artist: its id and name. */
	static void related(Element parent, Element artist)
	{
		Element e = add(parent, "relatedArtist");
		e.setAttribute("id", artist.getAttribute("id"));
		e.setAttribute("name", text(artist, "name"));
	}

	/** Feed 480: the whole artist with related artists and the news and flipbooks featuring it. */
	Document artistFeed(String id) throws Exception
	{
		Element artists = load("artists.xml").getDocumentElement();
		Element artist = find(artists, "artist", "id", id);
		Document out = newDocument();
		Element e = summary(add(out, "artists"), "artist", artist);
		copy(artist, e, "bio");
		Element related = add(e, "relatedArtists");
		for(Element r : kids(artist, "relatedArtist"))
			related(related, find(artists, "artist", "id", r.getAttribute("id")));
		Element featured = add(e, "featured");
		for(Element news : newsOf(id))
			newsSummary(featured, "news", news);
		for(Element book : kids(load("flipbooks.xml").getDocumentElement(), "flipbook"))
			if(book.getAttribute("artist").equals(id))
				flipbook(featured, "flipbook", book).setAttribute("id", book.getAttribute("id"));
		return out;
	}

	// --- news: news.xml holds <news id> elements with their artists as <artist id>

	List<Element> newsOf(String artistId) throws Exception
	{
		List<Element> list = new ArrayList<Element>();
		for(Element news : kids(load("news.xml").getDocumentElement(), "news"))
			for(Element artist : kids(news, "artist"))
				if(artist.getAttribute("id").equals(artistId))
					list.add(news);
		return list;
	}

	Element newsSummary(Element parent, String tag, Element news)
	{
		Element e = add(parent, tag);
		e.setAttribute("id", news.getAttribute("id"));
		copy(news, e, "title", "pubdate", "thumb_url", "summary", "link");
		// the lite feed's date and time, e.g. 2011-03-04 and 10:00:00+0000
		String[] when = text(news, "pubdate").split("T");
		add(e, "dateAdded", when[0]);
		add(e, "timeAdded", when[1] + "+0000");
		return e;
	}

	Document newsList(String rootTag, String tag, int offset, int length) throws Exception
	{
		return page(rootTag, tag, kids(load("news.xml").getDocumentElement(), "news"), offset, length);
	}

	Document page(String rootTag, String tag, List<Element> all, int offset, int length) throws Exception
	{
		if(offset < 0 || length < 1)
			throw new Refusal(400, "bad paging " + offset + "/" + length);
		Document out = newDocument();
		Element root = add(out, rootTag);
		Element channel = rootTag.equals("rss") ? add(root, "channel") : root;
		for(int i = offset; i < all.size() && i < offset + length; i++)
			newsSummary(channel, tag, all.get(i));
		return out;
	}

	Document artistNews(String alias, int offset, int length) throws Exception
	{
		Element artist = find(load("artists.xml").getDocumentElement(), "artist", "url_alias", alias);
		return page("rss", "item", newsOf(artist.getAttribute("id")), offset, length);
	}

	/** Feed 493: one news item in full, with its related artists. */
	Document newsDetail(String id) throws Exception
	{
		Element news = find(load("news.xml").getDocumentElement(), "news", "id", id);
		Element artists = load("artists.xml").getDocumentElement();
		Document out = newDocument();
		Element item = newsSummary(add(add(out, "rss"), "channel"), "item", news);
		copy(news, item, "description", "byline");
		Element related = add(item, "relatedArtists");
		for(Element artist : kids(news, "artist"))
			related(related, find(artists, "artist", "id", artist.getAttribute("id")));
		return out;
	}

	// --- flipbooks: flipbooks.xml holds <flipbook id artist> elements with their <photo> elements

	Element flipbook(Element parent, String tag, Element book)
	{
		Element e = add(parent, tag);
		copy(book, e, "title", "pubdate", "image");
		add(e, "thumb_url", text(book, "image"));
		return e;
	}

	Document flipbookList(int offset, int size) throws Exception
	{
		if(offset < 0 || size < 1)
			throw new Refusal(400, "bad paging " + offset + "/" + size);
		List<Element> books = kids(load("flipbooks.xml").getDocumentElement(), "flipbook");
		Document out = newDocument();
		Element channel = add(add(out, "rss"), "channel");
		for(int i = offset; i < books.size() && i < offset + size; i++)
			add(flipbook(channel, "item", books.get(i)), "guid", books.get(i).getAttribute("id"));
		return out;
	}

	/** Feed 508: a flipbook's photos. */
	Document photos(String fid) throws Exception
	{
		Element book = find(load("flipbooks.xml").getDocumentElement(), "flipbook", "id", fid);
		Document out = newDocument();
		Element channel = add(add(out, "rss"), "channel");
		for(Element photo : kids(book, "photo"))
		{
			Element item = add(channel, "item");
			item.setAttribute("id", photo.getAttribute("id"));
			copy(photo, item, "caption", "image", "source");
			add(item, "thumbnail", text(photo, "image"));
			copy(book, item, "pubdate");
		}
		return out;
	}

	// --- videos: videos.xml holds <feed name [title]> elements of <video id file> and <event> elements

	Document features() throws Exception
	{
		Document out = newDocument();
		Element root = add(out, "features");
		for(Element feed : kids(load("videos.xml").getDocumentElement(), "feed"))
		{
			if(feed.hasAttribute("title"))
			{
				Element e = add(root, "feature");
				add(e, "title", feed.getAttribute("title"));
				add(e, "feed_url", "http://" + host + "/feeds/" + feed.getAttribute("name") + "/full.xml");
			}
		}
		return out;
	}

	Document events() throws Exception
	{
		Document out = newDocument();
		Element root = add(out, "events");
		for(Element event : kids(load("videos.xml").getDocumentElement(), "event"))
			copy(event, add(root, "event"), "title", "image_url", "jump_url");
		return out;
	}

	/** A video feed as MRSS items: media:content is the video URL, which redirects to its file. */
	Document videoFeed(String name) throws Exception
	{
		Element feed = find(load("videos.xml").getDocumentElement(), "feed", "name", name);
		Document out = newDocument();
		Element rss = add(out, "rss");
		rss.setAttribute("xmlns:media", "http://search.yahoo.com/mrss/");
		Element channel = add(rss, "channel");
		for(Element video : kids(feed, "video"))
		{
			Element item = add(channel, "item");
			copy(video, item, "title", "description");
			Element content = add(item, "media:content");
			content.setAttribute("url", "http://media.example/video/" + video.getAttribute("id"));
			content.setAttribute("type", "video/mp4");
			add(item, "media:thumbnail").setAttribute("url", text(video, "thumb"));
		}
		return out;
	}

	Element video(String id) throws Exception
	{
		for(Element feed : kids(load("videos.xml").getDocumentElement(), "feed"))
			for(Element video : kids(feed, "video"))
				if(video.getAttribute("id").equals(id))
					return video;
		throw new Refusal(404, "no video " + id);
	}

	// --- audio: tracks.xml holds <track id artist sample> elements, artist being the rhapsodyID

	Document topTracks(String artistId, int start, int end) throws Exception
	{
		if(!artistId.startsWith("Art."))
			throw new Refusal(400, "artistId is Art.<id>");
		find(load("artists.xml").getDocumentElement(), "artist", "rhapsodyID", artistId.substring(4));
		Document out = newDocument();
		Element root = add(out, "tracks");
		int index = 0;
		for(Element track : kids(load("tracks.xml").getDocumentElement(), "track"))
		{
			if(!track.getAttribute("artist").equals(artistId.substring(4)))
				continue;
			// entries start to end of the artist's list, counted from 0
			int i = index++;
			if(i >= start && i < end)
			{
				Element e = add(root, "e");
				add(e, "trackId", track.getAttribute("id"));
				copy(track, e, "name");
			}
		}
		return out;
	}

	String sampleUrl() throws Exception
	{
		Element track = find(load("tracks.xml").getDocumentElement(), "track", "id", param("trackId"));
		String url = "http://" + host + "/files/" + track.getAttribute("sample");
		return "{\"data\":{\"trackId\":\"" + track.getAttribute("id") + "\",\"sampleUrl\":\"" + url + "\"}}";
	}

	// --- tour dates: tour.xml holds <event performer> elements, answered as an events search

	Document tourEvents(String q) throws Exception
	{
		if(!q.startsWith("performer:"))
			throw new Refusal(400, "q is performer:<name>");
		String performer = q.substring(10).trim();
		List<Element> found = new ArrayList<Element>();
		for(Element event : kids(load("tour.xml").getDocumentElement(), "event"))
			if(event.getAttribute("performer").equalsIgnoreCase(performer))
				found.add(event);
		Document out = newDocument();
		Element search = add(out, "search");
		add(search, "total_items", String.valueOf(found.size()));
		Element events = add(search, "events");
		for(Element event : found)
		{
			Element e = add(events, "event");
			e.setAttribute("id", event.getAttribute("id"));
			copy(event, e, "title", "start_time", "venue_name", "city_name", "region_abbr");
		}
		return out;
	}

	// --- tweets: tweets.xml holds <user> elements and <feed name> elements of <status user>

	/** A feed's file name ends with the feed's name, e.g. ...official.xml. */
	Document tweets(String file) throws Exception
	{
		Element tweets = load("tweets.xml").getDocumentElement();
		for(Element feed : kids(tweets, "feed"))
		{
			if(!file.endsWith(feed.getAttribute("name") + ".xml"))
				continue;
			Document out = newDocument();
			Element root = add(out, "statuses");
			for(Element status : kids(feed, "status"))
			{
				Element user = find(tweets, "user", "screen_name", status.getAttribute("user"));
				Element e = add(root, "status");
				add(e, "id", status.getAttribute("id"));
				copy(status, e, "created_at", "text");
				add(e, "author_name", user.getAttribute("name"));
				Element u = add(e, "user");
				for(String key : new String[]{ "id", "name", "screen_name", "profile_image_url" })
					add(u, key, user.getAttribute(key));
			}
			return out;
		}
		throw new Refusal(404, "no tweet feed " + file);
	}

	// --- helpers

	String param(String name) throws Refusal
	{
		String value = query.get(name);
		if(value == null)
			throw new Refusal(400, "missing parameter " + name);
		return value;
	}

	int number(String name) throws Refusal
	{
		try
		{
			return Integer.parseInt(param(name));
		}
		catch(NumberFormatException e)
		{
			throw new Refusal(400, "parameter " + name + " is no number");
		}
	}

	static Map<String, String> parseQuery(String raw)
	{
		Map<String, String> map = new HashMap<String, String>();
		if(raw != null)
		{
			for(String pair : raw.split("&"))
			{
				int eq = pair.indexOf('=');
				if(eq > 0)
					map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	File dataFile(String folder, String name) throws Refusal
	{
		File file = new File(new File(data, folder), name);
		if(!name.matches("[\\w.-]+") || !file.isFile())
			throw new Refusal(404, "no file " + name);
		return file;
	}

	static String contentType(String name)
	{
		if(name.endsWith(".png")) return "image/png";
		if(name.endsWith(".jpg")) return "image/jpeg";
		if(name.endsWith(".mp4")) return "video/mp4";
		if(name.endsWith(".mp3")) return "audio/mpeg";
		return "application/octet-stream";
	}

	/** Parses a data file, dropping the whitespace between elements. */
	Document load(String name) throws Exception
	{
		Document doc = DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().parse(dataFile(".", name));
		strip(doc.getDocumentElement());
		return doc;
	}

	static void strip(Element element)
	{
		boolean holdsElements = element.getElementsByTagName("*").getLength() > 0;
		for(Node kid = element.getFirstChild(); kid != null; )
		{
			Node next = kid.getNextSibling();
			if(kid.getNodeType() == Node.COMMENT_NODE || (holdsElements && kid.getNodeType() == Node.TEXT_NODE
					&& kid.getNodeValue().trim().isEmpty()))
				element.removeChild(kid);
			else if(kid.getNodeType() == Node.ELEMENT_NODE)
				strip((Element) kid);
			kid = next;
		}
	}

	static List<Element> kids(Element parent, String tag)
	{
		List<Element> list = new ArrayList<Element>();
		for(Node kid = parent.getFirstChild(); kid != null; kid = kid.getNextSibling())
			if(kid.getNodeType() == Node.ELEMENT_NODE && kid.getNodeName().equals(tag))
				list.add((Element) kid);
		return list;
	}

	/** The first child element tag whose attribute key, or else child element key, is value. */
	static Element find(Element parent, String tag, String key, String value) throws Refusal
	{
		for(Element e : kids(parent, tag))
			if(value.equals(e.hasAttribute(key) ? e.getAttribute(key) : text(e, key)))
				return e;
		throw new Refusal(404, "no " + tag + " with " + key + " " + value);
	}

	static String text(Element parent, String tag)
	{
		List<Element> list = kids(parent, tag);
		return list.isEmpty() ? null : list.get(0).getTextContent();
	}

	/** Copies the named child elements of from, with all they hold, into to. */
	static void copy(Element from, Element to, String... tags)
	{
		for(String tag : tags)
			for(Element e : kids(from, tag))
				to.appendChild(to.getOwnerDocument().importNode(e, true));
	}

	static Document newDocument() throws Exception
	{
		return DocumentBuilderFactory.newDefaultInstance().newDocumentBuilder().newDocument();
	}

	static Element add(Node parent, String tag)
	{
		Document doc = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
		return (Element) parent.appendChild(doc.createElement(tag));
	}

	static Element add(Node parent, String tag, String text)
	{
		Element e = add(parent, tag);
		e.setTextContent(text);
		return e;
	}

	static byte[] serialize(Document doc) throws Exception
	{
		Transformer t = TransformerFactory.newDefaultInstance().newTransformer();
		t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		t.transform(new DOMSource(doc), new StreamResult(bytes));
		return bytes.toByteArray();
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if(body.length > 0)
		{
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
