// Stands for the kankan "android-wheel" library's scrolling listener under the short name "e" of a
// shrunk build: WheelView.a(e) adds it; a(wheel) is called when the wheel starts scrolling and
// b(wheel) when it has come to rest on an item.
package kankan.wheel.widget;

public interface e {

    void a(WheelView wheel);

    void b(WheelView wheel);
}
