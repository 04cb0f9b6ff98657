/*
 * Shows the splash layout in portrait, then, when the network check passes, waits 250 ms on a
 * background thread and opens MainActivity if the saved "is_login" flag is true or IntroActivity
 * otherwise. When Google Play services are not reported available, it first stores hms_check =
 * true in the "hms" preferences and then routes the same way. Without a network it shows a
 * non-cancelable dialog whose positive button recreates the activity so the check runs again. The
 * splash finishes itself after routing and whenever it is paused.
 */
package com.mirorio.dev.openwhatsapp;

import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

@SuppressLint("CustomSplashScreen")
public class SplashScreen extends Activity {
	/**
	 * Read from the "isLogin" preferences in onCreate and again in startNavigation; the timer
	 * thread reads it to choose the next screen.
	 */
	private boolean isLoggedIn;
	/**
	 * True only when Play services report SUCCESS for the context; a null context returns false
	 * without querying.
	 */
	public static boolean isGmsAvailable(Context context) {
		if (context != null) {
			boolean gms = GoogleApiAvailability.getInstance()
					.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
			Log.d(TAG, "isGmsAvailable: " + gms);
			return gms;
		} else return false;
	}
	private void startNavigation() {
		SharedPreferences sharedPref = getSharedPreferences("isLogin", 0);
		isLoggedIn = sharedPref.getBoolean("is_login", false);

		// The routing sits in finally, so it runs after the 250 ms sleep even if the thread is
		// interrupted.
		Thread timerThread = new Thread() {
			public void run() {
				try {
					sleep(250);
				} catch (InterruptedException e) {
					e.printStackTrace();
				} finally {
					if (isGmsAvailable(SplashScreen.this)) {
						Log.d(TAG, "run: ");
						if (isLoggedIn) {
							Intent intent = new Intent(SplashScreen.this, MainActivity.class);
							startActivity(intent);
						}else {
							Intent intent = new Intent(SplashScreen.this, IntroActivity.class);
							startActivity(intent);
						}
					} else {
						// Only this branch writes hms_check, and it only ever writes true.
						@SuppressLint("CommitPrefEdits") SharedPreferences.Editor edit = getSharedPreferences("hms", 0).edit();
						edit.putBoolean("hms_check", true);
						edit.apply();

						if (isLoggedIn) {
							Intent intent = new Intent(SplashScreen.this, MainActivity.class);
							startActivity(intent);
						}else {
							Intent intent = new Intent(SplashScreen.this, IntroActivity.class);
							startActivity(intent);
						}
					}
					finish();
				}
			}
		};
		timerThread.start();

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		SharedPreferences sharedPref = getSharedPreferences("isLogin", 0);
		isLoggedIn = sharedPref.getBoolean("is_login", false);

		if (UrlGenerator.isNetworkAvailable(this)) {
			startNavigation();
		} else {
			AlertDialog.Builder dialog = new AlertDialog.Builder(SplashScreen.this);
			dialog.setMessage(getString(R.string.no_network_1)).setTitle(getString(R.string.no_network))
					.setIcon(getApplicationInfo().icon)
					.setCancelable(false).setPositiveButton(getString(R.string.okay), (dialog1, which) -> this.onRetryClicked(dialog1, which))
					.setNegativeButton(getString(R.string.pro_support6), (dialog1, which) -> dismissDialog(dialog1, which));
			dialog.create().show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any pause, including the one caused by starting the next screen, finishes the splash so
		// it does not stay on the back stack.
		finish();
	}

	/**
	 * recreate runs onCreate again, which repeats the network check and either navigates or shows
	 * this dialog once more.
	 */
	private void onRetryClicked(DialogInterface dialogInterface, int i) {
		try {
			recreate();
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
	private static void dismissDialog(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
	}
}
