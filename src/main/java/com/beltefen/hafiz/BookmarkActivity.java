package com.beltefen.hafiz;

public class BookmarkActivity extends ContentPageActivity {
	@Override
	public void onResume(){
		super.onResume();
		// check book
		if(checkBook()){
			int actContentPage = R.layout.act_bookmark_page;
			initGui(actContentPage);
		}else{
			gotoDownloadActivity();
		}
	}

}
