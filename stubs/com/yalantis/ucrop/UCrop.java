// Stand-in for uCrop (com.yalantis.ucrop.UCrop): reads the cropped file's Uri from a crop screen's
// result Intent.
package com.yalantis.ucrop;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public final class UCrop {
    public static final int RESULT_ERROR = 96;
    public static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";

    private UCrop() {
    }

    /** The output Uri the crop screen reported: uCrop's extra, the "output" extra, or the data. */
    public static Uri getOutput(Intent intent) {
        Uri output = intent.getParcelableExtra(EXTRA_OUTPUT_URI);
        if (output == null) {
            output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        }
        return output != null ? output : intent.getData();
    }
}
