/*
 * Lists the device's video albums, which are MediaStore buckets, and opens the chosen one.
 * onCreate clears the static albums list and starts LoadVideosTask. The task shows a modal
 * progress dialog, queries MediaStore off the UI thread to fill albums, then binds an AlbumAdapter
 * on the UI thread. Tapping an album refills the static FileUtils.videos with that album's videos
 * and then starts GallaryPhotosActivity, which builds its grid from that list. An interstitial ad
 * is loaded on each resume and shown when the user leaves or picks an album.
 */
package com.lanbetix.videocrop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

import unnamed.AlbumAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import unnamed.MediaCursorParser;
import unnamed.MediaItem;
import unnamed.MediaType;

public class GallaryListActivity extends Activity {

	ListView listView;
	AlbumAdapter adapter;
	/**
	 * Static, so it outlives each instance of this screen and is shared with the adapter; onCreate
	 * clears it before every reload.
	 */
	public static ArrayList<MediaItem> albums = new ArrayList<MediaItem>();
	public static ImageLoader imageLoader = null;
	Typeface typeface;
	TextView titleView;
	ImageView backButton;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever no instance of this screen
	 * exists.
	 */
	public static GallaryListActivity instance;
	private InterstitialAd interstitialAd;
	ProgressDialog progressDialog = null;
	public static Uri contentUri;
	String videoName;

