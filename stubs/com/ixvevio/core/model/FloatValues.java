package com.ixvevio.core.model;

import java.util.ArrayList;

/**
 * Stand-in for the charting library's list of floats (render data pixel coordinates).
 */
public class FloatValues extends ArrayList<Float> {
}
