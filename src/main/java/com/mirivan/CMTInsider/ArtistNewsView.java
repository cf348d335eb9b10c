/*
 * Shows a scrolling list of news items, either the general feed or one artist's feed, depending on
 * whether the intent carries an "artist" extra. onCreate and refresh hand getNews(true) to
 * progressRunnable, and tapping the last "Load More" row hands it getNews(false). getNews fills
 * fetched and fetchedMore without touching news. progressRunnableComplete then copies them into
 * news and moreNewsAvailable and calls setList, or shows an error when the list is empty. The
 * adapter and NewsCell must read news and moreNewsAvailable together: while more is available, one
 * extra row past the last item becomes the load-more row.
 */
package com.mirivan.CMTInsider;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

import org.w3c.dom.NodeList;

public class ArtistNewsView extends ControllerActivity
{
    ArrayList<NewsItem> news = new ArrayList<NewsItem>();
    
    Artist artist = null;

    /**
     * Offset sent as the general feed's start parameter. A refresh resets it to 0, and each fetch
     * advances it by the number of news elements returned. For example, a refresh that returns 25
     * leaves it at 25, so the next load-more asks for start=25.
     */
    int start = 1;

    static String NEWS_FEED_URL = "http://news-feed.example/service1/dispatch.htm?feed=527&start=%d&length=%d";
    
    static String ARTIST_NEWS_FEED_URL = "http://partner-feed.example/dynamicfeeds/dispatch.htm?feed=480&id=%s&orgId=10";

    /**
     * Page size sent as the feed's length parameter. It is also the test for more pages: only a
     * response of exactly this many items sets fetchedMore.
     */
    private int kNumNewsItems = 25;

    /**
     * Caps how many elements from a single response are turned into items; it does not cap the
     * accumulated list.
     */
    static int MAX_NEWS = 100;

    private boolean moreNewsAvailable = true;
    // the worker's list and flag, taken over by the shown list on the UI thread
    private ArrayList<NewsItem> fetched;
    private boolean fetchedMore;

     @Override
     protected void progressRunnableComplete()
      {
         // Skips the copy and all view work when the activity is already closing.
         if(!isFinishing())
         {
            news = fetched;
            moreNewsAvailable = fetchedMore;
            // An empty list shows an error worded for artist mode or general mode instead of an
            // empty list.
            if(news.size() > 0)
            {
               setList();
            }
            else
            {
                if(artist != null)
                {
                    error("No news available for this artist");                       
                }
                else
                {
                   error("No news available");
                }
            }
         }
      }

