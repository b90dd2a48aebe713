package com.ixvevio.charting.visuals.annotations;

/**
 * Stand-in for the charting library's vertical anchor of an annotation.
 */
public enum VerticalAnchorPoint {
    Top,
    Center,
    Bottom
}
