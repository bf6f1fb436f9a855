/*
 * Drives the native-center entry points under Robolectric against a local stub server and checks
 * the JSON each entry point sends back. NativeLayer shadows the receivers so that replies land in
 * a shared map. until pumps the main looper while polling, and await takes a receiver's reply out
 * of that map. Each test starts with a cleared map, a fresh server, a connected network and a
 * set-up game activity. It then calls Init with the key demo, so API paths begin with /api-demo/.
 */
package com.norlerio;

import static com.norlerio.gamecenter.inter.Cocos2dxNativeCenter.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.*;
import android.os.*;
import android.util.Base64;
import android.view.*;
import android.webkit.WebView;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gcm.GCMRegistrar;
import com.norlerio.gamecenter.funcs.User;
import com.norlerio.gamecenter.inter.Cocos2dxNativeCenter;
import com.norlerio.stubs.GameCenterServer;
import com.norlerio.utilities.BillingActivity;
import com.norlerio.utilities.WebActivity;

import java.security.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class GameCenterTest {
	/** The native game layer: its receivers print and keep each reply. */
	@Implements(Cocos2dxNativeCenter.class)
	public static class NativeLayer {
		/**
		 * Keeps only the latest reply per receiver, so a second reply that arrives before await
		 * overwrites the first.
		 */
		private static void receive(String receiver, String result) {
			System.out.println(receiver + " <- " + result);
			replies.put(receiver, result);
		}

		@Implementation protected static void UserActiveReceived(String r) { receive("UserActiveReceived", r); }
		@Implementation protected static void UserSetUserNameReceived(String r) { receive("UserSetUserNameReceived", r); }
		@Implementation protected static void UploadScoreReceived(String r) { receive("UploadScoreReceived", r); }
		@Implementation protected static void RankGetListReceived(String r) { receive("RankGetListReceived", r); }
		@Implementation protected static void AdLoadReceived(String r) { receive("AdLoadReceived", r); }
		@Implementation protected static void PaymentReceived(String r) { receive("PaymentReceived", r); }
	}

	/**
	 * Cleared before each test. await removes what it returns, so a later await waits for a new
	 * reply.
	 */
	static final Map<String, String> replies = new ConcurrentHashMap<>();
	/**
	 * The reply the tests expect for a missing image, no active network, or a request that never
	 * succeeds.
	 */
	static final String EMPTY = "{\"msg\": \"empty response\", \"status\":\"1\"}";
	GameCenterServer server;
	String api;
	Cocos2dxActivity game;

	@Before
	public void startGame() throws Exception {
		replies.clear();
		server = new GameCenterServer();
		api = server.url() + "/api-demo/";
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED));
		game = Robolectric.buildActivity(Cocos2dxActivity.class).setup().get();
		Init("demo", server.url());
	}

	@After
	public void stopServer() {
		server.stop();
	}

	static void network(NetworkInfo info) {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
	}

	/**
	 * Polls at most 500 times, idling the main looper and sleeping 20 ms each round, which is
	 * about 10 seconds. It then fails if the condition still does not hold.
	 */
	static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(condition.getAsBoolean());
	}

	static String await(String receiver) throws InterruptedException {
		until(() -> replies.containsKey(receiver));
		return replies.remove(receiver);
	}

	<T extends Activity> T launch(Class<T> activityClass) {
		// Builds the activity that the game last started from that same intent, so its onCreate
		// sees the extras set by the call under test.
		return Robolectric.buildActivity(activityClass, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	@Test
	public void userActiveFillsUserThenSendsPushIdToServer() throws Exception {
		UrlGet("USER_ACTIVE", api + "user.active");
		JSONObject user = new JSONObject(await("UserActiveReceived"));
		assertEquals(user.getString("muid"), User.UserID);
		assertEquals(user.getString("username"), User.UserName);
		assertEquals(user.getString("token"), User.Token);
		// The registration id is read after the first call. The second call is then expected to
		// send it in user.set_regid as the server's third request, at index 2.
		String regId = GCMRegistrar.getRegistrationId(game);

		UrlGet("USER_ACTIVE", api + "user.active");
		await("UserActiveReceived");
		until(() -> GCMRegistrar.isRegisteredOnServer(game));
		assertEquals("/api-demo/user.set_regid?muid=" + User.UserID + "&token=" + User.Token + "&reg_id=" + regId, server.requests.get(2));
	}

	@Test
	public void eachFlagRepliesToItsOwnReceiver() throws Exception {
		// Flag and receiver pairs at even and odd indexes. The stub server echoes the flag query
		// back with status 0.
		String[] flags = {"USER_SETUSERNAME", "UserSetUserNameReceived", "USER_LOG", "UploadScoreReceived", "RANK_GETLIST", "RankGetListReceived"};
		for (int i = 0; i < 6; i += 2) {
			UrlGet(flags[i], api + "x?flag=" + flags[i]);
			assertEquals("{\"flag\":\"" + flags[i] + "\",\"status\":\"0\"}", await(flags[i + 1]));
		}
		// With no active network, each flag is expected to get EMPTY without await and without
		// reaching the server, so the count stays at the first loop's 3.
		network(null);
		for (int i = 0; i < 6; i += 2) {
			UrlGet(flags[i], api + "x");
			assertEquals(EMPTY, replies.get(flags[i + 1]));
		}
		assertEquals(3, server.requests.size());
	}

	@Test
	public void failedRequestIsTriedThreeTimesAndNoneWithoutInit() throws Exception {
		// The stub answers /missing with 404, and the test expects three attempts before the
		// single EMPTY reply.
		UrlGet("USER_ACTIVE", server.url() + "/missing");
		assertEquals(EMPTY, await("UserActiveReceived"));
		assertEquals(3, server.requests.size());
		// After Init with a null key and URL, a request is expected to send nothing and get no
		// reply. The sleep and idle give any stray work time to show up.
		Init(null, null);
		UrlGet("USER_ACTIVE", api + "user.active");
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, server.requests.size());
		assertTrue(replies.isEmpty());
	}

	@Test
	public void adLoadsShowsOpensItsLinkAndRefreshes() throws Exception {
		AdLoad(server.url() + "/ad.png", "http://127.0.0.1/game");
		assertEquals("{\"status\":\"0\"}", await("AdLoadReceived"));
		AdShow();
		ViewGroup content = game.findViewById(android.R.id.content);
		// Show adds the banner as the last child of the content view.
		View banner = content.getChildAt(content.getChildCount() - 1);
		banner.performClick();
		Intent browser = shadowOf(game).getNextStartedActivity();
		assertEquals("com.android.browser.BrowserActivity", browser.getComponent().getClassName());
		assertEquals("http://127.0.0.1/game", browser.getDataString());
		// With activity checks on, a resolve entry is added for the view intent. The second click
		// is then expected to start an intent with no explicit component.
		shadowOf(game.getApplication()).checkActivities(true);
		shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(browser.getAction(), browser.getData()), new ResolveInfo());
		banner.performClick();
		assertNull(shadowOf(game).getNextStartedActivity().getComponent());
		// Refresh fetches the same image again as the server's second request. After the server
		// stops, the same refresh must report EMPTY.
		AdRefresh();
		assertEquals("{\"status\":\"0\"}", await("AdLoadReceived"));
		assertEquals(2, server.requests.size());
		server.stop();
		AdRefresh();
		assertEquals(EMPTY, await("AdLoadReceived"));
	}

	@Test
	public void purchaseIsPaidOnlyWithTheSignatureOfThePaymentKey() throws Exception {
		// A fresh RSA pair: the public half becomes the payment key, and buy signs with the
		// private half.
		KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
		PaymentInit("{\"public_key\":\"" + Base64.encodeToString(keys.getPublic().getEncoded(), Base64.DEFAULT) + "\"}");
		// The default stub store answers RESPONSE_CODE 3, so this buy fails before any purchase
		// flow starts.
		assertEquals("{\"msg\": \"RESPONSE_CODE 3\", \"status\":\"1\"}", buy(keys, "gems"));
		IInAppBillingService unpaid = IInAppBillingService.Stub.store;
		// This store's bundle has no RESPONSE_CODE, which Bundle.getInt reads as 0, so the flow
		// goes on. finally puts the default store back.
		IInAppBillingService.Stub.store = (version, pkg, sku, type, payload) -> {
			Bundle reply = new Bundle();
			reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(game, 0, new Intent(sku), PendingIntent.FLAG_IMMUTABLE));
			return reply;
		};
		try {
			assertEquals("{\"status\":\"0\",\"product_id\":\"gems\"}", buy(keys, "gems"));
			// Signing coins while the purchase data says gems makes verification fail.
			assertEquals("{\"msg\": \"purchase not verified\", \"status\":\"1\"}", buy(keys, "coins"));
		} finally {
			IInAppBillingService.Stub.store = unpaid;
		}
	}

	// Buys "gems"; a bought purchase comes back with the product's data signed by the keys.
	String buy(KeyPair keys, String signedProduct) throws Exception {
		PaymentInAPP("gems");
		BillingActivity billing = launch(BillingActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		// If the service already replied with an error, there is no flow to answer. Otherwise the
		// test passes resultCode -1 and data gems to onActivityResult, with the request code that
		// BillingActivity used.
		if (!replies.containsKey("PaymentReceived")) {
			Signature signature = Signature.getInstance("SHA1withRSA");
			signature.initSign(keys.getPrivate());
			signature.update(signedProduct.getBytes());
			Intent result = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", "gems")
					.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signature.sign(), Base64.DEFAULT));
			shadowOf(billing).callOnActivityResult(shadowOf(billing).getLastIntentSenderRequest().requestCode, -1, result);
		}
		// Both paths must reach done, which finishes the activity.
		assertTrue(billing.isFinishing());
		return await("PaymentReceived");
	}

	@Test
	public void deviceIdStaysTheSameUuidAndLanguageIsLowerCase() {
		// The id must be a UUID in canonical form and stay the same on a second call.
		String id = GetDeviceId();
		assertEquals(id, UUID.fromString(id).toString());
		assertEquals(id, GetDeviceId());
		Locale.setDefault(Locale.CANADA_FRENCH);
		assertEquals("fr_ca", GetDeviceLanguage());
	}

	@Test
	public void moreGamesAndStorePagesOpen() {
		// Sets the locale so that the more-games URL carries lang=en_US.
		Locale.setDefault(Locale.US);
		AppsMoreGame();
		WebView page = (WebView) shadowOf(launch(WebActivity.class)).getContentView();
		assertEquals(api + "shared.get_list?lang=en_US&device=android", shadowOf(page).getLastLoadedUrl());
		AppsGetDetail("com.example.game");
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.example.game", store.getDataString());
	}
}
