/*
 * Entry screen. It first checks that the current book's page images are on storage and opens the
 * download screen if any is missing; otherwise it builds three tabs for the page list, bookmarks
 * and about. The bookmarks tab starts BookmarkActivity with BOOKMARK_VALUES set to true, so the
 * onCreate it inherits from ContentPageActivity uses bookmark mode. The TAB_INDEX extra picks the
 * opening tab, as Gui.gotoTab sets it after a download. Because this class extends TabActivity
 * rather than Gui, it keeps its own copies of initBook and checkBook.
 */
package com.beltefen.hafiz;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TabHost;

import com.beltefen.reader.controller.Book;
import com.beltefen.reader.controller.Controller;
import com.beltefen.reader.controller.Page;

import java.io.File;
import java.util.List;

/**
 * MainTabActivity
 * 
 * This class corresponds to the Main Activity
 * of this book. It initializes the Graphical
 * User Interfaces.
 * 
 */
public class MainTabActivity extends TabActivity {
	/**
	 * Extra key read in onCreate; without it the first tab (TAB_CONTENT, 0) opens.
	 */
	public static final String TAB_INDEX = "tabIndex";
	/**
	 * These indexes follow the addTab order below: content, bookmarks, about.
	 */
	public static final int TAB_CONTENT = 0;
	public static final int TAB_BOOKMARK = 1;
	public static final int TAB_ABOUT = 2;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Check if books can be loaded
		if(!checkBooks()){
			Intent intent = new Intent(this, DownloadActivity.class);
			startActivity(intent);
			// finish closes this activity, so it is not left behind the download screen.
			finish();
		}else{
			int tabIndex = 0;
			Intent mainIntent = getIntent();
			Bundle mainBundle = mainIntent.getExtras();
			if(mainBundle != null && mainBundle.containsKey(TAB_INDEX)){
				tabIndex = mainBundle.getInt(TAB_INDEX);
			}
			
			setContentView(R.layout.main);
			Resources res = getResources(); 
			TabHost tabHost = getTabHost(); 
			TabHost.TabSpec spec; 
			Intent intent;  
			intent = new Intent().setClass(this, ContentPageActivity.class);
			spec = tabHost.newTabSpec("content").setIndicator("", res.getDrawable(R.drawable.tab_content_selector)).setContent(intent);
			tabHost.addTab(spec);
	
			intent = new Intent().setClass(this, BookmarkActivity.class);
			Bundle bundle = new Bundle(); 
			bundle.putBoolean(ContentPageActivity.BOOKMARK_VALUES, true); 
			intent.putExtras(bundle); 
			spec = tabHost.newTabSpec("bookmarks").setIndicator("", res.getDrawable(R.drawable.tab_bookmarks_selector)).setContent(intent);
			tabHost.addTab(spec);
			
			intent = new Intent().setClass(this, AboutActivity.class);
			spec = tabHost.newTabSpec("about").setIndicator("",res.getDrawable(R.drawable.tab_about_selector)).setContent(intent);
			tabHost.addTab(spec);
	
			tabHost.setCurrentTab(tabIndex);
		}
	}
	
	private boolean checkBooks(){
		Gui gui = new ContentPageActivity();
		Book book = Controller.getInstance(gui).getCurrentBook();
		initBook(book);
		// Same order as in Gui: attach existing files first, then fail if any page is still
		// without one.
		return checkBook(book);
	}
	
	public void initBook(Book currentBook){
		List<Page> pages = currentBook.getPages();
		for (Page page : pages) {
			if(page.getImgFile()==null){
				File file = Gui.getExternalFilesDir(currentBook.getResDir(), page.getSourceId());
				// The page's file stays null unless it already exists on storage, as in
				// Gui.initBook.
				page.setImgFile((file!= null && !file.exists())? null : file);
			}
		}
		
	}
	private boolean  checkBook(Book currentBook) {
	    List<Page> pages = currentBook.getPages();
	    for (Page page : pages) {
	      if(page.getImgFile() ==null){
	        return false;
	      }
	    }
	    return true;
	}
}
