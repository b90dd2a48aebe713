package com.ixvevio.charting.visuals.annotations;

/**
 * Stand-in for the charting library's horizontal anchor of an annotation.
 */
public enum HorizontalAnchorPoint {
    Left,
    Center,
    Right
}
