package com.solmelix.baseadapter;

import android.support.v4.view.PagerAdapter;

/**
 * Base of the app's view pagers; subclasses supply the pages through PagerAdapter's own methods.
 */
public abstract class BasePagerAdapter extends PagerAdapter {
}
