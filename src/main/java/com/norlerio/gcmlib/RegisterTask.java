package com.norlerio.gcmlib;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;
import com.norlerio.gamecenter.funcs.User;
import com.norlerio.utilities.Common;
import com.norlerio.utilities.LCHTTP;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterTask {
	// Sends the GCM id to the server off the main thread; a status "0" reply marks it registered there.
	public static void do_register(final Context context, String regId)
	{
		String _url = String.format(Common.BASIC_URL + "/api-%s/user.set_regid?muid=%s&token=%s&reg_id=%s", Common.APP_KEY, User.UserID, User.Token, regId);
		new LCHTTP("USER_SETREGID", (flag, result) -> {
			try {
				if (new JSONObject(result).getString("status").equals("0"))
					GCMRegistrar.setRegisteredOnServer(context, true);
			} catch (JSONException e) {
				Common.DebugTrace(flag, "JSONException", e.getMessage());
			}
			return result;
		}).execute(_url);
	}
}
