/*
 * Integer resource identifiers for the SVGAImageView custom XML attributes; each value matches one
 * slot of the styleable attribute array.
 */
package com.opensource.svgaplayer;

public final class R$attr {
  public static final int antiAlias = 2130968617;

  public static final int autoPlay = 2130968621;

  public static final int clearsAfterStop = 2130968706;

  public static final int fillMode = 2130968830;

  public static final int loopCount = 2130968929;

  public static final int source = 2130969032;

  private R$attr() {}
}
