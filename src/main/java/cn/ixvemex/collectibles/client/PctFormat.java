package cn.ixvemex.collectibles.client;

/** Client-side percent formatting and parsing. */
public final class PctFormat {
    private PctFormat() {
    }

    /** A chance in [0,1] as a percent string with at most one decimal. */
    public static String pct(double chance) {
        double v = Math.max(0d, Math.min(100d, chance * 100d));
        // Rounds to tenths, e.g. 0.1234 gives "12.3". Whole values keep ".0", so 0.5 gives "50.0".
        return String.valueOf(Math.round(v * 10d) / 10d);
    }

    /** Parse a percent typed by a player, clamped to [0,100]. Unparseable -> 0. */
    public static double parse(String s) {
        try {
            return Math.max(0d, Math.min(100d, Double.parseDouble(s.trim()))) ;
        } catch (NumberFormatException e) {
            return 0d;
        }
    }
}
