// Stand-in for Google Fit (com.google.android.gms.fitness), which no registry here serves:
// a kind of fitness data, its fields and the OAuth scope that reads it.
package com.google.android.gms.fitness.data;

import java.util.List;

/**
 * This stub defines only three types, each with one field, while Google Fit defines many more.
 */
public final class DataType {
    private static final String ACTIVITY_READ = "https://www.googleapis.com/auth/fitness.activity.read";
    private static final String SLEEP_READ = "https://www.googleapis.com/auth/fitness.sleep.read";

    public static final DataType TYPE_STEP_COUNT_DELTA =
            new DataType("com.google.step_count.delta", ACTIVITY_READ, Field.FIELD_STEPS);
    public static final DataType TYPE_CALORIES_EXPENDED =
            new DataType("com.google.calories.expended", ACTIVITY_READ, Field.FIELD_CALORIES);
    public static final DataType TYPE_SLEEP_SEGMENT =
            new DataType("com.google.sleep.segment", SLEEP_READ, Field.FIELD_SLEEP_SEGMENT_TYPE);

    private final String name;
    private final String readScope;
    private final List<Field> fields;

    private DataType(String name, String readScope, Field... fields) {
        this.name = name;
        this.readScope = readScope;
        this.fields = List.of(fields);
    }

    public String getName() {
        return name;
    }

    public List<Field> getFields() {
        return fields;
    }

    public String getReadScope() {
        return readScope;
    }
}
