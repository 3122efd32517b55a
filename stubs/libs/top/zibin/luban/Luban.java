// Stand-in for Luban: only the members this app calls.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Compresses each image on a background thread (scaled down by a power of two until its longer
 * side is under 1280 px, then JPEG at quality 60 into the target dir) and reports each result on
 * the main thread. Files under ignoreBy KB, or refused by the filter, come back as they are.
 */
public class Luban {
    private static final int MAX_SIDE = 1280;
    private final Context mContext;
    private final List<File> mFiles = new ArrayList<>();
    private int mIgnoreKb = 100;
    private String mTargetDir;
    private CompressionPredicate mFilter;
    private OnCompressListener mListener;

    private Luban(Context context) {
        mContext = context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(List<File> files) {
        mFiles.addAll(files);
        return this;
    }

    public Luban ignoreBy(int kb) {
        mIgnoreKb = kb;
        return this;
    }

    public Luban setTargetDir(String dir) {
        mTargetDir = dir;
        return this;
    }

    public Luban filter(CompressionPredicate filter) {
        mFilter = filter;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        mListener = listener;
        return this;
    }

    public void launch() {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mFiles.size(); i++) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener != null) mListener.onStart();
                        }
                    });
                    File result = null;
                    Throwable error = null;
                    try {
                        result = compress(mFiles.get(i), i);
                    } catch (Exception e) {
                        error = e;
                    }
                    final File file = result;
                    final Throwable failure = error;
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mListener == null) return;
                            if (failure != null) mListener.onError(failure);
                            else mListener.onSuccess(file);
                        }
                    });
                }
            }
        }).start();
    }

    private File compress(File file, int index) throws IOException {
        String path = file.getPath();
        if ((mFilter != null && !mFilter.apply(path)) || file.length() < mIgnoreKb * 1024L) return file;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        while (longSide / options.inSampleSize > MAX_SIDE) options.inSampleSize *= 2;
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) throw new IOException("cannot decode " + path);
        File dir = mTargetDir != null ? new File(mTargetDir) : mContext.getCacheDir();
        File out = new File(dir, System.currentTimeMillis() + "_" + index + ".jpg");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
