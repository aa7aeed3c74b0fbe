// Replacement for the freight platform's location SDK and its server (no registry serves them): only what the plugin calls.
package com.hdgq.locationlib.entity;

/** One shipping note (waybill) of a trip. */
public class ShippingNoteInfo {
  public String shippingNoteNumber;
  public String serialNumber;
  public String startCountrySubdivisionCode;
  public String endCountrySubdivisionCode;
  public Double startLongitude;
  public Double startLatitude;
  public Double endLongitude;
  public Double endLatitude;
  public String startLocationText;
  public String endLocationText;
  /** The reporting interval the platform asks for, in milliseconds. */
  public long interval;
}
