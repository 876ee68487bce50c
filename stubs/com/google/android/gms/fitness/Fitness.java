// Stand-in for Google Fit (com.google.android.gms.fitness), which no registry here serves:
// hands out the history client of this process.
package com.google.android.gms.fitness;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Fitness {
    private static final HistoryClient HISTORY = new HistoryClient();

    private Fitness() {
    }

    public static HistoryClient getHistoryClient(Context context, GoogleSignInAccount account) {
        return HISTORY;
    }
}
