// Stand-in for Google Fit (com.google.android.gms.fitness), which no registry here serves:
// the data sets that answer a read request.
package com.google.android.gms.fitness.result;

import com.google.android.gms.fitness.data.DataSet;

import java.util.List;

public final class DataReadResponse {
    private final List<DataSet> dataSets;

    public DataReadResponse(List<DataSet> dataSets) {
        this.dataSets = List.copyOf(dataSets);
    }

    public List<DataSet> getDataSets() {
        return dataSets;
    }
}
