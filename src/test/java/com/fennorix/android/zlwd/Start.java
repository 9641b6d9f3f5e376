/*
 * Launches whichever activity the package manager names in the app's launch intent, as a launcher
 * would, after starting StubServer on port 80 with its default data file or falling back to one
 * already bound there. It then waits until the preferences SETTING_AbotZLWD hold a non-empty
 * catalogs string, prints the home screen's visible text views depth first, and prints that
 * string.
 */
package com.fennorix.android.zlwd;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.BindException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/**
 * Starts the app as the launcher does, under Robolectric (its host here), and prints what the home
 * screen shows. Not part of the test run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void launcher() throws Exception {
		HttpServer server = null;
		try {
			server = StubServer.start(80, StubServer.DATA_FILE);
		} catch (BindException alreadyRunning) {
			System.out.println("using the stub server that is already running");
		}
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity home = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Printing before this wait could show the screen before any catalogs are stored.
		QuizTest.idleUntil(() -> !app.getSharedPreferences("SETTING_AbotZLWD", 0).getString("catalogs", "").isEmpty());
		System.out.println("started " + home.getClass().getName());
		print(home.getWindow().getDecorView());
		System.out.println("catalogs: " + app.getSharedPreferences("SETTING_AbotZLWD", 0).getString("catalogs", ""));
		if (server != null) {
			server.stop(0);
		}
	}

	/**
	 * Prints TextView subclasses too, such as buttons and edit fields; hidden text views are
	 * skipped, but children of a hidden group are still visited, since only TextViews check
	 * visibility.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			System.out.println("  [" + ((TextView) view).getText() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
