// Stand-in for the mobile ads SDK's load error (no registry here serves the SDK).
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}
