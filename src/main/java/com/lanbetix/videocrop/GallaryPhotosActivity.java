/*
 * Shows the chosen album's videos in a grid and passes the tapped one to VideoCutterActivity. It
 * runs no query itself: the adapter is built on the static FileUtils.videos list, which
 * GallaryListActivity fills before starting this screen. A tap sends the video's path and name as
 * extras, then finishes this screen.
 */
package com.lanbetix.videocrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import unnamed.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import unnamed.PhotoAdapter;

public class GallaryPhotosActivity extends Activity {
	GridView photoGrid;
	PhotoAdapter adapter;
	String albumName;
	Typeface typeface;
	TextView titleView;
	ImageView backButton;
	public static ImageLoader imageLoader = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
		        WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_gallary_photos);
		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
		initImageLoader();
		// The screen must be started with extras holding this key; getExtras() returns null when
		// there are none.
		albumName = getIntent().getExtras().getString("AlubumName");
		photoGrid = (GridView) findViewById(R.id.GridViewPhoto);
		titleView = (TextView) findViewById(R.id.textViewTitle);
		backButton = (ImageView) findViewById(R.id.imageViewBack);
		titleView.setTypeface(typeface);
		// A transparent selector hides the grid's default highlight on touch.
		photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		// The adapter shares the static list itself, so its positions are the indexes used in
		// PhotoClickListener.
		adapter = new PhotoAdapter(GallaryPhotosActivity.this, FileUtils.videos,
		        imageLoader);
		photoGrid.setAdapter(adapter);
		backButton.setOnClickListener(new BackClickListener());
		photoGrid.setOnItemClickListener(new PhotoClickListener());

	}

	class BackClickListener implements View.OnClickListener {
		
		public void onClick(View v) {
			finish();

		}

	}

	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(new ImageLoaderConfiguration.Builder(this)
		        .defaultDisplayImageOptions(
		                new DisplayImageOptions.Builder().cacheInMemory(true)
		                        .cacheOnDisk(true).resetViewBeforeLoading(true)
		                        .build()).build());
	}

	class PhotoClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
		        long id) {
			Intent intent = new Intent(getApplicationContext(),
			        VideoCutterActivity.class);
			intent.putExtra("VideoPath", FileUtils.videos.get(position)
			        .getPath());
			intent.putExtra("VideoName", FileUtils.videos.get(position)
			        .getName());
			startActivity(intent);
			// Finishing here means going back from the cutter skips this grid.
			finish();
		}

	}

}
