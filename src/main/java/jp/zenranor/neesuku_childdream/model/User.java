/*
 * Holds the user's name and sex in static fields shared across the app, and turns the stored sex
 * into a raw int through the Companion, with a static shortcut that delegates to it.
 */
package jp.zenranor.neesuku_childdream.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * ユーザーのデータ保持
 */
public final class User {
    public static String name;
    public static Sex sex;
    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * 性別のRawValueを取得（Female以外はMale）
         */
        public final int sexRawValue() {
            // A null sex or any value other than Female gives Male's raw value.
            return Intrinsics.areEqual(User.sex, Sex.Female) ? Sex.Female.getRawValue() : Sex.Male.getRawValue();
        }
    }

    public static final int sexRawValue() {
        return User.Companion.sexRawValue();
    }
}
