/*
 * Runs the app's launch path under Robolectric against the local test backend: the permission
 * gate, the game activity with its Unity bridge, SDK initialisation with region and privacy flags,
 * and the name-verification screen. Await.value is given lambdas that return null until their
 * condition holds. Messages to Unity are read back from the log.
 */
package com.drateno.android.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drateno.analytics.unity.UnityYodo1Analytics;
import com.drateno.android.ops.net.Yodo1OPSBuilder;
import com.drateno.android.sdk.constants.LoginType;
import com.drateno.android.sdk.helper.Yodo1CoreHelper;
import com.drateno.android.sdk.open.Yodo1UserCenter;
import com.drateno.android.sdk.unity.UnityYodo1SDK;
import com.drateno.android.sdk.utils.YOnlineConfigUtils;
import com.drateno.android.sdk.view.Yodo1PermissionActivity;
import com.drateno.android.sdk.view.account.Yodo1AccountActivity;
import com.drateno.sdk.adapter.ChannelAdapterFactory;
import com.drateno.sdk.kit.RR;
import com.drateno.sdk.kit.Yodo1SharedPreferences;
import com.drateno.onlineconfig.Yodo1OnlineConfig;
import com.prilevel.sdk.Yodo1SniperActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import host.Await;
import host.Backend;
import host.OpsRoutes;

