// Stand-in for Google's ads SDK (com.google.android.gms.ads): callbacks that do nothing unless
// overridden. The stand-in never calls them, as no ad ever loads.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
