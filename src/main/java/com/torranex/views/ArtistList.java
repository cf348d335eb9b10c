/*
 * Shows related items in a list that runs in one of two modes. With letter data from setList, each
 * letter gets a disabled header row followed by its items, and the adapter maps every position to
 * a header or an item by walking the per-letter counts. Without letters, a trailing more row can
 * appear while searchMore is set; tapping it asks the hosting search activity for more results,
 * which come back through setListMore. Item rows are ArtistCell views, and tapping an Artist opens
 * its detail screen.
 */
package com.torranex.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torranex.datahandler.Artist;
import com.torranex.datahandler.Related;
import com.mirivan.CMTInsider.R;
import com.mirivan.CMTInsider.SearchActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class ArtistList extends FrameLayout implements
		AdapterView.OnItemClickListener {

	ArrayList<Related> relateditems;
	/**
	 * Letter order and counts must agree: every letter needs an entry in counts, or unboxing its
	 * count throws, and the counts must add up to the size of relateditems.
	 */
	ArrayList<String> letters = null;
	HashMap<String,Integer> counts = null;
	boolean searchMore = false;
	/**
	 * Holds the list size at the previous setListMore call, so the next call can tell whether a
	 * fetch added anything.
	 */
	int lastsize = 0;

	public ArtistList(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.artistlist, null);
		addView(v);
	}

	public ArtistList(Context context, AttributeSet attrSet) {
		super(context, attrSet);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.artistlist, null);
		addView(v);
	}

	public void setList(ArrayList<Related> arr, ArrayList<String> letterOrder,
			HashMap<String,Integer> letterCounts) {
		relateditems = (arr == null) ? new ArrayList<Related>() : arr;
		letters = letterOrder;
		counts = letterCounts;
		ListView listview = (ListView) findViewById(R.id.relatedlist);
		listview.setAdapter(new RelatedListAdapter());
		listview.setOnItemClickListener(this);
		listview.setSelector(R.drawable.blankbutton);
		listview.setDividerHeight(1);
	}

	class HeaderView extends RelativeLayout {
		TextView _text;

		public HeaderView(Context mContext) {
			super(mContext);
			_createUI(mContext);
		}

		private void _createUI(Context m) {
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) m).getWindowManager().getDefaultDisplay().getMetrics(
					metrics);

			_text = new TextView(m);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			_text.setLayoutParams(params);
			_text.setTextColor(Color.BLACK);
			_text.setTextColor(Color.WHITE);
			_text.setTextSize(12f * metrics.density);
			_text.setTypeface(Typeface.DEFAULT_BOLD);
			addView(_text);

		}

		public void display(int idx) {
			_text.setText("Artist - " + letters.get(idx).toUpperCase());
		}
	}

	class MoreView extends RelativeLayout {
		TextView _text;

		public MoreView(Context mContext) {
			super(mContext);
			_createUI(mContext);
		}

		private void _createUI(Context m) {
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) m).getWindowManager().getDefaultDisplay().getMetrics(
					metrics);

			_text = new TextView(m);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
					(int) (44f * metrics.density));
			params.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			_text.setLayoutParams(params);
			_text.setTextColor(Color.BLACK);
			_text.setTextColor(Color.WHITE);
			_text.setGravity(Gravity.CENTER);
			_text.setTypeface(Typeface.DEFAULT_BOLD);
			_text.setTextSize(12f * metrics.density);
			_text.setText("More Matching Artist...");
			addView(_text);

		}

		public void display(int idx) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The more row sits just past the last item, so its position equals the item count.
		if (searchMore && position == relateditems.size()) {
			((SearchActivity) getContext()).searchMore();
		} else {
			// Header positions are disabled by isEnabled; other positions resolve through getItem
			// to a Related item.
			Related data = (Related) parent.getItemAtPosition(position);
			if (data.getClass() == Artist.class) {
				Intent i = new Intent();
				i
						.setClassName("com.mirivan.CMTInsider",
								"com.mirivan.CMTInsider.ArtistDetailView");
				i.putExtra("artist", (Artist) data);
				getContext().startActivity(i);
			}
		}
	}

	private class RelatedListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Without letters, the more row is added only when there is at least one item. With
			// letters, one header row is counted per letter, so 5 items under 2 letters give 7
			// rows.
			if (letters == null) {
				if (searchMore && relateditems.size() > 0)
					return relateditems.size() + 1;
				else
					return relateditems.size();
			} else{
				return relateditems.size() + letters.size();
			}
		}

		@Override
		public int getViewTypeCount() {
			// Two view types keep recycling apart, so a row is only ever reused for the same kind
			// of row.
			if (letters == null) {
				if (searchMore)
					return 2;
				else
					return 1;
			} else
				return 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (letters != null) {
				// sum starts at the current section's header position, and adding that letter's
				// count gives its last item's position. If position lies beyond, sum steps to the
				// next header; otherwise it steps back to this header, and the row is a header (0)
				// only if it sits exactly there. With counts A=2 and B=3, position 4 passes A (sum
				// 2, then header 3), stops in B and is an item (1).
				int sum = 0;
				for (int i = 0; i < letters.size(); i++) {
					sum += counts.get(letters.get(i));
					if (position > sum) {
						sum++;
						continue;
					}
					sum -= counts.get(letters.get(i));
					return (sum != position) ?1:0;
				}
			} else {
				return (searchMore && relateditems.size() == position) ? 1 : 0;
			}
			return 0;
		}

		@Override
		public boolean areAllItemsEnabled() {
			if (letters == null)
				return true;
			return true;
		}

		@Override
		public boolean isEnabled(int position) {
			if (letters == null)
				return true;
			else {
				// Header rows, type 0, are disabled so they cannot be selected or clicked.
				return getItemViewType(position)!=0;
			}
		}

		@Override
		public Object getItem(int position) {
			if (letters != null) {
				int sum = 0;
				for (int i = 0; i < letters.size(); i++) {
					sum += counts.get(letters.get(i));
					if (position > sum) {
						sum++;
						continue;
					}
					sum -= counts.get(letters.get(i));
					// An item's list index is its position minus the i+1 headers at or before it,
					// so position 4 in the A=2, B=3 example gives 4 - 2 = 2.
					return (sum == position)?letters.get(i):relateditems.get(position - (i+1));
				}
			} else {
				// The more row yields a plain string rather than a Related.
				return (searchMore && relateditems.size() == position) ? "Load More ..."
						: relateditems.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			if (letters != null) {
				int sum = 0;
				for (int i = 0; i < letters.size(); i++) {
					sum += counts.get(letters.get(i));
					if (position > sum) {
						sum++;
						continue;
					}
					sum -= counts.get(letters.get(i));
					// Ids are the letter index for headers and the item index for items; getView
					// uses them to index letters or relateditems.
					return (sum == position)?i:position - (i+1);
				}
			} else {
				return position;
			}
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (letters == null) {
				if (searchMore && relateditems.size() == position) {
					// Only a convertView whose class is exactly TextView is discarded; rows of the
					// matching view type are reused as they are.
					if (convertView != null && convertView.getClass() == TextView.class)
						convertView = null;
					MoreView morev = convertView == null ? new MoreView(parent
							.getContext()) : (MoreView) convertView;

					return morev;
				} else {
					ArtistCell cell;
					if (convertView != null && convertView.getClass() == TextView.class)
						convertView = null;
					if (convertView == null) {
						cell = new ArtistCell(parent.getContext());
					} else {
						cell = (ArtistCell) convertView;
					}

					cell.display(relateditems.get(position),
							position);

					return cell;
				}
			} else {
				// With letters, type 1 is an artist row and type 0 a header.
				if(getItemViewType(position) == 1) {
					ArtistCell cell;
					if (convertView != null && convertView.getClass() == TextView.class)
						convertView = null;
					if (convertView == null) {
						cell = new ArtistCell(parent.getContext());
					} else {
						cell = (ArtistCell) convertView;
					}

					cell.display(
							relateditems.get((int) getItemId(position)),
							(int) getItemId(position));

					return cell;
				} else {
					if (convertView != null && convertView.getClass() == TextView.class)
						convertView = null;
					HeaderView headerv = convertView == null ? new HeaderView(parent
							.getContext()) : (HeaderView) convertView;

					headerv.display((int) getItemId(position));

					return headerv;
				}
			}

		}

	}
	
	public void setListMore(ArrayList<Related> arr) {
		// A null list is treated as empty and turns the more row on, though getCount still leaves
		// that row out while there are no items.
		if (arr == null) {
			arr = new ArrayList<Related>();
			searchMore = true;
		}
		// A non-empty list that comes back at the same size as last time means the fetch added
		// nothing, so the more row is turned off. A list of 20 resubmitted at 20 hides it; one
		// grown to 40 keeps it.
		if (relateditems != null && lastsize == arr.size() && arr.size() != 0) {
			searchMore = false;
		}

		// A new list instance gets a fresh adapter; the same instance only refreshes. Both record
		// its size.
		if (relateditems != arr) {
			relateditems = arr;
			lastsize = arr.size();
			ListView listview = (ListView) findViewById(R.id.relatedlist);
			listview.setAdapter(new RelatedListAdapter());
			listview.setOnItemClickListener(this);
			listview.setSelector(R.drawable.blankbutton);
			listview.setDividerHeight(1);
		} else {
			lastsize = arr.size();
			ListView listview = (ListView) findViewById(R.id.relatedlist);
			((BaseAdapter)listview.getAdapter()).notifyDataSetChanged();
		}
	}

	public void setSearchMore(boolean in) {
		searchMore = in;
	}
	
	public void reload() {
		ListView listview = (ListView) findViewById(R.id.relatedlist);
		// Any failure, such as having no adapter before setList has run, is swallowed.
		try{((BaseAdapter)listview.getAdapter())
				.notifyDataSetChanged();} catch(Throwable t) {}
	}

}
