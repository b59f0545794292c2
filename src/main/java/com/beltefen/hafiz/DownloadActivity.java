/*
 * Shows a download button. After a Yes/No confirmation that states the current book's content
 * size, it starts the download through Gui.downloadBook.
 */
package com.beltefen.hafiz;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

public class DownloadActivity extends Gui{

	@Override
	public void onCreate(Bundle savedInstances) {
		super.onCreate(savedInstances);
		initGui(R.layout.act_download);
	}
	
	@Override
	public void initGui(int id){
		super.initGui(id);
		ImageButton ib = (ImageButton) findViewById(R.id.act_download_but);
		ib.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				downloadContent();
			}
		});
	}
	
	/*
	 * asks the user for confirmation and then downloads
	 * the current Book.
	 */
	protected void downloadContent(){
		AlertDialog.Builder dialogbuilder = getDialogbuilder();
		dialogbuilder.setMessage("Do you want to connect " +
				"to the Internet and download about" +
				" " +getController().getCurrentBook().
				getContentSize() +"?");
		// Not cancelable, so back or an outside tap won't close it; only Yes or No ends the
		// dialog.
		dialogbuilder.setCancelable(false);
	    dialogbuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int id) {
	        	 // Starts the background download, then closes the dialog. Progress and the byte
	        	 // count come back through DownloaderAsyncTask's calls to loadDialog and
	        	 // showInfoToast.
	        	 downloadBook(getController().getCurrentBook());
	             dialog.dismiss();
	         }
	     });
	    dialogbuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
	         public void onClick(DialogInterface dialog, int id) {
	             dialog.dismiss();
	         }
	     });
	    dialogbuilder.show();		
	}
}
