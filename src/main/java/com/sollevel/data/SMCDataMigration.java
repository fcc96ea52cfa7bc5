package com.sollevel.data;

import android.content.Context;

import com.sollevel.conn.ConnectionManagerSM;
import com.sollevel.jsonlog.connection.Log;

//This class take care of migrating data related or maintained by SDK
public class SMCDataMigration {
	private static final String TAG = "SMCDataMigration";
	private static SMCDataMigration mInstance;

	private final Context mContext;

	// values stored as the SDK base version
	private final int BASE_VERSION_NOT_EXISTS = 0;
	private final int SDK_CURRENT_VERISON = 1;

	private SMCDataMigration(Context context) {
		mContext = context;
	}

	public static synchronized SMCDataMigration getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new SMCDataMigration(context);
		}
		return mInstance;
	}

	// Nothing to migrate at init.
	public void init() {

	}

	public void handleUpgrade() {
		try {

			int baseVersion = ApplicationPrefs.getInstance(mContext).getSDKBaseVersion();

			Log.i(TAG, "Enter SDK handleUpgrade ");

			// Only a stored activation state of exactly 2 counts as activated here.
			boolean activated = (ApplicationPrefs.getInstance(mContext).getAppActivatedState() == 2);

			/*
			 * An activated app without a stored SDK base version redoes the DS registration.
			 */
			if ((baseVersion == BASE_VERSION_NOT_EXISTS) && activated) {
				Log.i(TAG, "register DS");
				// The flag is cleared first so the stored state reads unregistered while
				// registerDS runs.
				DsPref.getInstance(mContext).setDsRegistered(false);
				ConnectionManagerSM.getInstance(mContext).registerDS();
			}

			// Set SDK version
			ApplicationPrefs.getInstance(mContext).setSDKBaseVersion(SDK_CURRENT_VERISON);

			Log.i(TAG, "Exit SDK handleUpgrade ");
		} catch (Exception e) {
			// Every exception is logged and swallowed, so an upgrade problem never reaches the
			// caller.
			Log.e(TAG, e.getMessage());
		}
	}
}
