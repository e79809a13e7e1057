// Stand-in for the mobile ads SDK's error (no registry here serves the SDK).
package com.google.android.gms.ads;

public class AdError {
}
