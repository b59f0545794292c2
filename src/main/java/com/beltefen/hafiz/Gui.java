/*
 * Base activity for the app's screens. It holds the Controller fetched in onCreate, checks that
 * every page image of the current book is on external storage, and offers navigation, dialogs,
 * toasts and the download entry point. Page files live at <external root>/iv-app/<book res
 * dir>/<source id>. initBook gives each page its file only when that file exists, and checkBook
 * then reports whether any page is still without one. downloadBook checks storage and network
 * before starting DownloaderAsyncTask, which reports back through loadDialog, showInfoToast and
 * gotoTab.
 */
package com.beltefen.hafiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.view.Display;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.beltefen.reader.controller.Book;
import com.beltefen.reader.controller.Controller;
import com.beltefen.reader.controller.Page;

import java.io.File;
import java.util.List;

public class Gui extends Activity {
	/**
	 * Asset path of the typeface used for the about text and the content list rows.
	 */
	public static final String FONT = "fonts/renaissance.ttf";
	private static final String APP_DIR = "/iv-app/";
	/**
	 * Base address that DownloaderAsyncTask puts before each page's source id and ".png", unless
	 * the hafiz.remote system property overrides it.
	 */
	static final String REMOTE_FILE_PATH = "http://www.content-host.example/poems/hafiz/";
	private static final int VIB = 50;// time of the vibration in milliseconds 
	/**
	 * Assigned in onCreate, so getController returns null until super.onCreate has run.
	 */
	private Controller cont;
	/**
	 * Created lazily by loadDialog and reused for every later progress update.
	 */
	private ProgressDialog progressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		cont = Controller.getInstance(this);
	}
	
	/**
	   * Checks if all the pages of the current book are
	   * can be read. Initializes the File objects.
	   * @return <CODE>true</CODE> if all the pages of the current book are
	   * can be read. <CODE>false</CODE> otherwise.
	   */
	public boolean checkBook() {
		// Order matters: initBook must attach files before checkBook looks for pages without one.
		Book currentBook = cont.getCurrentBook();
		initBook(currentBook);
		return checkBook(currentBook);
	}
	
	@Override
	  public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.setting_menu, menu);
	    return true;
	  }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// Only the random-read item is handled here; any other item goes to Activity's default
		// handling.
		switch (item.getItemId()) {
		case R.id.randomReadMenuItem:
			readRandomly();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	/**
	 * read randomly
	 */
	protected void readRandomly(){
		// The random page is made current before the next activity starts, so that activity finds
		// it as current.
		cont.setRandomPageAsCurrent(cont.getCurrentBook());
		gotoRandomOpenAnimationActivity();
	}
	
	/**
	 * Initializes the IMG objects. 
	 * @param currentBook 
	 */
	public void initBook(Book currentBook){
		List<Page> pages = currentBook.getPages();
		for (Page page : pages) {
			if(page.getImgFile()==null){
				// A page gets this File only if it already exists on storage; otherwise it stays
				// null, and checkBook treats it as missing.
				File file = getExternalFilesDir(currentBook.getResDir(), page.getSourceId());
				page.setImgFile((file!= null && !file.exists())? null : file);
			}
		}
		
	}
	/**
	 * Determines if an Internet connection is present
	 * @return <CODE>true</CODE> if there is Internet connection.
	 * <CODE>false</CODE> otherwise.
	 */
	public boolean isInternetAvailable(){
		ConnectivityManager connMgr = (ConnectivityManager) 
		getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, hence the null test before
		// isConnected.
		if (networkInfo != null && networkInfo.isConnected()){//Internet is present
			return true;
		}
		return false;
		
	}
	
// $Methods to go to other Activities======================
	public void gotoDownloadActivity() {
		Intent intent = new Intent(this, DownloadActivity.class);
		startActivity(intent);
		// finish closes this screen, so back does not return to a view whose book pages are
		// missing.
		finish();
	}
	
	/**
	 * Restarts the tab host on the given tab (0 is the content tab per MainTabActivity's
	 * constants) and closes this activity.
	 */
	protected void gotoTab(int tabIndex) {
		Intent intent = new Intent(this, MainTabActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt(MainTabActivity.TAB_INDEX, tabIndex);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
	
	public void gotoPageReaderActivity(){
		Intent intent = new Intent(this, PageReaderActivity.class);
		startActivity(intent);
	}
	
	public void gotoRandomOpenAnimationActivity(){
		Intent intent = new Intent(this, RandomOpenActivity.class);
		startActivity(intent);
	}
	
	protected Animation getFromRightAnimation() {
		// Slides in from one parent width to the right over 500 ms, speeding up as it goes.
		Animation inFromRight = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,  +1.0f, Animation.RELATIVE_TO_PARENT,  0.0f,
			Animation.RELATIVE_TO_PARENT,  0.0f,Animation.RELATIVE_TO_PARENT,  0.0f
		);
		inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}
	
	protected Animation getFromLeftAnimation() {
		// Slides in vertically from one parent height above over 500 ms; only the Y offset
		// changes.
		Animation inFromLeft = new TranslateAnimation(
			Animation.RELATIVE_TO_PARENT,  0.0f, Animation.RELATIVE_TO_PARENT,   0.0f,
			Animation.RELATIVE_TO_PARENT,  -1.0f,Animation.RELATIVE_TO_PARENT,  0.0f
		);
		inFromLeft.setDuration(500);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}
	
	public void _gotoContentPageActivity(){
	}
	
	public void gotoAboutActivity(){
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
	}
	/**
	 * Returns false at the first page without a file; an empty page list gives true.
	 */
	private boolean  checkBook(Book currentBook) {
	    List<Page> pages = currentBook.getPages();
	    for (Page page : pages) {
	      if(page.getImgFile() ==null){
	        return false;
	      }
	    }
	    return true;
	  }
	
	/**
	 * returns visualization Data of the given Page
	 * which is the Picture as Bitmap
	 * @return visualization Data of the given Page.
	 */
	public Bitmap getVisData(Page page) {
				
		Bitmap bitmap = null;
		// fileExists checks the disk again, so a file removed after initBook shows the error
		// dialog and returns a null bitmap, which callers must handle.
		if(page.getImgFile()!= null && fileExists(page.getImgFile())){
			bitmap = BitmapFactory.decodeFile(page.getImgFile().
					getAbsolutePath());
		}else{
			showError("Couldn't get the content, please reload the content.");
		}
		return bitmap;
	}
	  
	  void deleteExternalStoragePrivateFile(String bookPath, String sfile) {
	    File file =getExternalFilesDir(bookPath, sfile);
	    if (file != null) {
	      file.delete();
	    }
	  }

	  boolean fileExists(File f) {
	   
	    return f != null && f.exists();
	  }

	  public static boolean hasExternalStoragePrivateFile(String bookPath, String sfile) {
	    File file = getExternalFilesDir(bookPath, sfile);
	    return (file != null)? file.exists() : false;
	  }
	  
	  /**
	   * mkdir creates only one level, so this relies on getApplicationDir having made the iv-app
	   * folder and on bookPath being one segment. It returns the File without creating it.
	   */
	  public static File getExternalFilesDir(String bookPath, String sourceId) { 
	    String path = getApplicationDir(bookPath);
		new File(path).mkdir();
		File file = new File(path + sourceId);
		return file;
	  }
	  
	  public static String getApplicationDir(String bookPath) {
		String companyDir = getSDCardDir();
		new File(companyDir).mkdir();
		// For example, bookPath "b" gives <external root>/iv-app/b/, ending in a slash so a source
		// id can be appended.
		String path =  companyDir  +bookPath + "/";
		return path;
	  }

	  public static String getSDCardDir() {
		File sdcard = Environment.getExternalStorageDirectory().getAbsoluteFile();
		// APP_DIR has slashes on both sides, so the result can be joined to bookPath directly.
		String companyDir  = sdcard +APP_DIR;
		return companyDir;
	  }
	  
	/*
	 * downloads the Book that is given as argument and saves it on 
	 * the external storage.
	 */
	public  void downloadBook(Book book) {
		// isSDCardWritable shows its own error dialog when storage is unusable, so nothing else is
		// shown here.
		if(isSDCardWritable()){
			if(!isInternetAvailable()){
				
				showError("You are not connected to the Internet");
				
			}else{
				// execute returns at once; results arrive later through DownloaderAsyncTask's
				// callbacks on this activity.
				AsyncTask<Book, Integer, Long> task = new DownloaderAsyncTask(this).execute(book);
				  if(task.isCancelled()){
					this.showInfoToast("Cancelled");
				}
			}
		}
	}
	
	/**
	 * checks if the SDCard is Writable
	 * @return
	 */
	public boolean isSDCardWritable() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as writable; read-only and every other state show an error and
		// return false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // We can read and write the media
		    return true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
			showError("SDCard is Read-only! Cannot place files to SDCard");
		    return false;
		} else {
			showError("SDCard is not mounted. State: " + state);
		    // Something else is wrong. It may be one of many other states, 
		    // but it's not usable.
		    return false;
		}
	}
	
	public int getWidth(){
		WindowManager window =(WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = window.getDefaultDisplay();
		return display.getWidth();
	}
	
	public int getHeight(){
		WindowManager window =(WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		Display display = window.getDefaultDisplay();
		return display.getHeight();
	}
	
	/**
	 * sets the contentView for this Activity
	 * @param id
	 */
	public void initGui(int id){
		setContentView(id);
	}
	
	public void vib(){
		Vibrator vib = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
		try{ 
			// Exceptions from the vibrator, such as a missing vibrate permission, appear as an
			// error dialog instead of propagating.
			vib.vibrate(VIB);
		}catch (Exception e) {
			showError(e.getMessage());
		}
	}
	
	public void showError(String message) {
		showDialog(message,"Error");
	}
	
	/**
	 * showError, showWarning and showInfo all use this: a non-cancelable dialog whose single OK
	 * button only dismisses it.
	 */
	private void showDialog(String message, String title) {
		AlertDialog.Builder dialogbuilder = getDialogbuilder();
		dialogbuilder.setTitle(title);
		dialogbuilder.setMessage(message)
				.setCancelable(false)
				.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.dismiss();
							}
						});
		AlertDialog alert = dialogbuilder.create();
		alert.show();
	}

	public void showWarning(String message) {
		showDialog(message,"Warning");
	}
	
	public void showInfo(String message) {
		showDialog(message,"Info");
	}
	
	public void showInfoToast(String mssg){
		Toast.makeText(getApplicationContext(), mssg, Toast.LENGTH_SHORT).show();
	}
	
	public void setController(Controller cont){
		this.cont = cont;
	}
	
	public Controller getController(){
		return this.cont;
	}
	
	/**
	 * Shows a progress bar with the given message <code>mssg</code>
	 * and 
	 * @param value value of the progress bar.
	 */
	public void loadDialog(String mssg, int value) {
		if(progressDialog == null){
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(mssg);
		// A value of 100 or more closes the dialog. DownloaderAsyncTask sends (i+1)/size*100, so
		// with 5 pages index 1 gives 40 and index 4 gives 100.
		if(value <100 ){
			progressDialog.setProgress(value);
			if(!progressDialog.isShowing())
				progressDialog.show();
		}else{
			progressDialog.dismiss();
		}
	}
	
	/**
	 * @return new instance <code>Builder</code> for this
	 * Activity
	 */
	public AlertDialog.Builder getDialogbuilder(){
		// Returns a fresh builder bound to this activity on each call.
		return new AlertDialog.Builder(this);
	}
}
