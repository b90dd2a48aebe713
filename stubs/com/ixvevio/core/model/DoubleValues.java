package com.ixvevio.core.model;

import java.util.ArrayList;

/**
 * Stand-in for the charting library's list of doubles (render data values).
 */
public class DoubleValues extends ArrayList<Double> {
}
