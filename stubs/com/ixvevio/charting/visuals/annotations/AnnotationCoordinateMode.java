package com.ixvevio.charting.visuals.annotations;

/**
 * Stand-in for the charting library's annotation coordinate mode: RelativeX / RelativeY take that
 * coordinate as a fraction (0..1) of the chart instead of a data value.
 */
public enum AnnotationCoordinateMode {
    RelativeX,
    RelativeY
}
