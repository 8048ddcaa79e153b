// Stand-in for Google's ads SDK (com.google.android.gms.ads), which no registry here serves:
// an ad network with no ad to serve. Initialising it does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
