// Stand-in for Fresco's SimpleDraweeView: an ImageView that shows the image its controller names.
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SimpleDraweeView extends ImageView {
    private Controller controller;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the controller's image: a res://<package>/<resource id> URI shows that resource, any
     * other URI goes to ImageView.setImageURI. An animatable image starts when the controller asks
     * to auto-play.
     */
    public void setController(Controller controller) {
        this.controller = controller;
        controller.view = this;
        Uri uri = controller.uri;
        if (uri == null) {
            setImageDrawable(null);
        } else if ("res".equals(uri.getScheme())) {
            setImageResource(Integer.parseInt(uri.getLastPathSegment()));
        } else {
            setImageURI(uri);
        }
        Animatable animatable = controller.getAnimatable();
        if (animatable != null && controller.autoPlayAnimations) {
            animatable.start();
        }
    }

    public Controller getController() {
        return controller;
    }

    public static class Controller {
        private final Uri uri;
        private final boolean autoPlayAnimations;
        private SimpleDraweeView view;

        public Controller(Uri uri, boolean autoPlayAnimations) {
            this.uri = uri;
            this.autoPlayAnimations = autoPlayAnimations;
        }

        /** The shown image when it can be animated, else null. */
        public Animatable getAnimatable() {
            Drawable drawable = view == null ? null : view.getDrawable();
            return drawable instanceof Animatable ? (Animatable) drawable : null;
        }
    }
}
