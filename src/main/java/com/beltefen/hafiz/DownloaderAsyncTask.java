package com.beltefen.hafiz;

import android.os.AsyncTask;

import com.beltefen.reader.controller.Book;
import com.beltefen.reader.controller.Page;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

/**
 * Downloads each page image of the first given book that has no file yet. Returns the total bytes
 * written, or -1 on any failure.
 */
public class DownloaderAsyncTask extends AsyncTask<Book, Integer , Long>{
	private Gui gui;
	
	public DownloaderAsyncTask(Gui parent){
		gui = parent;
	}

	@Override
	protected Long doInBackground(Book... books) {
		List<Page> pages = books[0].getPages();
		long res = 0;
		for(int i=0; i<pages.size(); i++){
			Page page = pages.get(i);
			// Pages that already have a file are skipped, so a rerun continues where a failed run
			// stopped.
			if(page.getImgFile() == null){
				try{
					String fileName = page.getSourceId();
					// The setting hafiz.remote points the download at another server.
					URL url = new URL(System.getProperty("hafiz.remote", Gui.REMOTE_FILE_PATH) + fileName + ".png");
					File file = Gui.getExternalFilesDir(books[0].getResDir(), fileName);
					if(file==null) return -1L;
					
					//create the new connection
					URLConnection ucon = url.openConnection();
					//connect
					ucon.connect();
					InputStream is = ucon.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					
					//read bytes to the Buffer until there is nothing more to read(-1)
					ByteArrayBuffer baf = new ByteArrayBuffer(50);
					int current = 0;
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}
					bis.close();
					res += baf.length(); 
					// The stream creates the file only once the page is fetched, so a failed fetch
					// leaves no empty file that a later check would count as the page.
					FileOutputStream fos = new FileOutputStream(file);
					try {
						fos.write(baf.toByteArray());
					} finally {
						fos.close();
					}
					page.setImgFile(file);
					// Progress is the share of pages passed, e.g. page 3 of 12 gives 25. Skipped
					// pages publish nothing.
					publishProgress((int) ((i+1)/(float)pages.size() * 100));
				}catch (Exception e) {
					// Any error ends the whole run with -1; pages saved before it keep their
					// files.
					return -1L;
				}
			}
		}
		return res;
	}
	
	@Override
	protected void onProgressUpdate(Integer... val) {
		super.onProgressUpdate(val);
		// A value of 100 closes the progress dialog in Gui.loadDialog.
		gui.loadDialog("Downloading content", val[0]);
	}
	
	@Override
	protected void onPostExecute(Long result) {
		super.onPostExecute(result);
		// A failed run is reported as -1 bytes.
		gui.showInfoToast("Downloaded " + result  +" bytes");
		// go to main Activity
		gui.gotoTab(0);
	}
}
