/*
 * Runs one in-app purchase as a short-lived activity. onCreate reads product_id and binds the Play
 * billing service. The connection asks the service for a buy intent and starts that flow.
 * onActivityResult verifies the returned data against Payment.PublicKey. done sends one JSON
 * status to the native layer and finishes, and onDestroy unbinds. Payment.OnInit must set the key
 * first, or verification throws and the purchase is reported as not verified.
 */
package com.norlerio.utilities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.norlerio.gamecenter.funcs.Payment;
import com.norlerio.gamecenter.inter.Cocos2dxNativeCenter;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import org.json.JSONObject;

public class BillingActivity extends Activity {
	private String product_id;

	private final ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			try {
				// The call uses API version 3, type inapp and an empty developer payload. Any
				// non-zero RESPONSE_CODE ends the purchase with that code in the message.
				Bundle buy = IInAppBillingService.Stub.asInterface(binder).getBuyIntent(3, getPackageName(), product_id, "inapp", "");
				int code = buy.getInt("RESPONSE_CODE");
				if (code != 0) {
					done(false, "RESPONSE_CODE " + code);
					return;
				}
				PendingIntent buyIntent = buy.getParcelable("BUY_INTENT");
				startIntentSenderForResult(buyIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
			} catch (Exception e) {
				done(false, e.toString());
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		product_id = getIntent().getStringExtra("product_id");
		if (!bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), connection, BIND_AUTO_CREATE))
			done(false, "billing unavailable");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A purchase counts only if the code is 0 and the signature verifies. A null intent or a
		// missing extra throws inside the try, so it is reported as not verified.
		boolean bought = data != null && data.getIntExtra("RESPONSE_CODE", -1) == 0;
		try {
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(Payment.PublicKey, Base64.DEFAULT))));
			sig.update(data.getStringExtra("INAPP_PURCHASE_DATA").getBytes());
			bought &= sig.verify(Base64.decode(data.getStringExtra("INAPP_DATA_SIGNATURE"), Base64.DEFAULT));
		} catch (Exception e) {
			bought = false;
		}
		done(bought, "purchase not verified");
	}

	private void done(boolean bought, String why) {
		Cocos2dxNativeCenter.PaymentReceived(bought ? "{\"status\":\"0\",\"product_id\":" + JSONObject.quote(product_id) + "}"
				: "{\"msg\": " + JSONObject.quote(why) + ", \"status\":\"1\"}");
		finish();
	}

	@Override
	protected void onDestroy() {
		unbindService(connection);
		super.onDestroy();
	}
}
