/*
 * Immutable value holding visible and real width and height plus two float ratios, with equality,
 * hashing and text form all built from those six fields.
 */
package app.bridge;

public final class WindowSafetyMetrics {
    public final int visibleWidth;
    public final int visibleHeight;
    public final int realWidth;
    public final int realHeight;
    public final float widthRatio;
    public final float heightRatio;

    public WindowSafetyMetrics(int visibleWidth, int visibleHeight, int realWidth, int realHeight, float widthRatio, float heightRatio) {
        this.visibleWidth = visibleWidth;
        this.visibleHeight = visibleHeight;
        this.realWidth = realWidth;
        this.realHeight = realHeight;
        this.widthRatio = widthRatio;
        this.heightRatio = heightRatio;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WindowSafetyMetrics)) {
            return false;
        }
        WindowSafetyMetrics windowSafetyMetrics = (WindowSafetyMetrics) obj;
        if (this.visibleWidth != windowSafetyMetrics.visibleWidth) {
            return false;
        }
        if (this.visibleHeight != windowSafetyMetrics.visibleHeight) {
            return false;
        }
        if (this.realWidth != windowSafetyMetrics.realWidth) {
            return false;
        }
        if (this.realHeight != windowSafetyMetrics.realHeight) {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f, which ==
        // would not do. This keeps equals consistent with Float.hashCode.
        if (Float.compare(this.widthRatio, windowSafetyMetrics.widthRatio) != 0) {
            return false;
        }
        return Float.compare(this.heightRatio, windowSafetyMetrics.heightRatio) == 0;
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order, multiplying by 31 before each addition. For
        // example, visibleWidth 1 with every other field zero gives 31^5 = 28629151.
        return Float.hashCode(this.heightRatio) + ((Float.hashCode(this.widthRatio) + ((Integer.hashCode(this.realHeight) + ((Integer.hashCode(this.realWidth) + ((Integer.hashCode(this.visibleHeight) + (Integer.hashCode(this.visibleWidth) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "WindowSafetyMetrics(visibleWidth=" + this.visibleWidth + ", visibleHeight=" + this.visibleHeight + ", realWidth=" + this.realWidth + ", realHeight=" + this.realHeight + ", widthRatio=" + this.widthRatio + ", heightRatio=" + this.heightRatio + ")";
    }
}
