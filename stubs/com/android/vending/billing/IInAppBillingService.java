// Stand-in for Play in-app billing (v3): getBuyIntent answers RESPONSE_CODE 3 (billing
// unavailable), so nothing is paid; only a test replaces the store.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

public interface IInAppBillingService {
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	class Stub {
		public static IInAppBillingService store = (apiVersion, packageName, sku, type, developerPayload) -> {
			Bundle reply = new Bundle();
			reply.putInt("RESPONSE_CODE", 3);
			return reply;
		};

		public static IInAppBillingService asInterface(IBinder binder) {
			return store;
		}
	}
}
