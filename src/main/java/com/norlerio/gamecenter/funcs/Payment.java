package com.norlerio.gamecenter.funcs;

import com.norlerio.utilities.Common;

import org.json.JSONException;
import org.json.JSONObject;

public class Payment {
	// The game's Google Play licence key (base64 X.509 RSA) for BillingActivity.
	public static String PublicKey;

	public static void OnInit(String _strJson)
	{
		try {
			PublicKey = new JSONObject(_strJson).getString("public_key");
		} catch (JSONException e) {
			Common.DebugTrace("Payment", "OnInit JSONException:", e.getMessage());
		}
	}
}
