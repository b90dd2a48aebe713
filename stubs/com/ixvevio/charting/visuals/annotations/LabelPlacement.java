package com.ixvevio.charting.visuals.annotations;

/**
 * Stand-in for the charting library's placement of a line annotation's label.
 */
public enum LabelPlacement {
    Axis,
    Right
}
