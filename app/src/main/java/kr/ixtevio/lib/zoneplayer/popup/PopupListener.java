/*
 * PopupView calls onButtonClick with its id, tag and 0 or 1, and calls onCancel on overlay touch.
 */
package kr.ixtevio.lib.zoneplayer.popup;

public interface PopupListener {
    void onButtonClick(int id, int tag, int data);
    void onCancel();
}