	@Override
	protected void onResume() {
		// Create the interstitial.
		interstitialAd = new InterstitialAd(this);
		// A new interstitial is made on every resume, so the ad shown on leaving comes from the
		// latest load.
		interstitialAd.setAdUnitId(getString(R.string.setonfull));

		// Create the ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Begin loading your interstitial.
		interstitialAd.loadAd(adRequest);

		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());

		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
		        WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_gallary_list);

		initImageLoader();

		listView = (ListView) findViewById(R.id.listView);
		titleView = (TextView) findViewById(R.id.textViewTitle);
		backButton = (ImageView) findViewById(R.id.imageViewBack);
		instance = this;
		titleView.setTypeface(typeface);
		backButton.setOnClickListener(new BackClickListener());
		// The list is static and keeps the previous visit's albums, so without this clear every
		// album would show up twice.
		albums.clear();
		new LoadVideosTask().execute();
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}

	class BackClickListener implements View.OnClickListener {
		
		public void onClick(View v) {
			finish();
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		}

	}

	public void onBackPressed() {
		super.onBackPressed();
		finish();
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}
	}

	private class LoadVideosTask extends AsyncTask<Void, Void, Boolean> {
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(GallaryListActivity.this,
			        R.style.AppDialogTheme);
			progressDialog.setMessage("Loading...");
			// The dialog cannot be dismissed by the user, so the list stays untouched until
			// showAlbums binds the adapter.
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			return loadVideosInBackground(voids);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showAlbums(result);
		}

		protected Boolean loadVideosInBackground(Void... params) {
			loadVideos();
			return null;
		}

		protected void showAlbums(Boolean result) {
			progressDialog.dismiss();
			adapter = new AlbumAdapter(GallaryListActivity.this
			        .getApplicationContext(), albums, imageLoader);
			listView.setAdapter(adapter);

			// The listener is set only once the albums are bound, so a tap can't index into a list
			// that is still loading.
			listView.setOnItemClickListener(new AlbumClickListener());
		}

	}

	class AlbumClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
		        long id) {
			// Without this clear, the videos of albums tapped earlier would stay in the shared
			// list and show in the grid.
			FileUtils.videos.clear();
			// This query runs on the UI thread before startActivity, so FileUtils.videos is
			// already full when the next screen builds its adapter.
			loadAlbumVideos(albums.get(position).getName());
			Intent intent = new Intent(getApplicationContext(),
			        GallaryPhotosActivity.class);
			intent.putExtra("AlubumName", albums.get(position).getName());
			intent.putExtra("VideoName", videoName);
			startActivity(intent);
			if (interstitialAd.isLoaded()) {
				interstitialAd.show();
			}
		}

	}

	/**
	 * Sets up the ImageLoader singleton held in imageLoader, with memory and disk caching, for the
	 * album thumbnails.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(new ImageLoaderConfiguration.Builder(this)
		        .defaultDisplayImageOptions(
		                new DisplayImageOptions.Builder().cacheInMemory(true)
		                        .cacheOnDisk(true).resetViewBeforeLoading(true)
		                        .build()).build());
	}

	private void loadVideos() {

		final String[] projection = new String[] { Video.Media.BUCKET_ID,
		        Video.Media.BUCKET_DISPLAY_NAME, Video.Media.DATE_TAKEN,
		        Video.Media.DATA, Video.Media._ID, Video.Media.DISPLAY_NAME };

		contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		// Kept in a static field, so other code can read which collection was queried.
		Log.v("uri6", String.valueOf(contentUri));
		// The selection smuggles in a GROUP BY so each bucket is returned once
		Cursor cursor = getContentResolver().query(contentUri, projection,
		        "1) GROUP BY 1,(2", null, "MAX(datetaken) DESC");

		// An empty result skips the loop, leaves albums empty and still closes the cursor.
		if (cursor.moveToFirst()) {
			int bucketColumn = cursor
			        .getColumnIndex(Video.Media.BUCKET_DISPLAY_NAME);

			int dateColumn = cursor.getColumnIndex(Video.Media.DATE_TAKEN);

			int dataColumn = cursor.getColumnIndex(Video.Media.DATA);

			int bucketIdColumn = cursor.getColumnIndex(Video.Media.BUCKET_ID);
			int videoIdColumn = cursor.getColumnIndex(Video.Media._ID);
			final int displayNameColumn = cursor
			        .getColumnIndex(Video.Media.DISPLAY_NAME);
			// Read only from the first row, so every album passes the same name on to the next
			// screen.
			videoName = cursor.getString(displayNameColumn);

			do {
				String bucket = cursor.getString(bucketColumn);
				String date = cursor.getString(dateColumn);
				String path = cursor.getString(dataColumn);
				// Each album gets its bucket id rather than a video _ID.
				long id = cursor.getInt(bucketIdColumn);
				final int videoId = cursor.getInt(videoIdColumn);

				// For a row with _ID 42 this gives the external video collection URI with "/42"
				// added.
				Uri videoUri = Uri.withAppendedPath(
				        MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				        Integer.toString(videoId));
				// Rows with no bucket name or an empty one are left out of the list.
				if (bucket != null && bucket.length() > 0) {
					MediaItem album = new MediaItem();
					album.setId(id);
					album.setName(bucket);
					album.setDateTaken(date);
					album.setPath(path);
					album.setUri(videoUri.toString());
					// One more query per album, run on the background thread along with the rest
					// of loadVideos.
					album.setCount(countVideos(bucket));
					Log.d("contrd", "" + bucket);
					albums.add(album);

				}

			} while (cursor.moveToNext());

		}
		cursor.close();

	}

	/**
	 * Counts the videos whose bucket display name equals name. An empty match or any exception
	 * returns 0.
	 */
	private int countVideos(String name) {
		int counter = 0;
		try {
			final String orderBy = Video.VideoColumns.DATE_TAKEN + " DESC";
			final String whereClause = Video.Media.BUCKET_DISPLAY_NAME
			        + " = ?";
			Cursor cursor = getContentResolver().query(
			        Video.Media.EXTERNAL_CONTENT_URI, null, whereClause,
			        new String[] { name }, orderBy);
			if (cursor.getCount() > 0) {
				counter = cursor.getCount();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return counter;
	}

	/**
	 * Appends this album's videos, newest first, to FileUtils.videos. If nothing matches or the
	 * query throws, the list is left as the caller cleared it.
	 */
	private void loadAlbumVideos(String albumName) {
		try {
			final String orderBy = Video.VideoColumns.DATE_TAKEN + " DESC";
			final String whereClause = Video.Media.BUCKET_DISPLAY_NAME
			        + " = ?";
			Cursor cursor = getContentResolver().query(
			        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
			        whereClause, new String[] { albumName }, orderBy);
			if (cursor.getCount() > 0) {
				FileUtils.videos
				        .addAll(MediaCursorParser.parse(cursor, MediaType.VIDEO));
				Log.d("cursorsize", "" + FileUtils.videos.size());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
