/*
 * Start screen of the app. onCreate sets up the fullscreen layout, loads an interstitial,
 * registers the banner and interstitial modules, loads the banner, makes the app's folder on
 * external storage and wires the buttons. Start and My Creation show the interstitial if it has
 * loaded and open their screen once it is closed; otherwise they open the screen at once. Each
 * close loads a new ad for the next tap. Both the view with id more and the back key open
 * ExitActivity for a result, and that result decides whether to finish or open the store listing.
 */
package com.lanbetix.videocrop;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.android.support.exitpage.ExitActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

import unnamed.BannerModule;
import unnamed.InterstitialModule;
import unnamed.ModuleRegistry;

public class HomeActivity extends Activity {

	ImageButton moreButton;
	ImageView privacyButton, exitButton, rateButton, startButton,
	        myCreationButton;
	File folder;
	/**
	 * Replaced by a new object on each loadInterstitialAd call, so the click listeners always
	 * check the latest ad.
	 */
	InterstitialAd interstitialAd;

	@Override
	protected void onResume() {

		super.onResume();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		        WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.act_home);



		loadInterstitialAd();
		ModuleRegistry.register(this, new BannerModule());
		ModuleRegistry.register(this, new InterstitialModule());
	
	
		AdView adView = (AdView) findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
		// The folder sits at the root of external storage and takes its name from the Folder_name
		// string resource.
		folder = new File(Environment.getExternalStorageDirectory() + "/"
		        + this.getResources().getString(R.string.Folder_name));
		if (!folder.exists()) {
			folder.mkdirs();
		}
		exitButton = (ImageView) findViewById(R.id.more);
		exitButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				Intent exitpageIntent = new Intent(HomeActivity.this,
				        ExitActivity.class);

				// 19999 is the request code that onActivityResult checks to handle the exit page's
				// answer.
				startActivityForResult(exitpageIntent, 19999);
			}
		});

		privacyButton = (ImageView) findViewById(R.id.pp);
		privacyButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Opens the privacy policy address from resources in whatever app handles a VIEW
				// intent.
				startActivity(new Intent("android.intent.action.VIEW", Uri
				        .parse(HomeActivity.this.getResources().getString(
				                R.string.privacyPolicy))));
			}
		});
		moreButton = (ImageButton) findViewById(R.id.btn_more);
		moreButton.setOnClickListener(new MoreAppsClickListener());

		startButton = (ImageView) findViewById(R.id.btn_start);
		startButton.setOnClickListener(new StartClickListener());
		myCreationButton = (ImageView) findViewById(R.id.btn_mycreation);
		myCreationButton.setOnClickListener(new MyCreationClickListener());
		rateButton = (ImageView) findViewById(R.id.btn_rateus);
		rateButton.setOnClickListener(new RateClickListener());

	}

	class RateClickListener implements View.OnClickListener {

		public void onClick(View v) {
			startActivity(new Intent("android.intent.action.VIEW", Uri
			        .parse("http://play.google.com/store/apps/details?id="
			                + HomeActivity.this.getPackageName())));

		}

	}

	class MoreAppsClickListener implements View.OnClickListener {

		public void onClick(View v) {
			startActivity(new Intent("android.intent.action.VIEW", Uri
			        .parse("https://play.google.com/store/apps/developer?id=Example+Studio")));

		}

	}

	class StartClickListener implements View.OnClickListener {
		

		public void onClick(View v) {
			// Until the ad has loaded, the user moves on at once instead of waiting for it.
			if (interstitialAd.isLoaded()) {

				// Navigation waits for onAdClosed so the ad finishes first; reloading there gives
				// the next tap an ad object of its own.
				interstitialAd.setAdListener(new AdListener() {

					public void onAdClosed() {
						super.onAdClosed();
						loadInterstitialAd();

						startActivity(new Intent(HomeActivity.this,
						        GallaryListActivity.class));

					}

				});
				interstitialAd.show();
			} else {

				startActivity(new Intent(HomeActivity.this,
				        GallaryListActivity.class));

			}

		}

	}

	class MyCreationClickListener implements View.OnClickListener {

		public void onClick(View v) {
			if (interstitialAd.isLoaded()) {
				interstitialAd.setAdListener(new AdListener() {

					public void onAdClosed() {
						super.onAdClosed();

						loadInterstitialAd();

						startActivity(new Intent(HomeActivity.this,
						        MyVideo.class));

					}

				});
				interstitialAd.show();
			} else {

				startActivity(new Intent(HomeActivity.this, MyVideo.class));

			}
		}

	}

	/**
	 * super is not called, so back never closes this screen directly; ExitActivity's result
	 * decides instead.
	 */
	public void onBackPressed() {

		Intent exitpageIntent = new Intent(HomeActivity.this, ExitActivity.class);
		
		startActivityForResult(exitpageIntent, 19999);

	}

	/**
	 * isLoaded stays false until the request finishes, so a tap during loading skips the ad.
	 */
	public void loadInterstitialAd() {

		// Create the interstitial.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId(getString(R.string.setonfull));

		// Create ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitialAd.loadAd(adRequest);

	}

	protected void onActivityResult(int requestCode, int resultCode,
	        Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 29999 finishes the app's start screen. 39999 opens the store listing through the market
		// scheme and falls back to the web listing if no app handles it. Any other result does
		// nothing.
		if (requestCode == 19999) {
			if (resultCode == 29999) {
				finish();
			} else if (resultCode == 39999) {
				try {
					Uri uri = Uri.parse(

					"market://details?id=" + getPackageName());

					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					Uri uri = Uri
					        .parse("https://play.google.com/store/apps/details?id="
					                + getPackageName());
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				}
			}
		}

	}

}
