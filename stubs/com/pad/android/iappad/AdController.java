// Stand-in for the ad service: it shows no ad, it only logs the request and the end.
package com.pad.android.iappad;

import android.app.Activity;
import android.util.Log;

public class AdController {
	public AdController(Activity activity, String appId) {
	}

	public void loadAd() {
		Log.i("AdController", "ad requested");
	}

	public void destroyAd() {
		Log.i("AdController", "ad destroyed");
	}
}
