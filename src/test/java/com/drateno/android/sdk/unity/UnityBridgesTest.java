/*
 * Exercises the Unity-facing bridges against the local test backend, with a freshly built game
 * activity for each test. It covers account login, submit, switch and logout, a switch through a
 * stubbed account plugin, utility getters, alert and exit dialogs, activation, consent and
 * agreement queries, and the language and link helpers. Replies to Unity are read from the
 * UnityPlayer log by their position in order, and JSON payloads are cut out of the parentheses.
 */
package com.drateno.android.sdk.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.drateno.analytics.open.Yodo1Analytics;
import com.drateno.android.sdk.constants.LoginType;
import com.drateno.android.sdk.open.Yodo1UserCenter;
import com.drateno.onlineconfig.Yodo1OnlineConfig;
import com.drateno.plugin.account.AccountPluginCallback;
import com.drateno.plugin.account.AccountPluginFactory;
import com.drateno.plugin.account.Yodo1AccountPluginBase;
import com.drateno.sdk.kit.Yodo1DeviceUtils;
import com.prilevel.sdk.Yodo1SniperActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.Locale;

import host.Await;
import host.Backend;
import host.ConsentRoutes;

/** Account and utility calls from Unity, answered through UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgesTest {
	/**
	 * The game activity built after the static reset. Started intents are checked through its
	 * shadow.
	 */
	private Yodo1SniperActivity game;

	@Before
	public void setUp() throws Exception {
		Backend.start();
		// each test starts the game anew: the account bridge keeps the activity of its first build
		// and the online config its first init
		java.lang.reflect.Field instance = UnityYodo1UserAccount.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		Yodo1OnlineConfig.getInstance().onDestroy();
		game = Robolectric.buildActivity(Yodo1SniperActivity.class).setup().get();
	}

	/** The next message Unity gets after the given count, as "obj.method(msg)". */
	private static String unity(int count) {
		// Polls until the log holds more than count UnityPlayer entries, then returns the entry at
		// index count without its prefix. For example, unity(0) waits for the first message, so
		// each test must pass the number of messages sent before.
		return Await.value(() -> {
			List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("UnityPlayer");
			return logs.size() > count ? logs.get(count).msg.substring("UnitySendMessage ".length()) : null;
		});
	}

	private static JSONObject json(String message) throws Exception {
		// Takes the text between the first '(' and the last character, which must be ')'. For
		// example, "Account.OnLogin({...})" gives "{...}", and a payload that is not a JSON object
		// fails to parse.
		return new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
	}

	@Test
	public void accountLoginSubmitSwitchAndLogout() throws Exception {
		UnityYodo1SDK.initSDK("key-account");
		// The login reply has resulType 3001 and code 1, and its userId must equal the user
		// center's OPS uid and be non-empty.
		UnityYodo1UserAccount.login(1, "", "Account", "OnLogin");
		String login = unity(0);
		assertTrue(login.startsWith("Account.OnLogin("));
		JSONObject reply = json(login);
		assertEquals(3001, reply.getInt("resulType"));
		assertEquals(1, reply.getInt("code"));
		assertEquals(Yodo1UserCenter.getUser().getOpsUid(), reply.getJSONObject("data").getString("userId"));
		assertFalse(reply.getJSONObject("data").getString("userId").isEmpty());
		assertTrue(UnityYodo1UserAccount.isLogin());

		// Submitting player data copies the nickname into the user center and tells analytics the
		// player id and the login source.
		UnityYodo1UserAccount.sumbitUser("{\"playerId\":\"p-7\",\"nickName\":\"Hawk\",\"level\":7}");
		assertEquals("Hawk", Yodo1UserCenter.getUser().getNickName());
		assertEquals("setAccount p-7 from Device", Yodo1Analytics.calls.get(Yodo1Analytics.calls.size() - 1));

		// A switch with the same type reports 3003 with code 1 and keeps the submitted player id.
		UnityYodo1UserAccount.changeAccount(1, "", "Account", "OnSwitch");
		reply = json(unity(1));
		assertEquals(3003, reply.getInt("resulType"));
		assertEquals(1, reply.getInt("code"));
		assertEquals("p-7", reply.getJSONObject("data").getString("playerId"));

		UnityYodo1UserAccount.logout("Account", "OnLogout");
		// Logout reports 3002 with every data field emptied and clears the login state.
		assertEquals("Account.OnLogout({\"resulType\":3002,\"code\":1,\"error_code\":0,\"data\":{\"playerId\":\"\",\"userId\":\"\",\"nickName\":\"\",\"level\":\"\",\"age\":\"\",\"gender\":\"\",\"gameServerId\":\"\",\"thirdpartyChannel\":\"\"}})", unity(2));
		assertFalse(UnityYodo1UserAccount.isLogin());
	}

	@Test
	public void aSwitchToAnotherTypeLogsInOnceThroughItsPlugin() throws Exception {
		// A one-element array lets the anonymous plugin count its logins from inside the inner
		// class.
		int[] pluginLogins = {0};
		// The stub is put straight into the factory's map under the name the switch below uses,
		// and answers every login at once with a fixed uid and token. finally removes it so that
		// other tests see the usual plugins.
		AccountPluginFactory.getInstance().getAllPlugins().put("QQ", new Yodo1AccountPluginBase() {
			@Override
			public boolean hasSupport() {
				return true;
			}

			@Override
			public void login(Activity activity, boolean isChange, String extra, AccountPluginCallback callback) {
				pluginLogins[0]++;
				callback.onResult(1, 0, "{\"uid\":\"qq-7\",\"token\":\"t-7\"}");
			}
		});
		try {
			UnityYodo1SDK.initSDK("key-account");
			UnityYodo1UserAccount.login(1, "", "Account", "OnLogin");
			assertEquals(1, json(unity(0)).getInt("code"));
			// Switching to another type first emits a logout (3002) and then one login (3001) that
			// names the new type as thirdpartyChannel. The plugin must have been asked exactly
			// once.
			Yodo1UserCenter.changeAccount(game, LoginType.QQ, "");
			assertEquals(3002, json(unity(1)).getInt("resulType"));
			JSONObject reply = json(unity(2));
			assertEquals(3001, reply.getInt("resulType"));
			assertEquals(1, reply.getInt("code"));
			assertEquals("QQ", reply.getJSONObject("data").getString("thirdpartyChannel"));
			assertEquals(1, pluginLogins[0]);
		} finally {
			AccountPluginFactory.getInstance().getAllPlugins().remove("QQ");
		}
	}

	@Test
	public void gettersAlertAndExit() throws Exception {
		// The getters read build configuration and metadata. A missing config key comes back as
		// the string "null", not as null.
		assertEquals(Yodo1DeviceUtils.getDeviceId(game), UnityYodo1Utils.getDeviceId());
		assertEquals("Sniper3D", UnityYodo1Utils.getConfigParameter("sdk_code"));
		assertEquals("null", UnityYodo1Utils.getConfigParameter("no_such_key"));
		assertEquals("Sniper3D", UnityYodo1Utils.getSdkcode());
		assertEquals("1.0", UnityYodo1Utils.getVersion());
		assertEquals("GooglePlay", UnityYodo1Utils.getPublishChannelCode());
		assertEquals("true", UnityYodo1Utils.getMetaValueForKey("Y_SDK_SENSORS_SWITCH"));
		assertFalse(UnityYodo1Utils.getCountryCode().isEmpty());
		assertTrue(UnityYodo1Utils.getTermsLink().startsWith("https://www.sdkvendor.example/"));

		// The alert reports which button was used: neutral gives 2 and negative gives 0. With an
		// empty third label the dialog is still shown and its negative button still reports 0.
		UnityYodo1Utils.showAlert("Title", "Message", "Yes", "No", "Later", "Ui", "OnAlert");
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals("Ui.OnAlert(2)", unity(0));
		UnityYodo1Utils.showAlert("Title", "Message", "Yes", "No", "", "Ui", "OnAlert");
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("Ui.OnAlert(0)", unity(1));

		// Confirming the exit dialog reports code 1.
		UnityYodo1Utils.exit("Game", "OnExit");
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Game.OnExit({\"code\":1})", unity(2));
	}

	@Test
	public void activationConsentAndAgreementReachUnity() throws Exception {
		UnityYodo1SDK.initSDK("key-consent");
		// Redemption through the Unity bridge reports resulType 7001 with code 1 and the reward
		// object.
		UnityYodo1Utils.verifyActivationcode("WELCOME100", "Gift", "OnCode");
		JSONObject code = json(unity(0));
		assertEquals(7001, code.getInt("resulType"));
		assertEquals(1, code.getInt("code"));
		assertEquals(100, code.getJSONObject("reward").getInt("coins"));

		// The consent dialog's view is a text field. Entering age 12 and accepting reports
		// resulType 8001 with the age and isChild true, below the child age limit of 13 that the
		// agreement query gives.
		UnityYodo1Utils.showUserPrivateInfoUI("Consent", "OnConsent", "key-consent");
		AlertDialog consent = Await.value(() -> (AlertDialog) ShadowAlertDialog.getLatestDialog());
		((EditText) shadowOf(consent).getView()).setText("12");
		consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("Consent.OnConsent({\"resulType\":8001,\"age\":12,\"isChild\":true,\"accept\":true})", unity(1));

		// The first query reports new agreement versions and makes their terms and privacy links
		// the ones the getters return.
		UnityYodo1Utils.queryUserAgreementHasUpdate("Consent", "OnAgreement");
		JSONObject first = json(unity(2)).getJSONObject("data");
		assertTrue(first.getBoolean("is_update"));
		assertEquals(13, first.getInt("child_age_limit"));
		assertEquals(first.getString("url_terms"), UnityYodo1Utils.getTermsLink());
		assertEquals(first.getString("url_privacy"), UnityYodo1Utils.getPolicyLink());
		// seen versions are no update; new versions on the server are
		UnityYodo1Utils.queryUserAgreementHasUpdate("Consent", "OnAgreement");
		assertFalse(json(unity(3)).getJSONObject("data").getBoolean("is_update"));
		// Publishing new versions for this key on the backend makes the getters follow the links
		// of the next query as well.
		ConsentRoutes.publish("key-consent");
		UnityYodo1Utils.queryUserAgreementHasUpdate("Consent", "OnAgreement");
		JSONObject second = json(unity(4)).getJSONObject("data");
		assertTrue(second.getBoolean("is_update"));
		assertEquals(second.getString("url_terms"), UnityYodo1Utils.getTermsLink());
	}

	@Test
	public void languageMoreGamesCommunityAndReviewPage() {
		// Setting the language changes the locale in the game's resource configuration.
		UnityYodo1Utils.setLocalLanguage("ja");
		assertEquals(Locale.JAPANESE.getLanguage(), game.getResources().getConfiguration().getLocales().get(0).getLanguage());

		assertTrue(UnityYodo1Utils.hasMoreGame());
		// More games opens the vendor's games page. Community is switched off, so opening it
		// starts no activity.
		UnityYodo1Utils.moreGame();
		assertEquals("https://www.sdkvendor.example/en/games/", shadowOf(game).getNextStartedActivity().getDataString());
		assertFalse(UnityYodo1Utils.hasCommunity());
		UnityYodo1Utils.openCommunity();
		assertNull(shadowOf(game).getNextStartedActivity());

		// The review page is opened as an ACTION_VIEW intent carrying exactly the URI given.
		UnityYodo1Utils.openReviewPage("market://details?id=com.cyrator.sniper3d");
		Intent review = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, review.getAction());
		assertEquals("market://details?id=com.cyrator.sniper3d", review.getDataString());
	}
}
