/*
 * Shows one news article in full and lets the user share it. onCreate takes the NewsItem passed
 * under the "newsitem" extra and shows a temporary layout. It then hands progressRunnable a task
 * that calls getNewsDetail, which fetches the article's detail feed, merges every item element
 * into the same NewsItem and records RUNNABLE_STATE. progressRunnableComplete fills the detail
 * layout from that enriched item: title, formatted date, body, byline and related artists. The
 * share menu item passes this activity as the MediaHandlerDelegate, and getExtraSubject and
 * getExtraText build the subject and body for each share type from the item's title and link.
 */
package com.mirivan.CMTInsider;

import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.torranex.datahandler.DataBaseHelper;
import com.torranex.datahandler.GlobalEnum;
import com.torranex.datahandler.NewsItem;
import com.torranex.views.RelatedGrid;
import com.mycompany.android.ui.MediaHandler;
import com.mycompany.android.ui.MediaHandlerDelegate;
import com.mycompany.http.HttpRequest;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NewsDetailView extends ControllerActivity implements MediaHandlerDelegate{
	
	/**
	 * This is the item received from the caller, and getNewsDetail updates it in place. Every view
	 * and share string reads from this one object.
	 */
	NewsItem news;
	/**
	 * Host that getNewsDetail puts in front of the dispatch path and query.
	 */
	String kNewsDetail_FeedServer = "http://feeds.example";
	
	protected void progressRunnableComplete()
	{
		// Views are not built for an activity that is already finishing.
		if(isFinishing()) return;
		// This replaces the temporary layout set in onCreate. The detail views looked up below
		// exist only in this layout.
		setContent(R.layout.newsdetailview);
		TextView titleview = (TextView) findViewById(R.id.newstitle);
		if(news.checkInfo("title"))
			titleview.setText(Html.fromHtml(news.requestInfo("title")).toString());
		TextView dateview = (TextView) findViewById(R.id.dateview);
		// Date and time are joined with a space. The replace below turns any "T" into a space, so
		// strings in either form fit the pattern "yyyy-MM-dd HH:mm:ssZ", where Z expects a numeric
		// zone such as -0500.
		String strdate = news.requestInfo("dateAdded") + " " + news.requestInfo("timeAdded");
		try{
			SimpleDateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
			Date datetime = dfm.parse( strdate.replace("T", " "));
			SimpleDateFormat pretty = new SimpleDateFormat("MM/dd/yy");
			dateview.setText("Posted " + pretty.format(datetime));
		} catch (Exception e) {
			
		}
		TextView content = (TextView) findViewById(R.id.content);
		// The description is preferred and the summary is the fallback. With neither, the content
		// view keeps its layout text.
		if(news.checkInfo("description"))	content.setText(Html.fromHtml(news.requestInfo("description")).toString());
		else if (news.checkInfo("summary")) content.setText(Html.fromHtml(news.requestInfo("summary")).toString());
		TextView author = (TextView) findViewById(R.id.author);
		if(news.checkInfo("byline")) author.setText("By " + Html.fromHtml(news.requestInfo("byline")).toString());
		RelatedGrid grid = (RelatedGrid) findViewById(R.id.relatedinfo);
		grid.setGrid("Related Artists", news.getRelatedArtists());
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is a placeholder until progressRunnableComplete swaps in the detail layout.
		setContent(R.layout.error); // temp view
		// The caller must put the NewsItem under the "newsitem" key. NewsView's click handler does
		// so.
		news = getIntent().getParcelableExtra("newsitem");
		setTitle(Html.fromHtml(news.requestInfo("title")).toString());
		progressRunnable(new Runnable() {
			
			@Override
			public void run() {
				getNewsDetail();
				
			}
		}, "Loading. Please Wait...", false);
	}
	
	
	protected void getNewsDetail(){
		DataBaseHelper dbh = getApp().getDataBase();
		// This stays RUNNABLE_FAILED unless the fetch and parse below both finish, so the offline
		// path also ends with it.
		RUNNABLE_STATE = RUNNABLE_FAILED;
		if(DataBaseHelper.isOnline(this)){
			try{
				// unique_id is checked after id, so it wins when both are present. With neither,
				// an empty id is sent.
				String id = "";
				if(news.checkInfo("id")) 
					id = news.requestInfo("id");
				if(news.checkInfo("unique_id")) 
					id = news.requestInfo("unique_id");
				// For example, an id of 123 gives the host plus
				// "/dynamicfeeds/dispatch.htm?feed=493&id=123&orgId=10".
				HttpRequest req = new HttpRequest(new URL(kNewsDetail_FeedServer + String.format("/dynamicfeeds/" +
						"dispatch.htm?feed=493&id=%s&orgId=10", id)));
				org.w3c.dom.NodeList items = req.AutoXMLNoWrite().getElementsByTagName("item");
				for(int i = 0; i < items.getLength(); i++) {
					// Each item element is parsed into the same news object rather than a new one,
					// so its fields add to or overwrite the ones passed in.
					news.parseNode(items.item(i), dbh);
				}
				RUNNABLE_STATE = RUNNABLE_SUCCESS;
			} catch(Throwable e){
				RUNNABLE_STATE = RUNNABLE_FAILED;
				e.printStackTrace();
			}
			// This runs after both success and failure, but only inside the online branch.
			dbh.setContext(null);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// findViewById returns null while the current content has no relatedinfo view, so the grid
		// is refreshed only once it is on screen.
		RelatedGrid grid = (RelatedGrid) findViewById(R.id.relatedinfo);
		if(grid!=null) grid.update();
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The item's id is Menu.NONE, which is the value onOptionsItemSelected matches.
		menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Share").setIcon(R.drawable.icon_share);
		return super.onCreateOptionsMenu(menu);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean ret = false;
		switch(item.getItemId())
		{
		// The Share item was added with Menu.NONE as its id.
		case Menu.NONE:
			ret = true;
			MediaHandler mediahandler = new MediaHandler(this);
			// This activity is passed as the MediaHandlerDelegate that supplies the share subject
			// and text below.
			mediahandler.share(this);
			break;
		default:
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	
	/**
	 * Any type not listed in the switch returns the empty string. EMAIL and OTHER give the same
	 * subject, while FACEBOOK gets only the link.
	 */
	public String getExtraSubject(GlobalEnum.ShareType linktype) {
		String ret = "";
		switch(linktype)
		{
		case EMAIL:
			ret = "CMT Insider for Android: " + news.requestInfo("title");
			break;
		case FACEBOOK:
			ret = news.requestInfo("link");
			break;
		case MMS:
			ret = news.requestInfo("title") + " " + news.requestInfo("link");
			break;
		case OTHER:
			ret = "CMT Insider for Android: " + news.requestInfo("title");
			break;
		case TWITTER:
			ret = news.requestInfo("title") + " " + news.requestInfo("link") + " via #mtvpush";
			break;
		}
		return ret;
	}

	
	/**
	 * Every listed type except OTHER logs a Flurry event before building its text. EMAIL and OTHER
	 * share the same body with an HTML link, while FACEBOOK, MMS and TWITTER reuse the short
	 * title-and-link forms.
	 */
	public String getExtraText(GlobalEnum.ShareType linktype) {
		String ret = "";
		switch(linktype)
		{
		case EMAIL:
			FlurryAgent.onEvent("Share News via Email");
			ret = "I was reading this blog post in my CMT Insider for Android application and thought you might like to see it:\n\n" + news.requestInfo("link") + "\n\nDownload the <a href=\"http://market.android.com/details?id=com.mirivan.CMTInsider\">CMT Insider for Android</a> application to get more information on 1,000's of artist:\n\n";
			break;
		case FACEBOOK:
			FlurryAgent.onEvent("Share News via Facebook");
			ret = news.requestInfo("link");
			break;
		case MMS:
			FlurryAgent.onEvent("Share New via SMS");
			ret = news.requestInfo("title") + " " + news.requestInfo("link");
			break;
		case OTHER:
			ret = "I was reading this blog post in my CMT Insider for Android application and thought you might like to see it:\n\n" + news.requestInfo("link") + "\n\nDownload the <a href=\"http://market.android.com/details?id=com.mirivan.CMTInsider\">CMT Insider for Android</a> application to get more information on 1,000's of artist:\n\n";
			break;
		case TWITTER:
			FlurryAgent.onEvent("Share News via Twitter");
			ret = news.requestInfo("title") + " " + news.requestInfo("link") + " via #mtvpush";
			break;
		}
		return ret;
	}
	
}
