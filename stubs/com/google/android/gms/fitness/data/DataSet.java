// Stand-in for Google Fit (com.google.android.gms.fitness), which no registry here serves:
// the data points that one read answers or one insert adds.
package com.google.android.gms.fitness.data;

import java.util.List;

public final class DataSet {
    private final List<DataPoint> dataPoints;

    public DataSet(List<DataPoint> dataPoints) {
        this.dataPoints = List.copyOf(dataPoints);
    }

    public List<DataPoint> getDataPoints() {
        return dataPoints;
    }

    public boolean isEmpty() {
        return dataPoints.isEmpty();
    }
}
