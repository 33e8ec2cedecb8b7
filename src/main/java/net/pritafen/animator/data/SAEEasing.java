/*
 * Maps a progress fraction t through a named easing curve and gives each curve a byte id for the
 * binary formats, with lookups by id and by loosely written name. Unknown ids and names that
 * cannot be parsed both fall back to LINEAR.
 */
package net.pritafen.animator.data;

public enum SAEEasing {
    LINEAR(0), CONSTANT(1),
    IN_SINE(6), OUT_SINE(7), INOUT_SINE(8),
    IN_CUBIC(9), OUT_CUBIC(10), INOUT_CUBIC(11),
    IN_QUAD(12), OUT_QUAD(13), INOUT_QUAD(14),
    IN_QUART(15), OUT_QUART(16), INOUT_QUART(17),
    IN_QUINT(18), OUT_QUINT(19), INOUT_QUINT(20),
    IN_EXPO(21), OUT_EXPO(22), INOUT_EXPO(23),
    IN_CIRC(24), OUT_CIRC(25), INOUT_CIRC(26),
    IN_BACK(27), OUT_BACK(28), INOUT_BACK(29),
    IN_ELASTIC(30), OUT_ELASTIC(31), INOUT_ELASTIC(32),
    IN_BOUNCE(33), OUT_BOUNCE(34), INOUT_BOUNCE(35),
    CATMULLROM(36), STEP(37), BEZIER(38);

    /**
     * Ids 2 to 5 are unused, so fromId maps them to LINEAR, as it does any other unknown id.
     */
    public final byte id;

    SAEEasing(int id) { this.id = (byte) id; }

