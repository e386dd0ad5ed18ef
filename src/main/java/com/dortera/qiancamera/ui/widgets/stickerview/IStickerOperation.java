package com.dortera.qiancamera.ui.widgets.stickerview;

/**
 * Hears a sticker: touched (onSelect with the sticker's tag, "" when it has none) or deleted with
 * its delete handle (onDelete, after the sticker has left its container).
 */
public interface IStickerOperation {

    void onDelete();

    void onSelect(String tag);
}
