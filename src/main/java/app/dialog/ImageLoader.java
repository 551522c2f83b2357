package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * Loads images into views with Glide. A placeholder of 0 means none; the placeholder is also
 * shown when the load fails or the url is empty. Loads for a destroyed activity are skipped.
 */
public class ImageLoader {

    public static void load(ImageView view, String url) {
        load(view, url, 0);
    }

    public static void load(ImageView view, String url, int placeholderRes) {
        RequestBuilder<Drawable> request = request(view, url, placeholderRes);
        if (request != null) {
            request.into(view);
        }
    }

    /** Corners rounded by radiusDp, cropped to the view's bounds. */
    public static void loadRounded(ImageView view, String url, int radiusDp, int placeholderRes) {
        RequestBuilder<Drawable> request = request(view, url, placeholderRes);
        if (request != null) {
            int radiusPx = Math.max(1, DensityUtil.dpToPx(view.getContext(), radiusDp));
            request.transform(new CenterCrop(), new RoundedCorners(radiusPx)).into(view);
        }
    }

    /** Cropped to a circle, as avatars are shown. */
    public static void loadAvatar(ImageView view, String url, int placeholderRes) {
        RequestBuilder<Drawable> request = request(view, url, placeholderRes);
        if (request != null) {
            request.apply(RequestOptions.circleCropTransform()).into(view);
        }
    }

    /** Blocks until the image is downloaded and decoded; call it off the main thread. */
    public static Bitmap loadBitmap(Context context, String url) throws Exception {
        return Glide.with(context.getApplicationContext()).asBitmap().load(url).submit().get();
    }

    private static RequestBuilder<Drawable> request(ImageView view, String url, int placeholderRes) {
        if (view == null || isDestroyed(view.getContext())) {
            return null;
        }
        RequestBuilder<Drawable> request = Glide.with(view).load(url);
        if (placeholderRes != 0) {
            request = request.apply(new RequestOptions().placeholder(placeholderRes).error(placeholderRes).fallback(placeholderRes));
        }
        return request;
    }

    private static boolean isDestroyed(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }
}
