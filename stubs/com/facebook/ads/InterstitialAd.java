// Stand-in for Facebook's com.facebook.ads.InterstitialAd, which no registry here serves:
// SplashActivity only declares a field of it.
package com.facebook.ads;

public class InterstitialAd {
}
