package com.solmelix.view.util;

/**
 * Makes the page holders of a ConvenientBanner.
 */
public interface ViewHolderCreator<H> {
    H create();
}
