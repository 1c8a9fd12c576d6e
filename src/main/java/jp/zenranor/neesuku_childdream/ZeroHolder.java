package jp.zenranor.neesuku_childdream;

/** The initial user sex given to a new user (Sex.Male's raw value). */
public final class ZeroHolder {
    public static final int zero = 0;

    private ZeroHolder() {
    }
}
