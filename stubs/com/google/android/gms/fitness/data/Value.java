// Stand-in for Google Fit (com.google.android.gms.fitness), which no registry here serves:
// the value of one field of a data point.
package com.google.android.gms.fitness.data;

public final class Value {
    private final Number number;

    Value(Number number) {
        this.number = number;
    }

    public int asInt() {
        return number.intValue();
    }

    public float asFloat() {
        return number.floatValue();
    }
}
