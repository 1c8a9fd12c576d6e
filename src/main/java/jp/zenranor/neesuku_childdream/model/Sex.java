/*
 * Two values, Male with raw value 0 and Female with 1, each carrying a description string equal to
 * its name; getRawValue and getDescription return them.
 */
package jp.zenranor.neesuku_childdream.model;

import kotlin.jvm.internal.Intrinsics;

public enum Sex {
    Male(0, "Male"),
    Female(1, "Female");

    private final int rawValue;
    private final String description;

    Sex(int rawValue, String description) {
        Intrinsics.checkParameterIsNotNull(description, "description");
        this.rawValue = rawValue;
        this.description = description;
    }

    public final String getDescription() {
        return description;
    }

    public final int getRawValue() {
        return rawValue;
    }
}
