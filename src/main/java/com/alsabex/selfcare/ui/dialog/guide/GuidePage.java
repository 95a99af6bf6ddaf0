/*
 * Shows one guide image as a pager page, either loaded from a URL through Picasso or taken from a
 * bitmap already in memory. The constructor picks an ImageBinder. onCreateView inflates the
 * layout, finds the image view and only then calls the binder, because both binders write into
 * imageView. Either path falls back to the default guide drawable when it has no image.
 */
package com.alsabex.selfcare.ui.dialog.guide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alsabex.discover.R;
import com.alsabex.selfcare.ui.widget.PageView;
import com.alsabex.selfcare.util.PicassoHolder;

public final class GuidePage extends PageView {

    /**
     * Null until onCreateView runs. The inner binder classes read it, so bind() must not be called
     * before then.
     */
    ImageView imageView;

    /**
     * Set once by whichever constructor ran.
     */
    private ImageBinder binder;

    public GuidePage(Activity activity, String imageUrl) {
        super(activity);
        binder = new UrlBinder(imageUrl);
    }

    public GuidePage(Activity activity, Bitmap bitmap) {
        super(activity);
        binder = new BitmapBinder(bitmap);
    }

    @Override
    public final ViewGroup onCreateView() {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.user_guide_image_layout, null);
        imageView = (ImageView) root.findViewById(R.id.guide_image);
        if (binder != null) {
            binder.bind();
        }
        return root;
    }

    public static interface ImageBinder {
        public void bind();
    }

    /**
     * Non-static, so bind() can reach the enclosing page's imageView.
     */
    public final class UrlBinder implements ImageBinder {

        private String url;

        public UrlBinder(String imageUrl) {
            this.url = imageUrl;
        }

        @Override
        public void bind() {
            // An empty or null URL becomes null, so Picasso starts no download and shows only the
            // placeholder.
            PicassoHolder.getPicasso().load(!TextUtils.isEmpty(url) ? url : null)
                    .placeholder(R.drawable.ic_default_guide).into(imageView, null);
        }
    }

    public final class BitmapBinder implements ImageBinder {

        private Bitmap bitmap;

        public BitmapBinder(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        @Override
        public void bind() {
            // A null bitmap falls back to the same default drawable the URL path uses as its
            // placeholder.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            } else {
                imageView.setImageResource(R.drawable.ic_default_guide);
            }
        }
    }

}
