package me.welretor.ui;

/**
 * An activity that shows a view pager beside its pane: the pager is hidden when a micro-app is opened.
 */
public interface ViewPagerCallbacks {

    void hideViewPager();
}
