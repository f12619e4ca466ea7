// Stand-in for the ads SDK (not served by any registry here): the state passed once set up.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
