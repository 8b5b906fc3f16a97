package id.welbebex.superbros.adventure.values;

/**
 * Constant variable in Audio Section
 */
public class Audio {

    /**
     * All three volume levels lie between 0 and 1, ordered high to low.
     */
    public static final float VOLUME_HIGH = 0.9f;
    public static final float VOLUME_MEDIUM = 0.5f;
    public static final float VOLUME_LOW = 0.1f;
}
