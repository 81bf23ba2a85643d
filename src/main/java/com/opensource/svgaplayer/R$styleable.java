/*
 * Index constants into the SVGAImageView attribute array, so SVGAImageView_loopCount (4) picks the
 * same identifier as the loopCount attribute constant.
 */
package com.opensource.svgaplayer;

public final class R$styleable {
  public static final int SVGAImageView_antiAlias = 0;

  public static final int SVGAImageView_autoPlay = 1;

  public static final int SVGAImageView_clearsAfterStop = 2;

  public static final int SVGAImageView_fillMode = 3;

  public static final int SVGAImageView_loopCount = 4;

  public static final int SVGAImageView_source = 5;

  /**
   * Order matters: element i must stay paired with the index constant whose value is i.
   */
  public static final int[] SVGAImageView = new int[] { 2130968617, 2130968621, 2130968706, 2130968830, 2130968929, 2130969032 };

  private R$styleable() {}
}
