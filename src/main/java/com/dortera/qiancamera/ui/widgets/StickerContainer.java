package com.dortera.qiancamera.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dortera.qiancamera.R;
import com.dortera.qiancamera.ui.widgets.stickerview.StickerImageView;

/**
 * One sticker layer over a picture: the sticker (StickerImageView), an optional overlay image above
 * it (the template's foreground, cropped like the background under the container), and an add
 * button that takes the sticker's place once it has been deleted. The container itself takes no
 * touches, so layers below it stay reachable.
 */
public class StickerContainer extends FrameLayout {

    /**
     * Hears the add button.
     */
    public interface IAddClickListener {
        void onAddClick();
    }

    private StickerImageView stickerImageView;
    private final ImageView fgImageView;
    private final ImageView addImageView;
    private IAddClickListener addClickListener;

    public StickerContainer(Context context) {
        super(context);
        fgImageView = new ImageView(context);
        fgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        fgImageView.setVisibility(View.GONE);
        addView(fgImageView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        int addSize = (int) (64 * context.getResources().getDisplayMetrics().density);
        addImageView = new ImageView(context);
        addImageView.setImageResource(R.mipmap.ic_bodyseg_add);
        addImageView.setVisibility(View.GONE);
        addImageView.setOnClickListener(v -> {
            if (addClickListener != null) {
                addClickListener.onAddClick();
            }
        });
        addView(addImageView, new LayoutParams(addSize, addSize, Gravity.CENTER));
        addStickerImageView();
    }

    public StickerImageView getStickerImageView() {
        return stickerImageView;
    }

    /**
     * Puts a new, empty sticker in place of the current one (under the overlay).
     */
    public void addStickerImageView() {
        if (stickerImageView != null && stickerImageView.getParent() == this) {
            removeView(stickerImageView);
        }
        stickerImageView = new StickerImageView(getContext());
        addView(stickerImageView, 0, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    /**
     * True once the sticker has been deleted with its delete handle.
     */
    public boolean isDelete() {
        return stickerImageView.getParent() != this;
    }

    public void setImageBitmap(Bitmap bitmap) {
        stickerImageView.setImageBitmap(bitmap);
    }

    /**
     * Shows (true) or hides (false) everything that is not picture: the sticker's frame and
     * handles, and the add button of a deleted sticker.
     */
    public void setAllShown(boolean shown) {
        stickerImageView.setControlsShown(shown);
        addImageView.setVisibility(shown && isDelete() ? View.VISIBLE : View.GONE);
    }

    /**
     * Shows (true) or hides (false) the sticker's frame and handles.
     */
    public void setControlsShown(boolean shown) {
        stickerImageView.setControlsShown(shown);
    }

    public void addFgImg(Bitmap bitmap) {
        fgImageView.setImageBitmap(bitmap);
        fgImageView.setVisibility(View.VISIBLE);
    }

    public void removeFgImg() {
        fgImageView.setImageDrawable(null);
        fgImageView.setVisibility(View.GONE);
    }

    public void showAddImage() {
        addImageView.setVisibility(View.VISIBLE);
    }

    public void hideAddImage() {
        addImageView.setVisibility(View.GONE);
    }

    public void setIAddClickListener(IAddClickListener listener) {
        this.addClickListener = listener;
    }
}
