// Stand-in for Fresco's entry point (its image pipeline needs native code that doesn't load here).
package com.facebook.drawee.backends.pipeline;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

public class Fresco {

    /** The stand-in keeps no pipeline: SimpleDraweeView loads its image itself. */
    public static void initialize(Context context) {
    }

    public static ControllerBuilder newDraweeControllerBuilder() {
        return new ControllerBuilder();
    }

    public static class ControllerBuilder {
        private Uri uri;
        private boolean autoPlayAnimations;

        public ControllerBuilder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public ControllerBuilder setAutoPlayAnimations(boolean autoPlayAnimations) {
            this.autoPlayAnimations = autoPlayAnimations;
            return this;
        }

        public SimpleDraweeView.Controller build() {
            return new SimpleDraweeView.Controller(uri, autoPlayAnimations);
        }
    }
}
