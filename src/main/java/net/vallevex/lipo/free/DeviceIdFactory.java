/*
 * Turns the device's ANDROID_ID into a name-based UUID and keeps it in a static field, so every
 * getDeviceId caller shares the value from the most recently constructed factory; before any
 * construction it returns null.
 */
package net.vallevex.lipo.free;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/**
 * Derives an id that stays the same for the device from its ANDROID_ID. The constructor computes it,
 * getDeviceId() hands it out; without a constructed factory or an ANDROID_ID it is null.
 */
final class DeviceIdFactory {
	private static UUID deviceId = null;

	DeviceIdFactory(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// nameUUIDFromBytes hashes the id's bytes, so the same ANDROID_ID always gives the same
		// UUID.
		deviceId = UUID.nameUUIDFromBytes(androidId.getBytes());
	}

	static UUID getDeviceId() {
		return deviceId;
	}
}
