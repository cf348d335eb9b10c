/*
 * Lists music news, either general or for one artist passed under the "artist" extra, ten items
 * per page with a "load more" row at the end. onCreate and refresh hand progressRunnable a task
 * that calls getNews. getNews builds a new list in fetched (a fresh page, or the current items
 * plus the next page) and sets fetchedMore from the page size. progressRunnableComplete then swaps
 * fetched and fetchedMore into news and moreNewsAvailable and either builds or refreshes the list,
 * or shows an error when it is empty. NewsListAdapter and NewsCell render news plus the extra row.
 * A tap on the extra row loads the next page, and a tap on an item opens NewsDetailView with that
 * item.
 */
package com.mirivan.CMTInsider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranex.datahandler.Artist;
import com.torranex.datahandler.DataBaseHelper;
import com.torranex.datahandler.NewsItem;
import com.mycompany.android.ui.URLImageView;
import com.mycompany.http.HttpRequest;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NewsView extends ControllerActivity{

	/**
	 * The format arguments are start and then page length. The artist URL takes the artist's
	 * url_alias before them.
	 */
	static String NEWS_FEED_URL = "http://feeds.example/dynamicfeeds/dispatch.htm?feed=cmt_news_netbiscuits_lite&start=%d&length=%d";
	static String ARTIST_NEWS_FEED_URL = "http://artistfeeds.example/service1/dispatch.htm?feed=472&alias=%s&start=%d&length=%d";
	
	static int MAX_NEWS = 100;
	ArrayList<NewsItem> news = new ArrayList<NewsItem>();
	Artist artist = null;
	/**
	 * Sent as the start parameter and incremented after every request, so successive loads send 1,
	 * 2, 3 whatever the page length. A refresh resets it to 1.
	 */
	int start = 1;
	
	/**
	 * This is the page length sent to the feed. It is also the threshold for deciding whether more
	 * pages exist and whether the adapter already exists.
	 */
	private int kNumNewsItems = 10;
	
	/**
	 * When true, the adapter adds a trailing load-more row, and both the click handler and
	 * NewsCell treat position news.size() as that row.
	 */
	private boolean moreNewsAvailable = true;
	// the worker's list and flag, taken over by the shown list on the UI thread
	private ArrayList<NewsItem> fetched;
	private boolean fetchedMore;
	
	protected void progressRunnableComplete()
	{
		if(isFinishing()) return;
		// The shown list is replaced by the new list here rather than changed in place. This is
		// why getNews copies news before appending to it.
		news = fetched;
		moreNewsAvailable = fetchedMore;
		// An empty result shows an error, with wording that depends on whether an artist was
		// given.
		if(news.size() > 0){
			setList();
		} else {
			if(artist!=null)
				this.error("No news available for this artist");
			else
				error("No news available");
		}
	}
	
	public void setList(){
		ListView listview = (ListView) findViewById(R.id.ListView01);
		// The list view is looked up and, if missing from the current content, the bloglist layout
		// is set again so it exists.
		if(listview == null) {
			if(artist!=null)
				setContent(R.layout.bloglist);
			else
				setContent(R.layout.bloglist);
			listview = (ListView) findViewById(R.id.ListView01);
		}
		// With a page size of 10, the first load gives at most 10 items and creates a new adapter.
		// A second page gives, for example, 20 items, and the existing adapter is only notified. A
		// refresh brings the list back to 10 or fewer, so a new adapter is created.
		if(news.size() > kNumNewsItems){ // more than one page is loaded, the adapter already exists
			((BaseAdapter)listview.getAdapter()).notifyDataSetChanged();
		} else {
			// A transparent cache hint keeps the list background from being filled in while
			// scrolling.
			listview.setCacheColorHint(0x00000000);
			listview.setAdapter(new NewsListAdapter());
			listview.setSelector(R.drawable.listbackground);
			listview.setDividerHeight(1);
			listview.setDivider(getResources().getDrawable(R.drawable.img_dotted_line_horz));
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> parent, View v, int index,
						long id) {
					if(moreNewsAvailable)	{
						// getCount adds one row past the last item, so this index is the load-more
						// row. Passing false keeps the current items and appends the next page.
						if(index==news.size()){
							progressRunnable(new Runnable(){
								public void run() {
									getNews(false);
								}
							}, "Loading. Please Wait...", true);
						}
						else	{
							// This is reached only for real items, so getItemAtPosition never
							// returns the null used for the load-more row.
							NewsItem newsitem = (NewsItem) parent.getItemAtPosition(index);
							Intent intent = new Intent();
							intent.setClassName("com.mirivan.CMTInsider", "com.mirivan.CMTInsider.NewsDetailView");
							intent.putExtra("newsitem", newsitem);	
							startActivity(intent);
						}
					}	else	{
						// With no load-more row, every index is a real item.
						NewsItem newsitem = (NewsItem) parent.getItemAtPosition(index);
						Intent intent = new Intent();
						intent.setClassName("com.mirivan.CMTInsider", "com.mirivan.CMTInsider.NewsDetailView");
						intent.putExtra("newsitem", newsitem);	
						startActivity(intent);
					}
				}});
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// FLURRY_EVENT, type, SEARCHABLE and REFRESHABLE are fields from ControllerActivity. Only
		// the general news list sets type and SEARCHABLE.
		FLURRY_EVENT = "News Tab";
		artist = this.getIntent().getParcelableExtra("artist");
		if(artist!=null) {
			setTitle("News");
			setContent(R.layout.bloglist);
		} else {
			setTitle("Music News");
			type = NEWS_ACTIVITY; 
			SEARCHABLE = true;
			setContent(R.layout.bloglist);
		}
		REFRESHABLE = true;
		progressRunnable(new Runnable(){
			public void run() {
				getNews(true);
			}
		}, "Loading. Please Wait...", true);
	}
	
	protected void getNews(boolean refresh){
		if(!DataBaseHelper.isOnline(this)) {
			RUNNABLE_STATE = RUNNABLE_FAILED;
		}
		else{
			try{
				// This copies the shown items so a next-page load appends to them without changing
				// news itself.
				ArrayList<NewsItem> page = new ArrayList<NewsItem>(news);
				// A refresh starts again from the first page with an empty list.
				if(refresh) { start = 1; page = new ArrayList<NewsItem>();}
				String url;
				if(artist == null)
					url = String.format(NEWS_FEED_URL,start++,kNumNewsItems);
				else
					url = String.format(ARTIST_NEWS_FEED_URL,artist.requestInfo("url_alias"),start++,kNumNewsItems);
				HttpRequest req = new HttpRequest(new URL(url));
				org.w3c.dom.NodeList items = req.AutoXMLNoWrite().getElementsByTagName("item");
				
				// For example, 10 items gives true and 7 gives false. The count is taken before
				// untitled items are dropped, so a full page still counts as full.
				if(items.getLength() >= kNumNewsItems)	fetchedMore = true;
				else	fetchedMore = false;
				
				for(int i = 0; i < items.getLength(); i++) {
					NewsItem newsitem = new NewsItem(items.item(i),"news_articles");
					// Items without a title are skipped, which is why display can set the title
					// without checking.
					if(newsitem.checkInfo("title")) page.add(newsitem);
				}
				// fetched is assigned only on success, so after a failure it still holds the list
				// from the last successful load.
				fetched = page;
				RUNNABLE_STATE = RUNNABLE_SUCCESS;
			} catch(Throwable e){
				RUNNABLE_STATE = RUNNABLE_FAILED;
				e.printStackTrace();
			}
		}
	}
	
	protected void refresh()
	{
		progressRunnable(new Runnable(){
			public void run() {
				getNews(true);
			}
		}, "Loading. Please wait...", true);
	}
	
	@Override 
	protected boolean shouldDisplayError() { return (news.size() <= 0); }
	
	class NewsCell extends RelativeLayout{
		
		/**
		 * _loadmore is shown alone for the extra row, while _title, _date and _image are shown for
		 * a real item.
		 */
		TextView _title, _date,  _loadmore;
		URLImageView _image;
		
		public NewsCell(Context mContext){
			super(mContext);
			_createUI(mContext);
		}
		
		private void _createUI(Context m){
			_loadmore = new TextView(m);
			_loadmore.setText("Load More News...");
			_loadmore.setGravity(Gravity.CENTER);
			_loadmore.setTypeface(null, Typeface.BOLD);
			_loadmore.setTextColor(getResources().getColor(R.color.cmtbluetext));
			// The load-more text spans the full width and starts hidden. display toggles it per
			// row.
			LayoutParams loadmore = new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
			_loadmore.setPadding(0,20,0,20);
			_loadmore.setLayoutParams(loadmore);
			_loadmore.setVisibility(View.GONE);
			addView(_loadmore);
			
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			
			_image = new URLImageView(m);
			// The size is 70 by 53 dp converted to pixels. For example, density 1.5 gives 105 by
			// 79, since 79.5 is truncated.
			LayoutParams layoutparams = new LayoutParams((int)(70 * metrics.density),(int)(53 * metrics.density));
			layoutparams.setMargins(5,5, 5,10);
			_image.setLayoutParams(layoutparams);
			// The ids 100 to 102 exist only so the RIGHT_OF and BELOW rules can refer to these
			// siblings.
			_image.setId(100);
			_image.setScaleType(ImageView.ScaleType.FIT_CENTER);
			_image.setPlaceHolder(R.drawable.cmt_news_temp);
			addView(_image);
 
			_date = new TextView(m);
			_date.setTextColor(Color.BLACK);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.RIGHT_OF, _image.getId());
			_date.setLayoutParams(params);
			_date.setId(101);
			_date.setTextSize(12);
			_date.setTypeface(Typeface.DEFAULT, Typeface.ITALIC);
			addView(_date);

			_title = new TextView(m);
			_title.setTypeface(null, Typeface.BOLD);
			_title.setTextColor(getResources().getColor(R.color.cmtbluetext));
			LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.RIGHT_OF, _image.getId());
			params1.addRule(RelativeLayout.BELOW, _date.getId());
			_title.setLayoutParams(params1);
			_title.setId(102);
			addView(_title);
		}

		public void display(int position) {
			if(moreNewsAvailable)	{
				// This is the extra row counted by getCount. The item views are hidden so only the
				// load-more text shows.
				if(position==news.size()){
					_image.setVisibility(View.GONE);_title.setVisibility(View.GONE);_date.setVisibility(View.GONE);
					_loadmore.setVisibility(View.VISIBLE);
				}	else	{
					_loadmore.setVisibility(View.GONE);
					_image.setVisibility(View.VISIBLE);_title.setVisibility(View.VISIBLE);_date.setVisibility(View.VISIBLE);
					NewsItem newsitem = news.get(position);
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					String useThis = "http://images.example/uri/mgid:file:http:shared:%s?width=%d";
					String url = String.format(useThis,newsitem.getThumbImage().replace("http://", ""),(int) (70 * metrics.density));
					Log.v("URL",url);
					_image.setURL(url);
					_title.setText(Html.fromHtml(newsitem.requestInfo("title")).toString());
					String strdate = newsitem.requestInfo("dateAdded") + " " + newsitem.requestInfo("timeAdded");
					try{
						SimpleDateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
						Date datetime = dfm.parse( strdate.replace("T", " "));
						SimpleDateFormat pretty = new SimpleDateFormat("MM/dd/yy");
						_date.setText("Posted " + pretty.format(datetime));
					} catch (Exception e) {
						// The date is cleared rather than left alone because cells are recycled,
						// so an old row's date would otherwise remain.
						_date.setText("");
					}
				}	
			}	else	{
				_loadmore.setVisibility(View.GONE);
				_image.setVisibility(View.VISIBLE);_title.setVisibility(View.VISIBLE);_date.setVisibility(View.VISIBLE);
				NewsItem newsitem = news.get(position);
				String useThis = "http://images.example/uri/mgid:file:http:shared:%s?width=%d";
				// The layout width set in _createUI is the same (int)(70 * density), so both
				// branches ask for the same size.
				String url = String.format(useThis,newsitem.getThumbImage().replace("http://", ""),_image.getLayoutParams().width);
				_image.setURL(url);
				// The title is set only when present, so a recycled cell with an untitled item
				// would keep its old title.
				if(newsitem.checkInfo("title")) _title.setText(Html.fromHtml(newsitem.requestInfo("title")).toString());
				String strdate = newsitem.requestInfo("dateAdded") + " " + newsitem.requestInfo("timeAdded");
				try{
					SimpleDateFormat dfm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
					Date datetime = dfm.parse( strdate.replace("T", " "));
					SimpleDateFormat pretty = new SimpleDateFormat("MM/dd/yy");
					_date.setText("Posted " + pretty.format(datetime));
				} catch (Exception e) {
					_date.setText("");
				}
			}
		}
	}

	private class NewsListAdapter extends BaseAdapter{
	    public int getCount() {
	    	// one extra row for the "load more" cell
	    	return moreNewsAvailable ? news.size()+1:news.size(); 
	    }
	    public Object getItem(int position) { 
	    	// The load-more row has no item and returns null. Every other position maps directly
	    	// to news.
	    	return moreNewsAvailable ? (position==news.size() ? null:news.get(position)):news.get(position); 
	    }
	    public long getItemId(int position) { return position; }
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	NewsCell cell;
	        if (convertView == null) {
	            cell = new NewsCell(parent.getContext());
	        } 
	        else { cell =  (NewsCell)convertView; }
	        cell.display(position);
	        return cell;
	    }
	}  
}
