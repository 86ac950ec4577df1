// Stand-in for the Facebook SDK's SharePhotoContent (only its class is asked about).
package com.facebook.share.model;

public final class SharePhotoContent {
}
