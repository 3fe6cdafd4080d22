// Stand-in for the AppLovin MAX SDK: one shown ad.
package com.applovin.mediation;

/**
 * Built by the caller here; in AppLovin's SDK, MaxAd is an interface the SDK implements.
 */
public class MaxAd {
    private final String adUnitId;
    private final String placement;
    private final MaxAdFormat format;
    private final String networkName;
    private final double revenue;

    public MaxAd(String adUnitId, String placement, MaxAdFormat format, String networkName, double revenue) {
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.format = format;
        this.networkName = networkName;
        this.revenue = revenue;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getPlacement() {
        return placement;
    }

    public MaxAdFormat getFormat() {
        return format;
    }

    public String getNetworkName() {
        return networkName;
    }

    public double getRevenue() {
        return revenue;
    }
}
