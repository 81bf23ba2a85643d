/*
 * Two integer resource identifiers, Backward and Forward, held in a class that cannot be
 * instantiated.
 */
package com.opensource.svgaplayer;

public final class R$id {
  public static final int Backward = 2131296257;

  public static final int Forward = 2131296267;

  private R$id() {}
}
