package com.pridatra.npc.egpullhair.view;

/**
 * The app's name for the item spacing of com.solmelix.view.SpacesItemDecoration: the first value,
 * in pixels, left and right of every item, the second above and below.
 */
public class SpacesItemDecoration extends com.solmelix.view.SpacesItemDecoration {

    public SpacesItemDecoration(int horizontalSpace, int verticalSpace) {
        super(horizontalSpace, verticalSpace);
    }
}
