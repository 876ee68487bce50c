// Stand-in for Google Fit (com.google.android.gms.fitness), which no registry here serves:
// the kinds of segment that a sleep data point's segment type names.
package com.google.android.gms.fitness.data;

public final class SleepStages {
    public static final int AWAKE = 1;

    private SleepStages() {
    }
}