/** The start, the permission gate, SDK init and privacy flags; the name check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Backend.start();
		// each test is a fresh launch: the gate's first instance, the core helper (with its
		// receiver registration) and the online config's init live on in static fields
		clear(Yodo1PermissionActivity.class, "mActivity");
		clear(Yodo1CoreHelper.class, "instance");
		Yodo1OnlineConfig.getInstance().onDestroy();
	}

	/**
	 * Sets a static field to null through reflection. setAccessible makes private fields
	 * reachable, and passing null as the target works only for static fields.
	 */
	private static void clear(Class<?> type, String name) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	@Test
	public void startRunsTheApplicationHooksAndTheGateHandsOnToTheGame() {
		// The running application must be the SDK's own class, and the channel adapter under the
		// key checked must be registered before any activity starts.
		assertTrue(app instanceof Yodo1Application);
		assertTrue(ChannelAdapterFactory.getInstance().getAllChannelAdapter().containsKey("Drateno"));
		// With the storage permission already granted, the gate hands on at once instead of
		// asking.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

		Yodo1PermissionActivity gate = Robolectric.buildActivity(Yodo1PermissionActivity.class).setup().get();
		// During setup the gate starts the game activity and finishes itself.
		Intent next = shadowOf(gate).getNextStartedActivity();
		assertEquals(Yodo1SniperActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(gate.isFinishing());

		Yodo1SniperActivity game = Robolectric.buildActivity(Yodo1SniperActivity.class, next).setup().get();
		// Creating the game activity registers it with both the Unity bridge and the builder, and
		// marks the app as being in the foreground.
		assertSame(game, UnityYodo1SDK.getActivity());
		assertSame(game, Yodo1Builder.getInstance().getActivity());
		assertTrue(Yodo1CoreHelper.getInstance().isForeground());
		// Under test, messages to Unity are logged under the UnityPlayer tag as "UnitySendMessage
		// obj.method(msg)", which is how the tests read them.
		UnityYodo1SDK.unitySendMessage("Game", "OnReady", "1");
		assertEquals("UnitySendMessage Game.OnReady(1)", ShadowLog.getLogsForTag("UnityPlayer").get(0).msg);
	}

	@Test
	public void gateWithAPermissionMissingExplainsAsksAndAfterDenialOffersTheSettings() {
		// Without the permission the gate starts nothing, keeps the settings button invisible and
		// shows an explanation dialog first.
		ActivityController<Yodo1PermissionActivity> controller = Robolectric.buildActivity(Yodo1PermissionActivity.class).setup();
		Yodo1PermissionActivity gate = controller.get();
		assertNull(shadowOf(gate).getNextStartedActivity());
		Button goSetting = gate.findViewById(RR.id(gate, "drateno_permission_gosetting"));
		assertEquals(View.INVISIBLE, goSetting.getVisibility());

		AlertDialog explanation = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Confirming the explanation posts the permission request. Idling the main looper lets the
		// request run before it is read back with request code 5014.
		explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		ShadowActivity.PermissionsRequest request = shadowOf(gate).getLastRequestedPermission();
		assertEquals(5014, request.requestCode);
		assertArrayEquals(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, request.requestedPermissions);

		// an interrupted request (empty results) does not let the game start
		gate.onRequestPermissionsResult(5014, new String[0], new int[0]);
		assertFalse(gate.isFinishing());
		// A real denial is stored in shared preferences and makes the settings button visible.
		gate.onRequestPermissionsResult(5014, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
		assertTrue(Yodo1SharedPreferences.getBoolean(gate, Yodo1PermissionActivity.KEY_SHARE_PERMISSION_DENIED));
		assertEquals(View.VISIBLE, goSetting.getVisibility());
		// brought back with a new intent: the gate keeps that intent and, once denied, offers the
		// settings instead of asking again
		controller.newIntent(new Intent(app, Yodo1PermissionActivity.class).putExtra("from", "notification"));
		assertEquals("notification", gate.getIntent().getStringExtra("from"));
		// The latest dialog is still the first explanation, so the new intent did not cause a
		// second request.
		assertSame(explanation, ShadowAlertDialog.getLatestDialog());
		assertEquals(View.VISIBLE, goSetting.getVisibility());
		// Tapping the settings button shows a toast, opens this app's details page in system
		// settings and finishes the gate.
		goSetting.performClick();
		assertEquals(RR.stringTo(gate, "drateno_string_permission_need"), ShadowToast.getTextOfLatestToast());
		Intent settings = shadowOf(gate).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + app.getPackageName(), settings.getDataString());
		assertTrue(gate.isFinishing());

		// started again by the launcher, still denied: the gate shows the settings again, and a
		// grant in the settings hands on to the game on return
		ActivityController<Yodo1PermissionActivity> relaunch = Robolectric.buildActivity(Yodo1PermissionActivity.class).setup();
		// The stored denial makes a freshly built gate show the settings button at once.
		Button again = relaunch.get().findViewById(RR.id(gate, "drateno_permission_gosetting"));
		assertEquals(View.VISIBLE, again.getVisibility());
		// Granting the permission while the gate is away, then pausing and resuming it, is enough
		// for it to start the game.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		relaunch.pause().resume();
		assertEquals(Yodo1SniperActivity.class.getName(), shadowOf(relaunch.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void initSdkTakesTheRegionFromTheConfigurationAndTheFlagsGoToAnalytics() {
		Yodo1SniperActivity game = Robolectric.buildActivity(Yodo1SniperActivity.class).setup().get();
		// The analytics call list is cleared after the game activity is built, so only calls from
		// initSDK onward are compared.
		UnityYodo1Analytics.calls.clear();
		// initSDK stores the key in the builder and in shared preferences. The region is taken
		// from configuration, not from the call, and both builders report CN.
		UnityYodo1SDK.initSDK("key-start");
		assertEquals("key-start", Yodo1Builder.getInstance().getGameAppkey());
		assertEquals("CN", Yodo1Builder.getInstance().getRegionCode());
		assertEquals("CN", Yodo1OPSBuilder.getInstance().getGameRegionCode());
		assertEquals("key-start", Yodo1SharedPreferences.getString(game, "game_appkey"));

		// Each privacy flag is forwarded to analytics in call order, after the initSDK record that
		// carries the key as JSON.
		UnityYodo1SDK.setUserConsent(true);
		UnityYodo1SDK.setTagForUnderAgeOfConsent(false);
		UnityYodo1SDK.setDoNotSell(true);
		assertEquals(Arrays.asList("initSDK {\"appKey\":\"key-start\"}", "setUserConsent true",
				"setTagForUnderAgeOfConsent false", "setDoNotSell true"), UnityYodo1Analytics.calls);
	}

	@Test
	public void theNameCheckBroadcastOpensTheAccountScreenWhichSendsNameAndIdNumber() throws Exception {
		Yodo1SniperActivity game = Robolectric.buildActivity(Yodo1SniperActivity.class).setup().get();
		// Switches name verification on in the backend's online config for this key before init,
		// then waits until the SDK has fetched it and a device login has finished.
		OpsRoutes.setConfig("key-name", "drateno_name_verified", "on");
		UnityYodo1SDK.initSDK("key-name");
		// Await.value keeps polling until the lambda returns non-null, which is why the ternary
		// yields null while the condition is false.
		Await.value(() -> YOnlineConfigUtils.isTrunOnNameVerified() ? true : null);
		Yodo1UserCenter.login(game, LoginType.Device, "");
		Await.value(() -> Yodo1UserCenter.isLogin() ? true : null);

		// The broadcast is handled on the main looper. Once the looper is idled, the game has
		// started the account screen with the name-verification extra set.
		app.sendBroadcast(new Intent(Yodo1CoreHelper.ACTION_NAMEVERIFIED));
		ShadowLooper.idleMainLooper();
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Yodo1AccountActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("drateno_account_nameverified", false));

		Yodo1AccountActivity screen = Robolectric.buildActivity(Yodo1AccountActivity.class, intent).setup().get();
		// The form is the first child of the content frame, and its fields are reached by
		// position: 2 and 3 are text inputs and 4 is the submit button.
		LinearLayout form = (LinearLayout) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		((EditText) form.getChildAt(2)).setText("Li Lei");
		// Submitting with field 3 still empty gives the ID-card error toast without a request.
		form.getChildAt(4).performClick();
		assertEquals(RR.stringTo(screen, "drateno_string_account_verified_idcard_error"), ShadowToast.getTextOfLatestToast());
		((EditText) form.getChildAt(3)).setText("110105194912310021");
		// An ID number the server refuses gives the failed toast and keeps the screen open. The
		// accepted one below closes the screen with the success toast.
		form.getChildAt(4).performClick();
		Await.value(() -> ShadowToast.getTextOfLatestToast().equals(RR.stringTo(screen, "drateno_string_account_verified_failed")) ? true : null);
		assertFalse(screen.isFinishing());
		((EditText) form.getChildAt(3)).setText("11010519491231002X");
		form.getChildAt(4).performClick();
		Await.value(() -> screen.isFinishing() ? true : null);
		assertEquals(RR.stringTo(screen, "drateno_string_account_verified_success"), ShadowToast.getTextOfLatestToast());
	}
}
