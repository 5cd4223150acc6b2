package com.bravalio.platform.android.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import java.io.File;

public class XinydPictureUtils {
    /** The drawable resource of that name. */
    public static Drawable getDrawableFromResource(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "drawable", activity.getPackageName());
        return activity.getResources().getDrawable(id, activity.getTheme());
    }

    /** The image in dir/fileName, or null when there is none. */
    public static Drawable getDrawable(String dir, String fileName) {
        return Drawable.createFromPath(new File(dir, fileName).getPath());
    }
}
