package com.ixvevio.charting.visuals.axes;

/**
 * Stand-in for the charting library's auto range mode of an axis: Always fits the visible range to
 * the data of the series on the axis, Never keeps the range the app sets.
 */
public enum AutoRange {
    Always,
    Never
}
