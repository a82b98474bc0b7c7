// Stand-in for the ads SDK's mediation adapter (not rebuilt): only its class names the extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
