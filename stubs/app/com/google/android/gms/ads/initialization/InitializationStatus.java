// Stand-in for the mobile ads SDK's initialization status (no registry here serves the SDK).
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
