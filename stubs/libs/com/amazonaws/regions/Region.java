// Stand-in for com.amazonaws.regions.Region: a region as given to a client.
package com.amazonaws.regions;

public final class Region {

    private final Regions region;

    private Region(Regions region) {
        this.region = region;
    }

    public static Region getRegion(Regions region) {
        return new Region(region);
    }
}
