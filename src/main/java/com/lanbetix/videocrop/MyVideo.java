/*
 * Lists saved videos in a grid. A background task fills the shared static list
 * ScreenUtils.videoEntries with MediaStore rows whose path contains a fixed fragment, then binds a
 * VideoListAdapter to the grid. playVideo opens MyCreationView with an entry's name, path and
 * index and the flag "1". After a delete there, MyCreationView calls removeVideoAt to drop the
 * entry and refresh the static adapter. An interstitial is reloaded on every resume and shown on
 * back or play if it has loaded.
 */
package com.lanbetix.videocrop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import unnamed.ScreenUtils;
import unnamed.VideoEntry;
import unnamed.VideoListAdapter;

public class MyVideo extends Activity{
	
	GridView gridView;
	ImageButton backButton;
	private InterstitialAd interstitialAd;

	String lastDisplayName;

	/**
	 * Static so MyCreationView can refresh the grid through removeVideoAt; it stays null until a
	 * load finds at least one row.
	 */
	public static VideoListAdapter videoAdapter;

	public static boolean needsRefresh = false;

	@Override
	public void onStart() {

		super.onStart();

	}

	@Override
	public void onStop() {

		super.onStop();
	}

	/**
	 * The ad is shown after this activity finishes, and only if it has already loaded.
	 */
	@Override
	public void onBackPressed() {
	    super.onBackPressed();
			finish();
			
			if (interstitialAd.isLoaded()) {
		    	interstitialAd.show();
			}

	}
	
	/**
	 * A fresh interstitial is requested on every resume; the layout must contain the adView
	 * banner, or findViewById returns null and loadAd throws.
	 */
	@Override
	protected void onResume() {
		
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.setonfull));
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
		
		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.act_myvideo);

		needsRefresh = false;

		backButton = (ImageButton) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new BackClickListener());
		gridView = (GridView) findViewById(R.id.gridviewcreation);

		try {
			new VideoLoadTask().execute();	
		} catch (Exception e) {
		}
		
	}

	/**
	 * Runs on the AsyncTask worker thread and rebuilds the shared list in place: clear, then one
	 * VideoEntry per matching row, newest _ID first. Returns true only if at least one row
	 * matched.
	 */
	private boolean loadVideoList() {

		boolean success = false;
		if (ScreenUtils.videoEntries.size() > 0)
			ScreenUtils.videoEntries.clear();
		String[] projection = { MediaStore.Video.Media.DATA,
				MediaStore.Video.Media._ID,
				MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DATA, };

		final Cursor videoCursor = managedQuery(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
				MediaStore.Video.Media.DATA + " like ? ",
				new String[] { "%VideoCroppre%" }, " _id DESC");

		int cursorCount = videoCursor.getCount();

		Log.e("", "MyVideo ::"+cursorCount);

		if (cursorCount > 0) {
			videoCursor.moveToFirst();
			success = true;
			for (int i = 0; i < cursorCount; i++) {
				VideoEntry entry = new VideoEntry();
				entry.id = videoCursor.getLong(videoCursor
						.getColumnIndex(MediaStore.Video.Media._ID));

				int displayNameColumn = videoCursor
						.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME);
				entry.displayName = videoCursor.getString(displayNameColumn);
				// After the loop, this holds the display name of the last row read, which is the
				// oldest match.
				lastDisplayName = videoCursor.getString(displayNameColumn);
				String fullPath = videoCursor
						.getString(videoCursor
								.getColumnIndex(MediaStore.Video.Media.DATA));

				
				// videoPath and dataPath both receive the DATA column value.
				entry.videoPath = fullPath;
				entry.dataPath = videoCursor.getString(videoCursor
						.getColumnIndex(MediaStore.Video.Media.DATA));

				ScreenUtils.videoEntries.add(entry);
				videoCursor.moveToNext();
			}

		}
		return success;

	}

	class VideoLoadTask extends AsyncTask<Void, Void, Boolean> {

		Cursor cursor = null;
		ProgressDialog progressDialog = null;

		@Override
		protected void onPreExecute() {
		}



		@Override
		protected Boolean doInBackground(Void... params) {
			return queryInBackground(params);
		}

		protected Boolean queryInBackground(Void[] params) {
			return loadVideoList();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onVideosLoaded(result);
		}

		/**
		 * With no rows the grid keeps its previous adapter, and videoAdapter stays null on the
		 * first load.
		 */
		protected void onVideosLoaded(Boolean result) {
			if (result) {
				videoAdapter = new VideoListAdapter(MyVideo.this);
				gridView.setAdapter(videoAdapter);
			}
		}

	}
	
	/**
	 * position indexes ScreenUtils.videoEntries and is sent as a string, because MyCreationView
	 * reads it with getString and parses it back for removeVideoAt.
	 */
	public void playVideo(int position) {

		 Intent i = new Intent(MyVideo.this,MyCreationView.class);
		 i.putExtra("VideoName", ScreenUtils.videoEntries.get(position).displayName);
		 i.putExtra("VideoPath", ScreenUtils.videoEntries.get(position).videoPath);
		 i.putExtra("position", String.valueOf(position));
		 i.putExtra("isfrommain", "1");
		 startActivity(i);
		 
			if (interstitialAd.isLoaded()) {
		    	interstitialAd.show();
			}

	}
	
	class BackClickListener implements OnClickListener {
		@Override
		public void onClick(View view) {
			finish();
			if (interstitialAd.isLoaded()) {
		    	interstitialAd.show();
			}
		}
	}
	
	/**
	 * pos must be a valid index and videoAdapter non-null; removing index 2 from five entries
	 * shifts the last two down one place before the grid is redrawn.
	 */
	public static void removeVideoAt(int pos) {
		Log.e("", "List Run.."+pos);
		ScreenUtils.videoEntries.remove(pos);
		videoAdapter.notifyDataSetChanged();
	}
}
