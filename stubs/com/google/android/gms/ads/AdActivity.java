// Stand-in for the ads SDK's full-screen ad activity (not rebuilt): never started, as no ad is delivered.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
