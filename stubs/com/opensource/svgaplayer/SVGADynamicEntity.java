// Stand-in for the SVGAPlayer dynamic-content holder (com.opensource.svgaplayer.SVGADynamicEntity), which is
// not rebuilt. The app only constructs one and sets nothing on it; this stand-in renders no sprites, so
// there is nothing for it to replace.
package com.opensource.svgaplayer;

public class SVGADynamicEntity {

    public SVGADynamicEntity() {
    }
}
