// Stand-in for PictureSelector 2's own Luban (com.luck.picture.lib.compress.Luban): compresses the
// picked images with Bitmap.compress, on the caller's thread (get()).
package com.luck.picture.lib.compress;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class Luban {
    private Luban() {
    }

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private final List<LocalMedia> mediaList = new ArrayList<>();
        private int ignoreBy = 100;
        private int compressQuality = 80;
        private String targetDir;
        private String newFileName;

        Builder(Context context) {
            this.context = context;
        }

        public Builder loadMediaData(List<LocalMedia> list) {
            mediaList.addAll(list);
            return this;
        }

        public Builder ignoreBy(int size) {
            this.ignoreBy = size;
            return this;
        }

        /**
         * This stub ignores the flag, so output is always JPEG, whereas Luban keeps transparency
         * when it is true.
         */
        public Builder setFocusAlpha(boolean focusAlpha) {
            return this;
        }

        public Builder setCompressQuality(int quality) {
            this.compressQuality = quality;
            return this;
        }

        public Builder setTargetDir(String targetDir) {
            this.targetDir = targetDir;
            return this;
        }

        public Builder isCamera(boolean isCamera) {
            return this;
        }

        public Builder setNewCompressFileName(String newFileName) {
            this.newFileName = newFileName;
            return this;
        }

        /** Compresses every loaded file; files of at most ignoreBy KB are returned as they are. */
        public List<File> get() throws IOException {
            File dir = TextUtils.isEmpty(targetDir) ? context.getCacheDir() : new File(targetDir);
            dir.mkdirs();
            List<File> result = new ArrayList<>();
            for (int i = 0; i < mediaList.size(); i++) {
                LocalMedia media = mediaList.get(i);
                String path = media.getAndroidQToPath() != null ? media.getAndroidQToPath()
                        : media.getRealPath() != null ? media.getRealPath() : media.getPath();
                File source = new File(path);
                if (source.length() <= ignoreBy * 1024L) {
                    result.add(source);
                    continue;
                }
                String name = TextUtils.isEmpty(newFileName) ? System.currentTimeMillis() + ".jpeg"
                        : i == 0 ? newFileName : i + "_" + newFileName;
                File target = new File(dir, name);
                // This stub decodes the whole image and writes it at full size, while Luban first
                // shrinks it by a sample size worked out from its dimensions.
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap == null) {
                    throw new IOException("Cannot decode " + path);
                }
                try (FileOutputStream out = new FileOutputStream(target)) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, compressQuality, out);
                } finally {
                    bitmap.recycle();
                }
                result.add(target);
            }
            return result;
        }
    }
}
