/*
 * Extends the platform main response with slot defaults, per-entry limit arrays, aspect ratios and
 * the list of free-spin configurations.
 */
package com.brisaro.slots.responses;

import com.brisaro.common.platform.responses.MainResponse;

import java.util.List;

public class MainResponse_3 extends MainResponse {

    public int defaultLines;
    public int defaultBetPerLineIndex;

    public int[] maxLines;
    public long[] maxBetPerLine;
    public float[] aspectRatios;

    public List<FreeSpinConfigurationResponse> freeSpinConfigurationsResponse;

    public MainResponse_3() {}
}
