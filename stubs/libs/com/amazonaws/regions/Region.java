// Stand-in for com.amazonaws.regions.Region: a region as given to a client (the S3 stand-in
// sends to its endpoint whatever the region).
package com.amazonaws.regions;

public final class Region {

    private Region() {
    }

    /**
     * The argument is ignored here; the SDK returns the named region.
     */
    public static Region getRegion(Regions region) {
        return new Region();
    }
}
