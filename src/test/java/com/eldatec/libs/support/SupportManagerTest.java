/*
 * Drives SupportManager end to end. build downloads a help repo from the test backend into an
 * encrypted cache file, falling back to bundled asset content when the download fails, and the
 * help activities show whichever is current. Changes to the TFGCustomerSupport remote config block
 * can trigger a re-download or a check for ticket replies. Screens are opened by following the
 * intent each activity starts and are searched by walking the view tree for TextView text.
 * Analytics events are captured as "name {sorted params}" strings, and reply counts given to the
 * new-issue callback are collected in replies.
 */
package com.eldatec.libs.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.eldatec.libs.analytics.AnalyticsListener;
import com.eldatec.libs.analytics.AnalyticsManager;
import com.eldatec.libs.core.Cipher;
import com.eldatec.libs.remoteconfig.RemoteConfig;
import com.melnerix.helpstack.HSHelpActivity;
import com.melnerix.helpstack.HSNewIssueActivity;
import com.melnerix.helpstack.R;
import com.melnerix.helpstack.logic.TFGTicketUpdateStatus;

import host.Await;
import host.Backend;
import host.SupportRoutes;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.CipherInputStream;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupportManagerTest {
	/**
	 * Section title that appears only when the downloaded repo is in use.
	 */
	private static final String REMOTE_KB = "What's new";
	/**
	 * Section title from the bundled asset, shown when no download has replaced it.
	 */
	private static final String ASSET_KB = "Getting started";

	private Application app;
	private AnalyticsManager analytics;
	private RemoteConfig remoteConfig;
	private final List<String> events = new ArrayList<>();
	private final List<Integer> replies = new ArrayList<>();
	/**
	 * Keeps the controller of each followed activity so a test can later drive its lifecycle, as
	 * the destroy call on the home screen does.
	 */
	private final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	@Before
	public void setUp() {
		Backend.start();
		app = RuntimeEnvironment.getApplication();
		analytics = AnalyticsManager.init(app).finishInit();
		analytics.addListener(new AnalyticsListener() {
			@Override public void onSessionStarted() {
			}

			@Override public void onSessionEnded() {
			}

			@Override public void onEventPosted(String name, Map<String, String> params, boolean once) {
				// Params are copied into a TreeMap so keys print in sorted order, which keeps
				// strings such as "FAQOpen {source=Settings}" stable to compare.
				events.add(params == null ? name : name + " " + new TreeMap<>(params));
			}
		});
		remoteConfig = newRemoteConfig();
	}

	/** Passive: the config is read at start without a download, so the tests follow one path. */
	private RemoteConfig newRemoteConfig() {
		return RemoteConfig.init(app).withAnalyticsManager(analytics).withPassiveMode(true).build();
	}

	/**
	 * Builder with every collaborator set. repo picks the backend path the help is downloaded
	 * from, and each reply count passed to the callback is appended to replies.
	 */
	private SupportManagerBuilder builder(String repo) {
		return SupportManager.init(app).withAnalytics(analytics).withRemoteConfig(remoteConfig)
				.withPlayerInfo(() -> "player-7").withRepoName(repo).withProxyUser("sniper").withProxyKey("proxy-key")
				.withNewIssueReplyCallback(replies::add);
	}

	@Test
	public void builderRequiresItsCollaborators() {
		// Lacks only withPlayerInfo, so build must throw with a message that names that method.
		SupportManagerBuilder noPlayer = SupportManager.init(app).withAnalytics(analytics).withRemoteConfig(remoteConfig)
				.withRepoName("sniper3d").withProxyUser("sniper").withProxyKey("proxy-key");
		assertEquals("PlayerInfo is required. Please call withPlayerInfo() before build().",
				assertThrows(IllegalStateException.class, noPlayer::build).getMessage());
		// A null analytics manager or an empty proxy key must also make build throw
		// IllegalStateException.
		assertThrows(IllegalStateException.class, builder("sniper3d").withAnalytics(null)::build);
		assertThrows(IllegalStateException.class, builder("sniper3d").withProxyKey("")::build);
	}

	@Test
	public void buildDownloadsSignedEncryptedHelpAndFollowsRemoteConfig() throws Exception {
		builder("sniper3d").build();
		File cache = new File(app.getCacheDir(), "support-cache-en.json");
		// The cache file can exist before the download is fully handled, so the test also sleeps
		// briefly before reading it.
		Await.until(cache::exists);
		Thread.sleep(200);

		// The raw bytes must not contain the title in plain text, but decrypting them with the
		// library's Cipher must reveal it.
		assertFalse(new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8).contains(REMOTE_KB));
		assertTrue(decrypt(cache).contains(REMOTE_KB));
		// Home lists the report entry first, then each section title, in that exact order.
		assertEquals("[Report an issue, " + REMOTE_KB + ", Purchases]", helpItems(showHome("Settings")).toString());

		// A new kb repo from remote config forces a download from it.
		SupportRoutes.put("/sniper3d-v2/en.json", "{\"faq\":{\"name\":\"Season 2 FAQ\",\"articles\":{}}}");
		remoteConfig.setData("{\"TFGCustomerSupport\":{\"kbRepo\":\"sniper3d-v2\"}}");
		Await.until(() -> decrypt(cache).contains("Season 2 FAQ"));
	}

	@Test
	public void downloadedHelpIsReusedForADay() throws Exception {
		// A repo path used only by this test, so its content can be swapped between downloads.
		SupportRoutes.put("/sniper3d-daily/en.json", "{\"a\":{\"name\":\"Monday\",\"articles\":{}}}");
		builder("sniper3d-daily").build();
		File cache = new File(app.getCacheDir(), "support-cache-en.json");
		Await.until(cache::exists);
		Thread.sleep(200);

		SupportRoutes.put("/sniper3d-daily/en.json", "{\"a\":{\"name\":\"Tuesday\",\"articles\":{}}}");
		String unchanged = "{\"TFGCustomerSupport\":{\"proxyUser\":\"sniper\"}}";
		// Sending a config that leaves the repo unchanged while the cache is fresh must not
		// re-download, so after 300 ms the cache still says Monday.
		remoteConfig.setData(unchanged);
		Thread.sleep(300);
		assertTrue(decrypt(cache).contains("Monday"));

		// Back-dating the file by 25 * 3600 * 1000 = 90,000,000 ms makes it older than a day. The
		// same unchanged config then triggers a download that brings Tuesday.
		assertTrue(cache.setLastModified(System.currentTimeMillis() - 25 * 3600 * 1000L));
		remoteConfig.setData(unchanged);
		Await.until(() -> decrypt(cache).contains("Tuesday"));
	}

	@Test
	public void leftoverDownloadIsStillSignedRight() throws Exception {
		// A temp file left by a crash makes the download send If-Modified-Since.
		File temp = new File(app.getCacheDir(), "support-cache-temp.json");
		Files.write(temp.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
		assertTrue(temp.setLastModified(0));

		builder("sniper3d").build();
		// Passes only if the download with the old temp file present still succeeds and writes the
		// real cache file.
		Await.until(() -> new File(app.getCacheDir(), "support-cache-en.json").exists());
	}

	@Test
	public void failedDownloadFallsBackToAssetAndClearingDropsDownloadedHelp() throws Exception {
		// The download from no-such-repo fails, so home must show the asset's section title.
		builder("no-such-repo").build();
		assertEquals("[Report an issue, " + ASSET_KB + ", Purchases]", helpItems(showHome("Settings")).toString());

		remoteConfig = newRemoteConfig();
		builder("sniper3d").build();
		File cache = new File(app.getCacheDir(), "support-cache-en.json");
		Await.until(cache::exists);
		assertTrue(helpItems(showHome("Settings")).contains(REMOTE_KB));

		// Clearing deletes the cache file, and the next home screen falls back to the asset
		// content.
		SupportManager.getInstance().clearCachedData();
		assertFalse(cache.exists());
		assertTrue(helpItems(showHome("Settings")).contains(ASSET_KB));
	}

	@Test
	public void helpScreensListSectionsArticlesAndText() throws Exception {
		builder("no-such-repo").build();
		HSHelpActivity home = showHome("Settings");
		// Opening help from a screen posts FAQOpen with that screen name as source.
		assertTrue(events.contains("FAQOpen {source=Settings}"));

		// Each click starts a new activity, which follow builds from the started intent.
		HSHelpActivity section = (HSHelpActivity) follow(click(home, "Purchases"));
		awaitText(section, "I bought something but did not get it");
		HSHelpActivity article = (HSHelpActivity) follow(click(section, "I bought something but did not get it"));
		// On an article screen, the first text view holds the article body.
		assertTrue(helpItems(article).get(0).startsWith("Restart the game while online."));
		assertEquals("FAQViewArticle {id_article=missing_purchase, source=Settings}", events.get(events.size() - 1));

		// Pressing back and then destroying the home activity must post FAQExit.
		home.onBackPressed();
		controllers.get(home).destroy();
		assertTrue(events.contains("FAQExit"));
	}

	@Test
	public void reportedIssueBecomesTicketAtProxy() throws Exception {
		// The metadata provider adds level=12, which must show up inside the JSON value of one
		// custom field.
		builder("no-such-repo").withMetaDataProvider(data -> data.put("level", 12)).build();
		String id = submitTicket(showHome("Pause"), "Lost my rifle", "It vanished after the update");

		assertEquals(app.getString(R.string.hs_issue_created_raised), ShadowToast.getTextOfLatestToast());
		// The submitted ticket id must be recorded for later reply checks.
		assertTrue(TFGTicketUpdateStatus.getInstance().getListOfIDs().contains(id));
		assertEquals("FAQTicketSubmitted {id_article=undefined, id_ticket=" + id + ", source=Pause}", events.get(events.size() - 1));
		JSONObject ticket = SupportRoutes.ticket(id);
		assertEquals("Lost my rifle", ticket.getString("subject"));
		JSONArray fields = ticket.getJSONArray("custom_fields");
		// Flattens the custom fields into "id=value" lines so each assertion can match a field by
		// id together with the text form of its value, for example 78807787="player-7".
		StringBuilder values = new StringBuilder();
		for (int i = 0; i < fields.length(); i++) {
			values.append(fields.getJSONObject(i).opt("id")).append('=').append(fields.getJSONObject(i).opt("value")).append('\n');
		}
		assertTrue(values.toString(), values.toString().contains("35201608=" + app.getPackageName() + "\n"));
		assertTrue(values.toString(), values.toString().contains("78807787=\"player-7\"\n"));
		assertTrue(values.toString(), values.toString().contains("\"level\": 12"));
		assertFalse(values.toString(), values.toString().contains("35241027="));
	}

	@Test
	public void ticketFailureAndNonPayingUser() throws Exception {
		builder("no-such-repo").build();
		// An empty message makes the submission fail. The failure event's reason must begin with a
		// class name from the volley package.
		submitTicket(showHome("Pause"), "Empty", "");
		assertEquals(app.getString(R.string.hs_error_reporting_issue), ShadowToast.getTextOfLatestToast());
		assertTrue(events.get(events.size() - 1).startsWith("FAQTicketFailed {id_article=undefined, reason=com.android.volley."));

		// When billing reports false, the report entry must not be listed on home.
		builder("no-such-repo").withBilling(() -> false).build();
		assertFalse(helpItems(showHome("Pause")).contains("Report an issue"));
	}

	@Test
	public void replyToTicketReachesCallback() throws Exception {
		builder("no-such-repo").build();
		String id = submitTicket(showHome("Pause"), "Crash", "The game crashes on level 3");
		Thread.sleep(1100);
		SupportRoutes.reply(id, "We are looking into it");

		// A remote config update triggers the reply check, which passes the count 1 to the
		// callback and marks the ticket as having unseen comments.
		remoteConfig.setData("{\"TFGCustomerSupport\":{\"proxyUser\":\"sniper\"}}");
		Await.until(() -> replies.contains(1));
		assertTrue(TFGTicketUpdateStatus.getInstance().hasUnseenComments(id));
	}

	private String submitTicket(HSHelpActivity home, String subject, String message) throws Exception {
		// Opens the form from home, fills email, subject and message, then clicks Send.
		HSNewIssueActivity form = (HSNewIssueActivity) follow(click(home, "Report an issue"));
		((EditText) form.findViewById(R.id.email)).setText("player@mail.example");
		((EditText) form.findViewById(R.id.subjectField)).setText(subject);
		((EditText) form.findViewById(R.id.messageField)).setText(message);
		// The event count is taken first so the wait needs a new FAQTicket event, whether
		// submitted or failed.
		int before = events.size();
		click(form, "Send");
		Await.until(() -> events.size() > before && events.get(events.size() - 1).startsWith("FAQTicket"));
		String last = events.get(events.size() - 1);
		// Takes the digits after id_ticket=; a failure event carries no id, so null is returned.
		return last.contains("id_ticket=") ? last.replaceAll(".*id_ticket=(\\d+).*", "$1") : null;
	}

	private HSHelpActivity showHome(String screen) throws Exception {
		// A plain activity acts as the game screen that opens help.
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		SupportManager.getInstance().showHelp(game, screen);
		HSHelpActivity home = (HSHelpActivity) follow(game);
		// Waits for content: more than one item when the report entry is listed, and at least one
		// item when it is not.
		Await.until(() -> helpItems(home).size() > (helpItems(home).contains("Report an issue") ? 1 : 0));
		return home;
	}

	private Activity follow(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		// Only two activity types are expected, so any class other than the help activity is
		// treated as the new-issue form.
		Class<? extends Activity> type = HSHelpActivity.class.getName().equals(intent.getComponent().getClassName())
				? HSHelpActivity.class : HSNewIssueActivity.class;
		// setup runs the activity through create, start and resume, so its views exist before any
		// click.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	private static Activity click(Activity activity, String text) {
		View view = find(activity.findViewById(android.R.id.content), text);
		assertNotNull(text, view);
		view.performClick();
		return activity;
	}

	/**
	 * Depth-first search that returns the first TextView whose text equals text exactly, or null
	 * if none does.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Collects the text of every TextView in depth-first order, which is the order the tests
	 * compare lists in.
	 */
	private static List<String> helpItems(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.findViewById(android.R.id.content), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			collect(((ViewGroup) view).getChildAt(i), texts);
		}
	}

	private static void awaitText(Activity activity, String text) throws Exception {
		Await.until(() -> helpItems(activity).contains(text));
	}

	/**
	 * Decrypts with the library's cipher. Any exception yields "", so Await loops that check the
	 * content just keep polling.
	 */
	private static String decrypt(File file) {
		try (InputStream in = new CipherInputStream(new FileInputStream(file), Cipher.getCipher(javax.crypto.Cipher.DECRYPT_MODE))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}

}
