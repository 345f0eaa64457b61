/*
 * Single shared relay for list scroll notifications: callers get the lazily created instance,
 * register one listener, and any call to notifyListener triggers that listener's onScroll.
 */
package com.galrelix.tablette.les3suisses.model;

@SuppressWarnings("unused")
public class ListViewScrollEvent {

    public static final String TAG = ListViewScrollEvent.class.getSimpleName();

    /**
     * Holds at most one listener; each set replaces the previous one, and setting null makes
     * notifications do nothing.
     */
    private ListViewScrollEventListener onListViewScrollEventListener;

    private ListViewScrollEvent(){}

    public static ListViewScrollEvent getInstance() {
        return Holder.instance;
    }

    public void notifyListener() {
        if (onListViewScrollEventListener != null) {
            onListViewScrollEventListener.onScroll();
        }
    }

    public void setOnListViewScrollEventListener(ListViewScrollEventListener listener) {
        this.onListViewScrollEventListener = listener;
    }

    public interface ListViewScrollEventListener {
        void onScroll();
        String getName();
    }

    private static class Holder {
        private static final ListViewScrollEvent instance = new ListViewScrollEvent();
    }

}
