/*
 * Builds an Intent aimed at UserPhotoPickerActivity and lets callers set the maximum photo count
 * and whether a camera option shows, stored as the extras MAX_COUNT and SHOW_CAMERA.
 */
package com.caldalix.sunseducation.ui.user;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UserPhotoPickerIntent extends Intent {
    /**
     * All other Intent constructors are private, so outside code can only create instances that
     * target UserPhotoPickerActivity.
     */
    private UserPhotoPickerIntent() {
    }

    private UserPhotoPickerIntent(Intent o) {
        super(o);
    }

    private UserPhotoPickerIntent(String action) {
        super(action);
    }

    private UserPhotoPickerIntent(String action, Uri uri) {
        super(action, uri);
    }

    private UserPhotoPickerIntent(Context packageContext, Class<?> cls) {
        super(packageContext, cls);
    }

    public UserPhotoPickerIntent(Context packageContext) {
        super(packageContext, UserPhotoPickerActivity.class);
    }

    public void setPhotoCount(int photoCount) {
        this.putExtra("MAX_COUNT", photoCount);
    }

    public void setShowCamera(boolean showCamera) {
        this.putExtra("SHOW_CAMERA", showCamera);
    }
}
