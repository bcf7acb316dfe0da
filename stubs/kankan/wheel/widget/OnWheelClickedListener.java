// Stands for the kankan "android-wheel" library's OnWheelClickedListener (not served by the
// registry): told which item of a WheelView was tapped.
package kankan.wheel.widget;

public interface OnWheelClickedListener {

    void onItemClicked(WheelView wheel, int itemIndex);
}
