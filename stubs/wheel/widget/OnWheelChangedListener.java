// Stand-in for the android-wheel OnWheelChangedListener: written from this app's calls.
package widget;

public interface OnWheelChangedListener {

    void onChanged(WheelView wheel, int oldValue, int newValue);
}
