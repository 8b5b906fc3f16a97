/*
 * Hosts the libGDX game in a fullscreen activity and serves the game's Communicator calls on the
 * Android side. onCreate builds a RelativeLayout around the game view from Main, then creates Ads,
 * which every ad method and lifecycle override delegate to. Other calls show the privacy dialog,
 * open the store page and send share text. Exiting schedules notifications. Daily coins are
 * granted when a new day has begun, judged from a calendar taken at creation.
 */
package id.welbebex.superbros.adventure;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;

import id.welbebex.superbros.adventure.interfaces.Communicator;

import java.util.Calendar;

public class AndroidLauncher extends AndroidApplication implements Communicator {
	private Ads ads;
	View gameView;protected Context cont;
	RelativeLayout layout;
	Main main;
	/**
	 * Captured once in onCreate and never refreshed, so currentTime reports the day the activity
	 * was created.
	 */
	Calendar cal;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		cont = getApplicationContext();

		layout = new RelativeLayout(this);

		// Window features must be requested before setContentView below, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

		main = new Main(this);
		gameView = initializeForView(main);
		layout.addView(gameView);
		setContentView(layout);
		cal = Calendar.getInstance();

		// Created after the layout is set. Ads casts this activity to AndroidLauncher for its
		// networks.
		ads = new Ads(this);
	}

	@Override
	public void showBannerAd(boolean show) {
	}

	@Override
	public void showPrivacyAgreement() {
		// Called from the game, so the WebView and dialog are built on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				WebView wv = new WebView(AndroidLauncher.this);
				wv.loadUrl("file:///android_asset/privacy.html");

				// Not cancelable, so the player must press a button. Exit reports refusal to Main
				// before closing the app.
				new AlertDialog.Builder(AndroidLauncher.this)
						.setTitle("Privacy Policy")
						.setView(wv)
						.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								main.privacyAgree(false);
								exitapp();
							}
						})
						.setPositiveButton("Agree & Continue", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								main.privacyAgree(true);
							}
						}).setCancelable(false).show();
			}
		});
	}

	@Override
	public String getPackage() {
		return getApplicationContext().getPackageName();
	}

	@Override
	public void openURL() {
		// Exits first and opens the store page 1000 ms later. If no app handles the market scheme,
		// the web store page is opened instead.
		exitapp();
		handler.postDelayed(new Runnable() {@Override public void run() {
			try {
				String url = "market://details?id=";
				url+=getPackage();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}catch (ActivityNotFoundException e){
				String url = "https://play.google.com/store/apps/details?id=";
				url+=getPackage();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
			}}}, 1000);
	}
	@Override
	public void showDialog(final String title, final  String desc,final String but) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Utils.dialogMessage(AndroidLauncher.this, title, desc, but, new Utils.Listener() {
					@Override
					public void skip(boolean skip) {
						main.skipUpdate(skip);
					}
				});
			}
		});
	}
	@Override
	public void exitapp() {
		// Notifications are scheduled before exiting, and only when Main reports them switched on.
		if (main.notifOn()){
			Utils.setNotification(this, cal, 10734129, "Ready for new Adventure?", 1020);
			Utils.setNotification(this, cal, 11451233, "Claim your 30,000 coins now!", 48*60);
		}
		Gdx.app.exit();
	}
	@Override
	public void share(String level){
		// Builds the share text from the app name, the level passed in and the store link for this
		// package, then hands it to an app that accepts plain text.
		String str = "If you miss Classic Super Platformer then ";
		str += Utils.getStr(this, R.string.app_name)+" is a good one. I've complete level ";
		str+=level;
		str+=", this is Hard and Challenging! Get it at https://play.google.com/store/apps/details?id=";
		str+=getPackage();

		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, str);
		sharingIntent.setType("text/plain");
		startActivity(sharingIntent);
	}

	@Override
	public void share() {
		String str = Utils.getStr(this, R.string.app_name);
		str+=" is Addictive Super Platformer. Can you stand over 10 levels? Playstore https://play.google.com/store/apps/details?id=";
		str+=getPackage();

		Intent sharingIntent = new Intent();
		sharingIntent.setAction(Intent.ACTION_SEND);
		sharingIntent.putExtra(Intent.EXTRA_TEXT, str);
		sharingIntent.setType("text/plain");
		startActivity(sharingIntent);
	}

	@Override
	public boolean dailyCoins() {
		// True once the day counter passes the stored last open. For example, lastOpen Y*366+39
		// and today Y*366+40 gives true, while the same day gives false.
		return currentTime() > main.menu.getLastOpen();
	}
	@Override
	public int currentTime() {
		// A day counter of year * 366 + day of year. For example, day 40 of year Y gives Y * 366 +
		// 40, and day 1 of year Y + 1 gives Y * 366 + 367, past even day 366 of a leap year Y.
		return cal.get(Calendar.YEAR) * 366 + cal.get(Calendar.DAY_OF_YEAR);
	}

	@Override
	public void showInterstitial() {
		ads.showInterstitial();
	}
	@Override
	public boolean hasReward() {
		return ads.hasReward();
	}
	@Override
	public void showRewardVideo(boolean saveMoney) {
		// Each result, watched or not, is passed to main.postReward.
		ads.showReward(new Ads.RewardListener() {
			@Override
			public void onRewarded(boolean watched) {
				main.postReward(watched);
			}
		});
	}
	@Override
	public void showRewardVideoOnLoad(boolean show, boolean diamond) {
		// true parks a request until a video loads, or shows at once if one is ready; false
		// cancels a parked request.
		if (show)
			ads.showRewardVideoOnLoaded(new Ads.RewardListener() {
				@Override
				public void onRewarded(boolean watched) {
					main.postReward(watched);
				}
			});
		else {
			ads.abortRewardVideoOnLoaded();
		}
	}

	private void log(String s){
		Log.v("ADVERT", "Advert ## "+s);
	}

	@Override
	public void onStart() {
		super.onStart();
		ads.onStart();
	}
	@Override
	public void onPause() {
		super.onPause();
		ads.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		ads.onResume();
	}
	@Override
	public void onStop() {
		super.onStop();
		ads.onStop();
	}
	@Override
	public void onBackPressed() {
		// If ChartBoost consumed the press, stop here so the activity is not closed.
		if (ads.onBackPressed()) return;
		super.onBackPressed();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		ads.onDestroy();
	}
}
