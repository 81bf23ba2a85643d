package com.pridatra.npc.egpullhair.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Base of the ButterKnife screens: sets the layout the subclass names, binds its views, then
 * runs the subclass's data and listener hooks in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Unbinder unbinder;

    /**
     * The layout shown by this screen.
     */
    public abstract int getLayoutId();

    /**
     * Fills the bound views; runs after the views are bound.
     */
    public abstract void initData();

    /**
     * Sets listeners; runs after initData.
     */
    public abstract void initListener();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        unbinder = ButterKnife.bind(this);
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
