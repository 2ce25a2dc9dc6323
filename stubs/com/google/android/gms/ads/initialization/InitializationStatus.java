// Stand-in for Google Mobile Ads (not served here): the status handed to the initialization
// listener. It carries nothing; the app never reads it.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
