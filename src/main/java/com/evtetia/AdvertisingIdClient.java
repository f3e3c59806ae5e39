package com.evtetia;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Reads the advertising id from Google's advertising id service without Play Services' client
 * library: bind with an AdvertisingConnection, then ask an AdvertisingInterface over its binder.
 */
public class AdvertisingIdClient {

	/** The advertising id, or ANDROID_ID when it can't be had (never null); blocks, so not on the main thread. */
	public static String getAdvertisingId(Context context) {
		return util.google_ad_id(context);
	}

	public static final class AdInfo {
		private final String advertisingId;
		private final boolean limitAdTrackingEnabled;

		public AdInfo(String advertisingId, boolean limitAdTrackingEnabled) {
			this.advertisingId = advertisingId;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId() {
			return advertisingId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTrackingEnabled;
		}
	}

	/** Hands on the service's binder once it connects; getBinder() must not run on the main thread. */
	public static final class AdvertisingConnection implements ServiceConnection {
		private final LinkedBlockingQueue<IBinder> queue = new LinkedBlockingQueue<>(1);

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			queue.offer(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		public IBinder getBinder() throws InterruptedException, TimeoutException {
			IBinder binder = queue.poll(10, TimeUnit.SECONDS);
			if (binder == null) throw new TimeoutException("advertising id service did not connect");
			return binder;
		}
	}

	/** The calls of the service's binder interface. */
	public static final class AdvertisingInterface implements IInterface {
		private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
		private final IBinder binder;

		public AdvertisingInterface(IBinder binder) {
			this.binder = binder;
		}

		@Override
		public IBinder asBinder() {
			return binder;
		}

		public String getId() throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				binder.transact(1, data, reply, 0);
				reply.readException();
				return reply.readString();
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		public boolean isLimitAdTrackingEnabled(boolean paramBoolean) throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(DESCRIPTOR);
				data.writeInt(paramBoolean ? 1 : 0);
				binder.transact(2, data, reply, 0);
				reply.readException();
				return reply.readInt() != 0;
			} finally {
				reply.recycle();
				data.recycle();
			}
		}
	}
}
