/*
 * Lists the current book's pages as a tappable menu: either all bookmarked pages, or the pages
 * under one letter picked from a row of letter buttons. onCreate first checks that every page
 * image exists, and sends the user to the download screen otherwise. An intent extra turns on
 * bookmark mode, which picks the layout and decides whether letter buttons are built. A tap on a
 * list row makes that page current in the shared Controller and opens the reader.
 */
package com.beltefen.hafiz;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beltefen.reader.controller.Page;
import com.beltefen.reader.controller.backend.Letter;

import java.util.ArrayList;
import java.util.List;

public class ContentPageActivity extends Gui implements View.OnClickListener {
	/**
	 * Intent extra key; MainTabActivity sets it to true for the bookmarks tab.
	 */
	public static final String BOOKMARK_VALUES = "bookmarkValue";
	/**
	 * Background alpha values (0–255): unselected buttons are fully opaque (255), and the selected
	 * one is dimmed to 180.
	 */
	private static final int UNSELECTED_LETTER = 255;
	private static final int SELECTED_LETTER = 180;
	/**
	 * Set once in onCreate; false when there are no extras or the key is absent.
	 */
	private boolean isBookmark;
	/**
	 * Filled by initLetterButtons so onClick can reset every button's highlight; it stays empty in
	 * bookmark mode.
	 */
	List<LetterView> letterViews = new ArrayList<LetterView>();
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		if(checkBook()){
			Bundle extras = getIntent().getExtras();
			isBookmark = (extras != null && extras.containsKey(BOOKMARK_VALUES))? 
										extras.getBoolean(BOOKMARK_VALUES) : false;
			initGui(isBookmark ? 
						R.layout.act_bookmark_page : 
							R.layout.act_content_page);
		}else{
			gotoDownloadActivity();
		}
		
	}
	
	@Override
	public void initGui(int id){
		super.initGui(id);
		if(!isBookmark){
			initLetterButtons();			
		}
		ListView list = (ListView) findViewById(R.id.act_content_poems_list);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos, long long_pos) {
				// getItemAtPosition returns the Page from the adapter's getItem, not a label.
				Page page = (Page) adapter.getItemAtPosition(pos);
				getController().setCurrentPage(page);
				gotoPageReaderActivity();
			}
		});
		
		List<Page> ghazals;
		if(isBookmark){
			ghazals = getController().getBookmarkedPages();
		}else{
			// Content mode starts on the first letter from the book loader, so the letter list
			// must not be empty or get(0) throws.
			ghazals = getController().getPagesAt(getController().getBookLoader().getLetters().get(0));
		}
		list.setAdapter(new GhazalMenuAdapter(this,R.layout.template_content, ghazals));
	}

	private void initLetterButtons() {
		LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.act_content_button_layout);
		List<Letter> letters = getController().getBookLoader().getLetters();
		for (Letter letter : letters) {
			LetterView letterView = new LetterView(this, letter);
			letterViews.add(letterView);
			// Each button's id is derived from its letter id; for example, letter id 3 gives
			// 80004.
			letterView.setId(80001 + letter.getId());
			letterView.getBackground().setAlpha(UNSELECTED_LETTER);
			buttonLayout.addView(letterView);
			letterView.setOnClickListener(this);
		}
	}
	
	/**
	 * show all the poems at the <code>Page</code>s which end with 
	 * the given letter.
	 */
	protected void showPoemsEndingWith(Letter cat) {
		ListView list = (ListView) findViewById(R.id.act_content_poems_list);
		// Builds a new adapter over this letter's pages, replacing the list's previous contents.
		List<Page> ghazals = getController().getPagesAt(cat);
		list.setAdapter(new GhazalMenuAdapter(this,R.layout.template_content, ghazals));
	}

	@Override
	public void onClick(View view) {
	    // Other views are ignored; only letter buttons change the list.
	    if(view instanceof LetterView  ) {
	      showPoemsEndingWith(((LetterView) view).getEndingLetter());
	      // Resets every button first so only the tapped one ends up dimmed; invalidateSelf makes
	      // each drawable redraw with its new alpha.
	      for (LetterView l : letterViews) {
				l.getBackground().setAlpha(UNSELECTED_LETTER);
				l.getBackground().invalidateSelf();
			}
			((LetterView) view).getBackground().setAlpha(SELECTED_LETTER);
			((LetterView) view).getBackground().invalidateSelf();
	    }
	}

	/* LetterView
	 * #######################
	 */
	private static class LetterView extends ImageButton{
		private Letter endingLetter;
		
		public LetterView(Context context, Letter letter) {
			super(context);
			// The button has no text; the letter's drawable resource is its only label.
			setBackgroundDrawable(context.getResources().getDrawable(letter.getResId()));
			setEndingLetter(letter);
		}
		
		public void setEndingLetter(Letter endingLetter) {
			this.endingLetter = endingLetter;
		}
		
		public Letter getEndingLetter() {
			return endingLetter;
		}
	}
	
	/*
	 * GhazalMenuAdapter
	 * #######################
	 */
	private static class GhazalMenuAdapter extends ArrayAdapter<Page> {
		List<Page> pages;
		private final LayoutInflater inflater;

		public GhazalMenuAdapter(Context context, int textViewResourceId,
				List<Page> objects) {
			super(context, textViewResourceId, objects);
			pages=objects;
			inflater=(LayoutInflater)context
									.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Page getItem(int position) {
			return pages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, so onItemClick's long id equals its pos.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row view and inflates a new one only when none is passed in.
			if (convertView==null) { 
				convertView=inflater.inflate(R.layout.template_content, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.template_content_text);
			Typeface tf = Typeface.createFromAsset(convertView.getContext().getAssets(),FONT);
			// Each row shows just the page id after a leading space, in bold at size 40, in the
			// asset font loaded on every call.
			textView.setText(" " +pages.get(position).getPageId());
			textView.setTypeface(tf, Typeface.BOLD);
			textView.setTextSize(40);
			return convertView;
		}
	}
}
