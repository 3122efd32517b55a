/*
 * Opens the photo picker library's activity unchanged, since onCreate only delegates to its
 * superclass.
 */
package com.caldalix.sunseducation.ui.user;

import android.os.Bundle;

import me.iwf.photopicker.PhotoPickerActivity;

public class UserPhotoPickerActivity extends PhotoPickerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
