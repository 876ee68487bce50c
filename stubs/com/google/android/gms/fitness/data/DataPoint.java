// Stand-in for Google Fit (com.google.android.gms.fitness), which no registry here serves:
// one reading of a data type over a time interval.
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

/**
 * In this stub, a point holds a value for one field only; Google Fit points hold a value for every
 * field of their data type.
 */
public final class DataPoint {
    private final DataType dataType;
    private final long startNanos;
    private final long endNanos;
    private final Field field;
    private final Value value;

    public DataPoint(DataType dataType, long startTime, long endTime, TimeUnit unit, Field field, Number value) {
        this.dataType = dataType;
        this.startNanos = unit.toNanos(startTime);
        this.endNanos = unit.toNanos(endTime);
        this.field = field;
        this.value = new Value(value);
    }

    public DataType getDataType() {
        return dataType;
    }

    public long getStartTime(TimeUnit unit) {
        return unit.convert(startNanos, TimeUnit.NANOSECONDS);
    }

    public long getEndTime(TimeUnit unit) {
        return unit.convert(endNanos, TimeUnit.NANOSECONDS);
    }

    public Value getValue(Field wanted) {
        if (wanted != field) throw new IllegalArgumentException(wanted.getName() + " is not set in " + dataType.getName());
        return value;
    }
}
