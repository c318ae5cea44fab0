// Stand-in for the android-wheel adapter type that WheelView.setViewAdapter takes: written from this app's calls.
package widget.adapters;

/**
 * getItemText comes from android-wheel's text adapters; its WheelViewAdapter supplies item views.
 */
public interface WheelViewAdapter {

    int getItemsCount();

    CharSequence getItemText(int index);
}
