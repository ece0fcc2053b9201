// Stand-in for com.amazonaws.regions.Regions: the region the code names.
package com.amazonaws.regions;

public enum Regions {
    /**
     * Only one constant here; the SDK lists every region.
     */
    US_WEST_2
}
