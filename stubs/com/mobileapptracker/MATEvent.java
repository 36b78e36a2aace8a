// Stand-in for the MobileAppTracker SDK (an ad measurement service, not served by any registry
// here): only the members that com.drarovex.mat calls.
package com.mobileapptracker;

public class MATEvent {
  private final String eventName;
  private float revenue;
  private String currencyCode;
  private String advertiserRefId;

  public MATEvent(String eventName) {
    this.eventName = eventName;
  }

  public MATEvent withRevenue(float revenue) {
    this.revenue = revenue;
    return this;
  }

  public MATEvent withCurrencyCode(String currencyCode) {
    this.currencyCode = currencyCode;
    return this;
  }

  public MATEvent withAdvertiserRefId(String advertiserRefId) {
    this.advertiserRefId = advertiserRefId;
    return this;
  }

  @Override
  public String toString() {
    return "name:" + eventName + " revenue:" + revenue + " currencyCode:" + currencyCode
        + " advertiserRefId:" + advertiserRefId;
  }
}
