// Stand-in for Google Fit (com.google.android.gms.fitness), which no registry here serves:
// an in-memory history of data points, for the process, that insertData adds to.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.fitness.request.DataReadRequest;
import com.google.android.gms.fitness.result.DataReadResponse;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * In this stub, history is a list in memory for the process, and no call checks the account or
 * granted scopes; Google Fit keeps history outside the app and fails calls that lack permission.
 */
public final class HistoryClient {
    private final List<DataPoint> history = new ArrayList<>();

    HistoryClient() {
    }

    public synchronized Task<Void> insertData(DataSet dataSet) {
        history.addAll(dataSet.getDataPoints());
        return Tasks.forResult(null);
    }

    /** The sum of each field over today's points since local midnight: one point, or none. */
    public synchronized Task<DataSet> readDailyTotal(DataType type) {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        long now = System.currentTimeMillis();
        List<DataPoint> today = pointsOf(type, midnight.getTimeInMillis(), now);
        List<DataPoint> total = new ArrayList<>();
        if (!today.isEmpty()) {
            Field field = type.getFields().get(0);
            double sum = 0;
            for (DataPoint point : today) sum += point.getValue(field).asFloat();
            Number value = field.getFormat() == Field.FORMAT_INT32 ? (Number) (int) sum : (Number) (float) sum;
            total.add(new DataPoint(type, midnight.getTimeInMillis(), now, TimeUnit.MILLISECONDS, field, value));
        }
        return Tasks.forResult(new DataSet(total));
    }

    /** For each type read, the points that start within the request's time range. */
    public synchronized Task<DataReadResponse> readData(DataReadRequest request) {
        List<DataSet> dataSets = new ArrayList<>();
        for (DataType type : request.getDataTypes()) {
            dataSets.add(new DataSet(pointsOf(type,
                    request.getStartTime(TimeUnit.MILLISECONDS), request.getEndTime(TimeUnit.MILLISECONDS))));
        }
        return Tasks.forResult(new DataReadResponse(dataSets));
    }

    private List<DataPoint> pointsOf(DataType type, long startMillis, long endMillis) {
        List<DataPoint> points = new ArrayList<>();
        for (DataPoint point : history) {
            long start = point.getStartTime(TimeUnit.MILLISECONDS);
            if (point.getDataType() == type && start >= startMillis && start < endMillis) points.add(point);
        }
        return points;
    }
}
