// Stand-in for AndroidSwipeLayout's SimpleSwipeListener (no registry serves it): an empty SwipeLayout.SwipeListener to override.
package com.daimajia.swipe;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onOpen(SwipeLayout layout) {
    }
}
