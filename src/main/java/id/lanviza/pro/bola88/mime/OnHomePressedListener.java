/*
 * Callbacks for a short or long press of Home.
 */
package id.lanviza.pro.bola88.mime;

public interface OnHomePressedListener {
    void onHomePressed();
    void onHomeLongPressed();
}
