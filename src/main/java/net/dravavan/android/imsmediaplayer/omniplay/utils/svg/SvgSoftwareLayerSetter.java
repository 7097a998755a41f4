/*
 * Request listener attached to SVG loads so that the receiving ImageView's layer type follows the
 * outcome. Both callbacks return false, which leaves Glide to set the drawable or the error
 * placeholder itself.
 */
package net.dravavan.android.imsmediaplayer.omniplay.utils.svg;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

/**
 * A PictureDrawable cannot be drawn on a hardware layer, so the target ImageView is switched to a
 * software layer before the picture is shown, and back to none if loading fails.
 */
public class SvgSoftwareLayerSetter<T> implements RequestListener<T, PictureDrawable> {

    @Override
    public boolean onException(Exception e, T model, Target<PictureDrawable> target, boolean isFirstResource) {
        ImageView view = imageView(target);
        if (view != null) {
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        // false tells Glide the failure is not handled here, so it still applies its error
        // handling.
        return false;
    }

    @Override
    public boolean onResourceReady(PictureDrawable resource, T model, Target<PictureDrawable> target,
                                   boolean isFromMemoryCache, boolean isFirstResource) {
        ImageView view = imageView(target);
        if (view != null) {
            // Set before Glide sets the drawable, since Glide calls the listener first.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        return false;
    }

    private static ImageView imageView(Target<PictureDrawable> target) {
        // Targets that are not an ImageViewTarget give null, and both callbacks then do nothing.
        return target instanceof ImageViewTarget ? ((ImageViewTarget<?>) target).getView() : null;
    }
}
