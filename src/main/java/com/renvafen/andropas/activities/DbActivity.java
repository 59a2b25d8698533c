package com.renvafen.andropas.activities;

import com.renvafen.andropas.DatabaseHelper;
import com.j256.ormlite.android.apptools.OpenHelperManager;

/**
 * An Activity with the app's database: getHelper opens the shared DatabaseHelper on first use and
 * the screen releases it when it is destroyed.
 */
public class DbActivity<H extends DatabaseHelper> extends Activity {
	private H helper;

	@SuppressWarnings("unchecked")
	public H getHelper() {
		if (helper == null) {
			helper = (H) OpenHelperManager.getHelper(this, DatabaseHelper.class);
		}
		return helper;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (helper != null) {
			OpenHelperManager.releaseHelper();
			helper = null;
		}
	}
}
