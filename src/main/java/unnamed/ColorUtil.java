package unnamed;

public final class ColorUtil {
    private ColorUtil() {
    }

    /** The colour with its alpha replaced (0 transparent .. 255 opaque). */
    public static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }
}
