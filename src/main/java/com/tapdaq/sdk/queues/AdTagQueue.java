/*
 * AdQueue variant that also records the placement tag its ads were grouped under.
 */
package com.tapdaq.sdk.queues;

import com.tapdaq.sdk.CreativeType;

public class AdTagQueue extends AdQueue
{

    final String placementTag;

    AdTagQueue(CreativeType creativeType, String placementTag)
    {
        super(creativeType);
        this.placementTag = placementTag;
    }
}
