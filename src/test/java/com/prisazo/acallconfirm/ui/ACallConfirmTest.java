/*
 * Robolectric tests drive the app end to end: the settings screen reached from the launcher, the
 * interception of outgoing-call broadcasts, and the confirmation dialog's slider, close button and
 * countdown. Helpers set up what each test needs. activate() writes the switch preference, and
 * dial() sends the call broadcast and reads back its final result data. confirm() starts MainAct
 * with a number, while release() and advance() act on the dialog and on the paused main looper.
 */
package com.prisazo.acallconfirm.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prisazo.acallconfirm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ACallConfirmTest {

	private final Application context = RuntimeEnvironment.getApplication();
	private final ACallConfirmApplication app = ACallConfirmApplication.getInstance();
	private ActivityController<MainAct> confirmation;

	/** Sends an outgoing call as Android does and returns the result data that the call goes on with. */
	private String dial(String number) {
		// A one-element array lets the anonymous receiver hand its value back out of dial.
		final String[] result = new String[1];
		Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
				.putExtra(Intent.EXTRA_PHONE_NUMBER, number);
		// Initial data is the number with RESULT_OK, as when a call starts; the final receiver
		// runs after every other receiver, so result[0] holds what is left after the app's
		// receiver, null when it held the call.
		context.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent i) {
				result[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		// Ordered broadcasts are delivered on the main looper, which Robolectric keeps paused, so
		// result[0] is still unset until this idle.
		shadowOf(Looper.getMainLooper()).idle();
		return result[0];
	}

	@SuppressWarnings("deprecation")
	private void activate() {
		// commit writes synchronously, so the receiver sees the switch on the very next dial.
		PreferenceManager.getDefaultSharedPreferences(context).edit()
				.putBoolean("pKeyActivateACC", true).commit();
	}

	private MainAct confirm(String number) {
		Intent i = new Intent(context, MainAct.class);
		if (number != null) {
			// Both extras are added only with a number, so a null number exercises the early-exit
			// path.
			i.putExtra("phoneNumber", number).putExtra("timeToClose", 5);
		}
		// setup runs create, start and resume so the dialog is showing; the controller is kept so
		// a test can later drive the rest of the lifecycle.
		confirmation = Robolectric.buildActivity(MainAct.class, i).setup();
		return confirmation.get();
	}

	private View view(int id) {
		// The confirmation widgets live in the shown dialog, not in the activity's content view.
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** Lets go of the dialog's slider at the given progress, as the user does. */
	private SeekBar release(int progress) {
		SeekBar slider = (SeekBar) view(R.id.confirm_slider);
		slider.setProgress(progress);
		// setProgress alone never fires stop-tracking, so the listener is called directly, like
		// lifting a finger.
		shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
		return slider;
	}

	private Intent nextStarted() {
		return shadowOf(context).getNextStartedActivity();
	}

	private void advance(int seconds) {
		// Moves the paused looper's clock, running every delayed countdown tick that falls in the
		// span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private MainScreenPrefAct launch() {
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// Proves the manifest makes the settings screen the launcher entry.
		assertEquals(MainScreenPrefAct.class.getName(), launcher.getComponent().getClassName());
		return Robolectric.buildActivity(MainScreenPrefAct.class, launcher).setup().get();
	}

	@Test
	@SuppressWarnings("deprecation")
	public void settingsScreenStartsFromLauncherAndStoresChoices() {
		MainScreenPrefAct act = launch();
		CheckBoxPreference activate = (CheckBoxPreference) act.findPreference("pKeyActivateACC");
		ListPreference timeout = (ListPreference) act.findPreference("pkeyTimeout");
		assertFalse(app.isEnableACC());
		assertEquals(5, app.getTimeToClose());
		activate.setChecked(true);
		timeout.setValue(timeout.getEntryValues()[1].toString());
		// The getters reflect the new choices right after the preference changes, with no save
		// step.
		assertTrue(app.isEnableACC());
		assertEquals(Integer.parseInt(timeout.getEntryValues()[1].toString()), app.getTimeToClose());
	}

	@Test
	public void otherProductsOpensWebSite() {
		// Position and id 2 select the third list row.
		launch().getListView().performItemClick(null, 2, 2);
		Intent web = nextStarted();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.callapps.example", web.getDataString());
	}

	@Test
	public void activeCallIsHeldAndConfirmationStarts() {
		activate();
		// Null result data means the call was held; the number and timeToClose 5 travel to MainAct
		// as extras.
		assertNull(dial("5551234"));
		Intent started = nextStarted();
		assertEquals(MainAct.class.getName(), started.getComponent().getClassName());
		assertEquals("5551234", started.getStringExtra("phoneNumber"));
		assertEquals(5, started.getIntExtra("timeToClose", -1));
	}

	@Test
	public void inactiveCallPassesUntouched() {
		assertEquals("5551234", dial("5551234"));
		assertNull(nextStarted());
	}

	@Test
	public void oneShotPassLetsOneCallThrough() {
		activate();
		// The pass flag lets only the first dial through; the second is held again.
		app.setAllowCall(true);
		assertEquals("5551234", dial("5551234"));
		assertNull(nextStarted());
		assertNull(dial("5551234"));
	}

	@Test
	public void dialogAsksForNumberAndCountsDown() {
		MainAct act = confirm("5551234");
		assertEquals(context.getText(R.string.textConfirmDialog), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		assertTrue(((TextView) view(R.id.tvCallConfirmationQuestion)).getText().toString().contains("5551234"));
		advance(1);
		// With timeToClose 5 the label still reads 5 after one second, and by seven seconds the
		// activity has finished.
		assertEquals("5", ((TextView) view(R.id.tvTimeToClose)).getText().toString());
		assertFalse(act.isFinishing());
		advance(6);
		assertTrue(act.isFinishing());
	}

	@Test
	public void dialogWithoutNumberClosesAtOnce() {
		assertTrue(confirm(null).isFinishing());
	}

	@Test
	public void slidePastHalfPlacesCall() {
		MainAct act = confirm("*21#");
		release(6);
		Intent call = nextStarted();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The '#' is percent-encoded as %23 in the tel: URI.
		assertEquals("tel:*21%23", call.getDataString());
		// Placing the call sets the pass flag so the re-sent call skips the dialog.
		assertTrue(app.isAllowCall());
		assertTrue(act.isFinishing());
	}

	@Test
	public void slideAtHalfSnapsBack() {
		MainAct act = confirm("5551234");
		// Progress 5 is exactly half, which doesn't count as past it, so the slider resets to 0
		// and nothing is dialed.
		SeekBar slider = release(5);
		assertEquals(0, slider.getProgress());
		assertNull(nextStarted());
		assertFalse(act.isFinishing());
	}

	@Test
	public void closeButtonDropsCallAndStopsCountdown() {
		MainAct act = confirm("5551234");
		advance(1);
		view(R.id.btn_close).performClick();
		assertTrue(act.isFinishing());
		advance(10);
		// The label staying at 5 ten seconds later shows the countdown stopped on close.
		assertEquals("5", ((TextView) view(R.id.tvTimeToClose)).getText().toString());
		assertNull(nextStarted());
		// Finishing does not run the lifecycle here, so destroy is driven to check that the dialog
		// gets dismissed.
		confirmation.pause().stop().destroy();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void versionComesFromManifest() {
		assertEquals("1.0", app.getAppVersionName());
		assertEquals(1, app.getAppVersionInt());
	}
}