    /**
     * Exposes news to the ListView, plus one trailing null row while moreNewsAvailable is true.
     * For example, 25 items with more available give a count of 26, and position 25 is the
     * load-more row.
     */
    private class NewsListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return moreNewsAvailable ? news.size()+1 : news.size();
		}

		@Override
		public Object getItem(int index) {
			return moreNewsAvailable ? (index == news.size()) ? null : news.get(index) : news.get(index);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		   NewsCell cell;
		     // Reuses convertView when possible. Every row is a NewsCell, so the cast holds, and
		     // display resets every child's visibility because a recycled cell may last have been
		     // the load-more row.
		     if (convertView == null) {
		       cell = new NewsCell(parent.getContext());
		     } else {
		       cell = (NewsCell)convertView;
		     }
		     cell.display(position);
		     return cell;
		}

    }

    /**
     * One row layout that serves both kinds of row: thumbnail, date and title for a news item, or
     * a centred bold load-more label. display switches which children are visible.
     */
    class NewsCell extends RelativeLayout {
        URLImageView _image;

        TextView _date;

        TextView _title;

        TextView _loadmore;

        public NewsCell(Context mContext) {
            super(mContext);
            _createUI(mContext);
        }

        private void _createUI(Context context) {
        	_loadmore = new TextView(context);
        	_loadmore.setText("Load More News...");
        	_loadmore.setTypeface(Typeface.DEFAULT_BOLD);
        	_loadmore.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
        	_loadmore.setTextColor(getResources().getColor(R.color.cmtbluetext));
        	RelativeLayout.LayoutParams loadparam = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        	_loadmore.setPadding(0, 20, 0, 20);
        	_loadmore.setLayoutParams(loadparam);
        	_loadmore.setVisibility(View.GONE);
        	addView(_loadmore);
        	
        	// Screen density converts the 70×53 thumbnail size into pixels. At density 1.5 this
        	// gives 105×79, because 53×1.5 = 79.5 is truncated by the int cast.
        	DisplayMetrics dm = new DisplayMetrics();
            ArtistNewsView.this.getWindowManager().getDefaultDisplay().getMetrics(dm);

            _image = new URLImageView(context);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams((int)(70 * dm.density), (int)(53 * dm.density));
            imageParams.setMargins(5, 5, 5, 10);
            _image.setLayoutParams(imageParams);
            // The ids 100, 101 and 102 let the RIGHT_OF and BELOW rules below refer to sibling
            // views. Each setId must run before the addRule call that reads it.
            _image.setId(100);
            _image.setPlaceHolder(R.drawable.cmt_news_temp);
            addView(_image);

            _date = new TextView(context);
            _date.setTextColor(Color.BLACK);
            RelativeLayout.LayoutParams dateParam = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            dateParam.addRule(RelativeLayout.RIGHT_OF, _image.getId());
            _date.setLayoutParams(dateParam);
            _date.setId(101);
            _date.setTextSize(12);
            addView(_date);

            _title = new TextView(context);
            _title.setTypeface(Typeface.DEFAULT_BOLD);
            _title.setTextColor(getResources().getColor(R.color.cmtbluetext));
            RelativeLayout.LayoutParams layoutparam = new RelativeLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutparam.addRule(RelativeLayout.RIGHT_OF, _image.getId());
            layoutparam.addRule(RelativeLayout.BELOW, _date.getId());
            layoutparam.setMargins(0, 10, 0, 10);
            _title.setLayoutParams(layoutparam);
            _title.setId(102);
            addView(_title);
        }

        /**
         * Fills the row for position index. The load-more layout is used only when more is
         * available and index equals news.size(); otherwise index must fall inside news.
         */
        public void display(int index) {
            if(moreNewsAvailable) {
            	if(index == news.size()) {
            		_image.setVisibility(GONE);
            		_title.setVisibility(GONE);
            		_date.setVisibility(GONE);
            		_loadmore.setVisibility(View.VISIBLE);
            		this.setBackgroundColor(Color.BLACK);
            	} else {
            		_loadmore.setVisibility(GONE);
            		_image.setVisibility(View.VISIBLE);
            		_title.setVisibility(View.VISIBLE);
            		_date.setVisibility(View.VISIBLE);
            		
            		NewsItem item = news.get(index);
            		_image.setURL(item.getThumbImage());
            		// The title is parsed as HTML and flattened to plain text, so entities and
            		// tags in the feed are not shown literally.
            		_title.setText(Html.fromHtml(item.requestInfo("title")).toString());

            		String strdate = item.requestInfo("pubdate");
            		try {
            			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            			// Replacing "T" with a space lets values written with a T between date and
            			// time match the "yyyy-MM-dd HH:mm:ss" pattern. The date is then shown as
            			// "Posted MM/dd/yy".
            			Date date = formatter.parse(strdate.replace("T", " "));
            			
            			SimpleDateFormat pretty = new SimpleDateFormat("MM/dd/yy");
            			_date.setText("Posted " + pretty.format(date));
            		} catch (Exception e) {
            			_date.setText("");
            		}
            	}
            } else {
        		_loadmore.setVisibility(GONE);
        		_image.setVisibility(View.VISIBLE);
        		_title.setVisibility(View.VISIBLE);
        		_date.setVisibility(View.VISIBLE);
        		
        		NewsItem item = news.get(index);
        		_image.setURL(item.getThumbImage());
        		_title.setText(Html.fromHtml(item.requestInfo("title")).toString());

        		String strdate = item.requestInfo("pubdate");
        		// If pubdate is missing or does not parse, the date view is emptied.
        		try {
        			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        			Date date = formatter.parse(strdate.replace("T", " "));
        			
        			SimpleDateFormat pretty = new SimpleDateFormat("MM/dd/yy");
        			_date.setText("Posted " + pretty.format(date));
        		} catch (Exception e) {
        			_date.setText("");
        		}
            }
        }
    }

	/**
	 * Binds a new NewsListAdapter on every call so the list re-reads news and moreNewsAvailable.
	 * If ListView01 is not found, it first installs the bloglistad layout again.
	 */
	public void setList() {

		ListView lv = (ListView) this.findViewById(R.id.ListView01);
		if(lv == null) {
	         setContent(R.layout.bloglistad);
	         lv = (ListView) this.findViewById(R.id.ListView01);
		}
		
		lv.setCacheColorHint(0);
        lv.setAdapter(new NewsListAdapter());
        lv.setSelector(R.drawable.listbackground);
        lv.setDividerHeight(1);
        lv.setDivider(getResources().getDrawable(R.drawable.img_dotted_line_horz));

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int index, long id) {
				// The load-more row starts getNews(false) under the progress runnable. Any other
				// row opens NewsDetailView with the tapped item in the "newsitem" extra.
				if(moreNewsAvailable) {
					if(index == news.size()) {
				    	progressRunnable(new Runnable()
					    	{
					    			@Override
					    			public void run()
					    			{
					    					getNews(false);
					    			}
					    	},"Loading. Please Wait...",false);		
					} else {
					    // getItemAtPosition goes through the adapter's getItem, which returns the
					    // NewsItem for every index below news.size().
					    NewsItem item = (NewsItem) a.getItemAtPosition(index);
					    Intent nextactivity;
	
						nextactivity = new Intent();
						nextactivity.setClassName("com.mirivan.CMTInsider",
								"com.mirivan.CMTInsider.NewsDetailView");
						nextactivity.putExtra("newsitem", item);
						startActivity(nextactivity);
					}
				} else {
					NewsItem item = (NewsItem) a.getItemAtPosition(index);
					Intent nextactivity;

					nextactivity = new Intent();
					nextactivity.setClassName("com.mirivan.CMTInsider",
							"com.mirivan.CMTInsider.NewsDetailView");
					nextactivity.putExtra("newsitem", item);
					startActivity(nextactivity);
				}
			}
		});
	}
    
	   /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);        
        // A null artist selects general mode, with the title "Music News" and type NEWS_ACTIVITY.
        // Otherwise the screen shows that artist's news and is marked REFRESHABLE.
        artist = getIntent().getParcelableExtra("artist");
        
        FLURRY_EVENT = "Artist News";
        
        if(artist != null)
        {
            setTitle("News");
            REFRESHABLE = true;
            setContent(R.layout.bloglistad);
        } else {
        	setTitle("Music News");            
        	type = NEWS_ACTIVITY;
            setContent(R.layout.bloglistad);
        }

   	    // The first load uses refresh=true, so it starts from offset 0 with an empty list.
   	    progressRunnable(new Runnable()
   	    {
   			@Override
   			public void run()
   			{
   					getNews(true);
   			}
   	    },"Loading. Please Wait...",false);		
    }

    /**
     * Runs inside a progress runnable. RUNNABLE_STATE is set to RUNNABLE_SUCCESS after a successful parse,
     * and to RUNNABLE_FAILED when offline or when anything is thrown.
     */
    protected void getNews(boolean refresh)
    {
    	// When offline, the state is set to failed and fetched is left as it was.
    	if (!DataBaseHelper.isOnline(this))
		{
			RUNNABLE_STATE = RUNNABLE_FAILED;
			return;
		}
    	
        try{
            String news_url;

            // The page is built apart from the shown list. Refresh starts a new list; without a
            // refresh, items accumulate across calls.
            ArrayList<NewsItem> page = new ArrayList<NewsItem>(news);
            // Resets the offset and drops the copied items, so a refresh never merges with the old
            // list.
            if(refresh) {
                start = 0;
                page = new ArrayList<NewsItem>();
            }
            
            if(artist == null) {
                news_url = String.format(NEWS_FEED_URL, start, kNumNewsItems);
            } else {
            	// The artist URL has only the artist_unique_id, with no start or length, so start
            	// and kNumNewsItems affect only the general feed's request.
            	news_url = String.format(ARTIST_NEWS_FEED_URL, artist.requestInfo("artist_unique_id"));
            }
        	
        	
        	HttpRequest req = new HttpRequest(new URL(news_url));
            NodeList items = req.AutoXMLNoWrite().getElementsByTagName("news");
            
            // 25 returned elements set fetchedMore to true; 24 or 26 set it to false.
            if(items.getLength() == kNumNewsItems) {
                fetchedMore = true;
            }
            else {
            	fetchedMore = false;
            }
            
            // start advances by every element returned, including any past the MAX_NEWS cap below.
            start += items.getLength();
            
            for(int i = 0; i<items.getLength() && i < MAX_NEWS; i++)
            {
                NewsItem newsitem = new NewsItem(items.item(i), "news_articles");
                page.add(newsitem);
            }
            // fetched is replaced only after the loop finishes, so a failure part-way through
            // never publishes a half-built page.
            fetched = page;
            RUNNABLE_STATE = RUNNABLE_SUCCESS;
        }
        catch(Throwable e){ 
        	// Throwable also catches errors. The shown list keeps what it had.
        	RUNNABLE_STATE = RUNNABLE_FAILED;
        	e.printStackTrace();
        }
    }

	@Override
	protected void refresh()
	{
	    // Reloads from the first page through getNews(true), like onCreate, but passes true as the
	    // last progressRunnable argument.
	    progressRunnable(new Runnable()
	    {
			@Override
			public void run()
			{
					getNews(true);
			}
	    },"Loading. Please wait...",true);
	}


}
