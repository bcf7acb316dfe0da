// Stands for the kankan "android-wheel" library's scrolling listener under its full name (the
// short name "e" is the same listener): told when the wheel starts scrolling and when it has come
// to rest on an item.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
