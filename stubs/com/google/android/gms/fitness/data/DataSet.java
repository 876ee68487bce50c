// Stand-in for Google Fit (com.google.android.gms.fitness), which no registry here serves:
// the data points of one data type.
package com.google.android.gms.fitness.data;

import java.util.List;

public final class DataSet {
    private final DataType dataType;
    private final List<DataPoint> dataPoints;

    public DataSet(DataType dataType, List<DataPoint> dataPoints) {
        this.dataType = dataType;
        this.dataPoints = List.copyOf(dataPoints);
    }

    public List<DataPoint> getDataPoints() {
        return dataPoints;
    }

    public boolean isEmpty() {
        return dataPoints.isEmpty();
    }
}