    /**
     * The endpoints are pinned first: t at or below 0 returns 0 and t at or above 1 returns 1 for
     * every curve, so CONSTANT holds 0 only strictly inside the range, and LINEAR reaches the
     * default branch and returns t.
     */
    public float apply(float t, float[] args) {
        if(t <= 0) return 0;
        if(t >= 1) return 1;
        switch (this) {
            case CONSTANT: return 0;
            case IN_SINE: return (float) (1 - Math.cos((t * Math.PI) / 2));
            case OUT_SINE: return (float) Math.sin((t * Math.PI) / 2);
            case INOUT_SINE: return (float) (-(Math.cos(Math.PI * t) - 1) / 2);
            case IN_CUBIC: return t * t * t;
            case OUT_CUBIC: return (float) (1 - Math.pow(1 - t, 3));
            case INOUT_CUBIC: return t < 0.5f ? 4 * t * t * t : 1 - (float) Math.pow(-2 * t + 2, 3) / 2;
            case IN_QUAD: return t * t;
            case OUT_QUAD: return 1 - (1 - t) * (1 - t);
            case INOUT_QUAD: return t < 0.5f ? 2 * t * t : 1 - (float) Math.pow(-2 * t + 2, 2) / 2;
            case IN_QUART: return t * t * t * t;
            case OUT_QUART: return (float) (1 - Math.pow(1 - t, 4));
            case INOUT_QUART: return t < 0.5f ? 8 * t * t * t * t : 1 - (float) Math.pow(-2 * t + 2, 4) / 2;
            case IN_QUINT: return t * t * t * t * t;
            case OUT_QUINT: return (float) (1 - Math.pow(1 - t, 5));
            case INOUT_QUINT: return t < 0.5f ? 16 * t * t * t * t * t : 1 - (float) Math.pow(-2 * t + 2, 5) / 2;
            case IN_EXPO: return (float) Math.pow(2, 10 * t - 10);
            case OUT_EXPO: return 1 - (float) Math.pow(2, -10 * t);
            case INOUT_EXPO: return t < 0.5f ? (float) Math.pow(2, 20 * t - 10) / 2 : (2 - (float) Math.pow(2, -20 * t + 10)) / 2;
            case IN_CIRC: return (float) (1 - Math.sqrt(1 - Math.pow(t, 2)));
            case OUT_CIRC: return (float) Math.sqrt(1 - Math.pow(t - 1, 2));
            case INOUT_CIRC: return t < 0.5f ? (float) ((1 - Math.sqrt(1 - Math.pow(2 * t, 2))) / 2) : (float) ((Math.sqrt(1 - Math.pow(-2 * t + 2, 2)) + 1) / 2);
            // Back curves leave the 0..1 range; IN_BACK at t 0.5 gives 0.3377 - 0.4254 = -0.0877.
            case IN_BACK: return (1.70158f + 1) * t * t * t - 1.70158f * t * t;
            case OUT_BACK: return (float) (1 + (1.70158f + 1) * Math.pow(t - 1, 3) + 1.70158f * Math.pow(t - 1, 2));
            case INOUT_BACK: return (float) (t < 0.5f ? (Math.pow(2 * t, 2) * ((2.5949094f + 1) * 2 * t - 2.5949094f)) / 2 : (Math.pow(2 * t - 2, 2) * ((2.5949094f + 1) * (t * 2 - 2) + 2.5949094f) + 2) / 2);
            case IN_ELASTIC: return (float) -(Math.pow(2, 10 * t - 10) * Math.sin((t * 10 - 10.75f) * ((2 * Math.PI) / 3)));
            case OUT_ELASTIC: return (float) (Math.pow(2, -10 * t) * Math.sin((t * 10 - 0.75f) * ((2 * Math.PI) / 3)) + 1);
            case INOUT_ELASTIC: return (float) (t < 0.5f ? -(Math.pow(2, 20 * t - 10) * Math.sin((20 * t - 11.125f) * ((2 * Math.PI) / 4.5))) / 2 : (Math.pow(2, -20 * t + 10) * Math.sin((20 * t - 11.125f) * ((2 * Math.PI) / 4.5))) / 2 + 1);
            // Bounce-in is the bounce-out curve mirrored, 1 - OUT_BOUNCE(1 - t).
            case IN_BOUNCE: return 1 - OUT_BOUNCE.apply(1 - t, args);
            // Four parabolic arcs split at 1/2.75, 2/2.75 and 2.5/2.75; the compound assignment
            // shifts t before it is squared, so t 0.5 becomes -0.0455 and yields 7.5625 * 0.00207
            // + 0.75 = 0.7656.
            case OUT_BOUNCE: if (t < 1 / 2.75f) { return 7.5625f * t * t; } else if (t < 2 / 2.75f) { return 7.5625f * (t -= 1.5f / 2.75f) * t + 0.75f; } else if (t < 2.5 / 2.75f) { return 7.5625f * (t -= 2.25f / 2.75f) * t + 0.9375f; } else { return 7.5625f * (t -= 2.625f / 2.75f) * t + 0.984375f; }
            case INOUT_BOUNCE: return t < 0.5f ? (1 - OUT_BOUNCE.apply(1 - 2 * t, args)) / 2 : (1 + OUT_BOUNCE.apply(2 * t - 1, args)) / 2;
            case CATMULLROM:
                // Needs two args as the outer points p0 and p3 around the fixed inner points 0 and
                // 1; with args {0, 1} and t 0.5 it yields 0.5 * (0.5 + 0.75 - 0.25) = 0.5, and
                // with fewer args it returns t.
                if (args == null || args.length < 2) return t;
                float p0 = args[0], p1 = 0, p2 = 1, p3 = args[1];
                return 0.5f * ((2 * p1) + (p2 - p0) * t + (2 * p0 - 5 * p1 + 4 * p2 - p3) * t * t + (3 * p1 - p0 - 3 * p2 + p3) * t * t * t);
            case BEZIER:
                // Uses only the y values of the two control points, args[1] and args[3], and
                // treats t as the curve parameter; with 0 and 1 at t 0.5 it yields 0.375 + 0.125 =
                // 0.5.
                if (args == null || args.length < 4) return t;
                float p1y = args[1], p2y = args[3];
                float u = 1 - t;
                return 3 * u * u * t * p1y + 3 * u * t * t * p2y + t * t * t;
            case STEP:
                // The step count defaults to 2; with 2 steps, t 0.7 gives floor(1.4) / 2 = 0.5.
                int steps = (args != null && args.length > 0) ? (int)args[0] : 2;
                return (float) Math.floor(t * steps) / steps;
            default: return t;
        }
    }
    /**
     * A linear scan over values(); an id that matches no constant gives LINEAR.
     */
    public static SAEEasing fromId(byte id) { for (SAEEasing e : values()) if (e.id == id) return e; return LINEAR; }
    /**
     * Uppercases, strips EASE and inserts the underscore after the direction prefix, so
     * easeInOutSine becomes INOUT_SINE; INOUT is tested before IN because INOUT also starts with
     * IN. Any failure, such as a null string or a name that valueOf rejects, returns LINEAR.
     */
    public static SAEEasing fromString(String str) { try { String normalized = str.toUpperCase().replace("EASE", ""); if(normalized.startsWith("INOUT")) normalized = "INOUT_" + normalized.substring(5); else if (normalized.startsWith("IN")) normalized = "IN_" + normalized.substring(2); else if (normalized.startsWith("OUT")) normalized = "OUT_" + normalized.substring(3); return valueOf(normalized); } catch (Exception e) { return LINEAR; } }
}
