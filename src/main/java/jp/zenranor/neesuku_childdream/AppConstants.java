package jp.zenranor.neesuku_childdream;

/** App-wide constants of the profile screens. */
public final class AppConstants {
    /** ADG location id of the profile banner. */
    public static final String ADG_LOCATION_ID = "ADG_LOCATION_ID";

    /** Placeholder for the user's name in texts from the server. */
    public static final String NAME_PLACEHOLDER = "%%name%%";

    private AppConstants() {
    }
}
