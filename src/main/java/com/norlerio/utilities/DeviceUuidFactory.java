/*
 * Gives a stable device UUID, cached in private preferences so later calls return the stored
 * value.
 */
package com.norlerio.utilities;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

public class DeviceUuidFactory {
	private final Context context;

	public DeviceUuidFactory(Context context) {
		this.context = context;
	}

	// Once per install, from ANDROID_ID where there is one, else at random.
	public String getDeviceUuid() {
		SharedPreferences prefs = context.getSharedPreferences("device_id", Context.MODE_PRIVATE);
		String id = prefs.getString("device_id", null);
		if (id == null) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// nameUUIDFromBytes builds a version 3 UUID from the ANDROID_ID. The same ANDROID_ID
			// therefore gives the same UUID even after the preferences are cleared.
			id = (androidId == null ? UUID.randomUUID() : UUID.nameUUIDFromBytes(androidId.getBytes())).toString();
			prefs.edit().putString("device_id", id).apply();
		}
		return id;
	}
}
