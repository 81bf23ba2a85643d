package com.solmelix.view.util;

/**
 * A ViewHolderCreator under its other name: createHolder makes the holder, and create passes on
 * to it.
 */
public interface BannerHolderCreator<H> extends ViewHolderCreator<H> {
    H createHolder();

    @Override
    default H create() {
        return createHolder();
    }
}
