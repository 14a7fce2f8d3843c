package me.welretor.ui;


/* SKELETON: to be filled by its owner */
public interface ViewPagerCallbacks {
    void hideViewPager();
}
