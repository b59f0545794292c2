/*
 * On each resume, shows the bookmark layout if every page image is present, otherwise opens the
 * download screen.
 */
package com.beltefen.hafiz;

public class BookmarkActivity extends ContentPageActivity {
	@Override
	public void onResume(){
		super.onResume();
		// check book
		if(checkBook()){
			initGui(R.layout.act_bookmark_page);
		}else{
			gotoDownloadActivity();
		}
	}

}
