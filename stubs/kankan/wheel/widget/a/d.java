// Stands for the kankan "android-wheel" library's array adapter under the short name "a.d" of a
// shrunk build (callers build it from a Context and an array and hand it to WheelView.a, as others
// do with adapters.ArrayWheelAdapter and setViewAdapter).
package kankan.wheel.widget.a;

import android.content.Context;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class d<T> extends ArrayWheelAdapter<T> {

    public d(Context context, T[] items) {
        super(context, items);
    }
}
