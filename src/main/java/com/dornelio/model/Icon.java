/*
 * Caches one remote image, keyed by its URL, both as a PNG file on disk and as a softly held
 * bitmap in memory. renderBitmap looks in memory, then in the file, then downloads in the
 * background; it writes the file and hands the bitmap to the view through a handler on the calling
 * thread. downloadIcon only prefetches into the same caches. The file lives in a DorneLio folder
 * on external storage when that is mounted, otherwise in a private app directory, and
 * isIconDownload reports whether it exists. recycleIcon frees the memory copy but keeps the file
 * for later reloads.
 */
package com.dornelio.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.dornelio.DorneLio;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;

public class Icon {
    /**
     * COMPLETE is sent by downloadIcon after a response with a body. RECYCLE is handled by the
     * dialog's handler to free an advertiser's bitmaps.
     */
    public static final int COMPLETE_DOWNLOAD_ICON_BITMAP_MESSAGE = 0x1001;
    public static final int RECYCLE_ICON_BITMAP_MESSAGE = 0x1002;
    private static final String DIRECTORY_PICTURES = "DorneLio";
    String mIconUrl;
    /**
     * Held softly, so the system may drop the bitmap under memory pressure; a cleared reference
     * makes renderBitmap reload from the file.
     */
    private SoftReference<Bitmap> bitmapReference = new SoftReference<Bitmap>(null);
    private AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Set while renderBitmap has a request in flight, so repeated renders of the same icon start
     * one download. Each shown completion callback resets it.
     */
    private boolean isDownloadingBitmap = false;

    public Icon(String iconUrl) {
        mIconUrl = iconUrl;
    }

    public SoftReference<Bitmap> getBitmapReference() {
        return bitmapReference;
    }

    public void setBitmapReference(SoftReference<Bitmap> bitmap) {
        bitmapReference = bitmap;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    /**
     * Null icons and already empty references are ignored. After recycle the reference is
     * replaced, so no caller gets the recycled bitmap back, and the next render decodes the file
     * again.
     */
    public static void recycleIcon(Icon icon) {
        if (icon != null) {
            Bitmap bitmap = icon.getBitmapReference().get();
            if (bitmap != null) {
                bitmap.recycle();
                icon.setBitmapReference(new SoftReference<Bitmap>(null));
            }
        }
    }

    /**
     * Must run on a thread with a Looper, since the inner Handler binds to the calling thread and
     * later sets the image there.
     */
    public void renderBitmap(final ImageView imageView) {
        Bitmap bitmap = bitmapReference.get();
        if (bitmap == null) {
            bitmap = getBitmapFromFile();
            if (bitmap != null) {
                bitmapReference = new SoftReference<Bitmap>(bitmap);
                // A file hit is shown at once and kept in memory for the next call.
                imageView.setImageBitmap(bitmap);
            } else {
                // A render during a running download neither starts another nor registers this
                // view, so this view gets no bitmap from that download.
                if (!isDownloadingBitmap) {
                    isDownloadingBitmap = true;

                    final Handler handler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            Bitmap bitmap = (Bitmap) msg.obj;
                            imageView.setImageBitmap(bitmap);
                        }
                    };

                    client.get(mIconUrl, new BinaryHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                            if (binaryData == null) {
                                isDownloadingBitmap = false;
                                return;
                            }
                            // An undecodable body leaves both caches empty, so the next render
                            // downloads again.
                            Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                            if (bitmap != null) {
                                bitmapReference = new SoftReference<Bitmap>(bitmap);
                                writeIcon2File(bitmap);
                                // Delivers only if the view's tag still equals this URL, as
                                // drawIcon sets it. A view reused for another icon, or one with no
                                // tag, is left alone, though the bitmap stays cached.
                                String url = (String) imageView.getTag();
                                if (url != null && url.equals(mIconUrl)) {
                                    handler.sendMessage(handler.obtainMessage(0, bitmap));
                                }
                            }
                            isDownloadingBitmap = false;
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                            isDownloadingBitmap = false;
                        }

                        // Same handling for the body-only callback signature.
                        public void onSuccess(byte[] binaryData) {
                            if (binaryData == null) {
                                isDownloadingBitmap = false;
                                return;
                            }
                            Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                            if (bitmap != null) {
                                bitmapReference = new SoftReference<Bitmap>(bitmap);
                                writeIcon2File(bitmap);
                                String url = (String) imageView.getTag();
                                if (url != null && url.equals(mIconUrl)) {
                                    handler.sendMessage(handler.obtainMessage(0, bitmap));
                                }
                            }
                            isDownloadingBitmap = false;

                        }

                        public void onFailure(Throwable error, String content) {
                            isDownloadingBitmap = false;
                        }
                    });
                }

            }
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Sets the tag before rendering so an async result can check it. If renderBitmap found nothing
     * in memory or on disk, resId is shown as a placeholder until the download arrives. A null
     * icon shows the placeholder and clears the tag.
     */
    public static void drawIcon(Icon icon, ImageView imageView, int resId) {
        if (icon != null) {
            imageView.setTag(icon.getIconUrl());
            icon.renderBitmap(imageView);
            if (icon.getBitmapReference().get() == null) {
                imageView.setImageResource(resId);
            }
        } else {
            imageView.setTag(null);
            imageView.setImageResource(resId);
        }
    }

    /**
     * Only the file counts: a bitmap held in memory whose file write failed reports false.
     */
    public boolean isIconDownload() {
        return new File(getIconFilePath()).exists();
    }

    /**
     * Prefetches without touching any view. Unlike renderBitmap, it does not check or set
     * isDownloadingBitmap, so every call starts a request. The handler, if given, gets
     * COMPLETE_DOWNLOAD_ICON_BITMAP_MESSAGE only when a non-null body arrives, whether or not it
     * decoded.
     */
    public void downloadIcon(final Handler handler) {
        client.get(mIconUrl, new BinaryHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                if (binaryData == null) {
                    isDownloadingBitmap = false;
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                if (bitmap != null) {
                    bitmapReference = new SoftReference<Bitmap>(bitmap);
                    writeIcon2File(bitmap);
                }
                isDownloadingBitmap = false;
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(COMPLETE_DOWNLOAD_ICON_BITMAP_MESSAGE));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                // Errors are only logged, and no message reaches the handler on failure.
                error.printStackTrace();
                isDownloadingBitmap = false;
            }

            public void onSuccess(byte[] binaryData) {
                if (binaryData == null) {
                    isDownloadingBitmap = false;
                    return;
                }
                Bitmap bitmap = BitmapFactory.decodeByteArray(binaryData, 0, binaryData.length);
                if (bitmap != null) {
                    bitmapReference = new SoftReference<Bitmap>(bitmap);
                    writeIcon2File(bitmap);
                }
                isDownloadingBitmap = false;
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(COMPLETE_DOWNLOAD_ICON_BITMAP_MESSAGE));
                }
            }

            public void onFailure(Throwable error, byte[] binaryData) {
                error.printStackTrace();
                isDownloadingBitmap = false;
            }
        });
    }

    /**
     * BitmapFactory.decodeFile returns null when the file is missing or cannot be decoded, which
     * renderBitmap treats as a cache miss.
     */
    public Bitmap getBitmapFromFile() {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeFile(getIconFilePath());
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Always written as PNG, where the quality of 100 has no effect because the format is
     * lossless. Returns true only when the file was opened and closed without error.
     */
    private boolean writeIcon2File(Bitmap bitmap) {
        boolean result = false;
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(getIconFilePath());
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
            try {
                fileOutputStream.close();
                result = true;
            } catch (IOException e) {
            }
        } catch (FileNotFoundException e1) {
        }
        return result;
    }

    /**
     * Resolved on every call, so the cache location follows the storage state at that moment.
     */
    private String getIconDirectoryPath() {
        String path;
        path = getSdCardIconPath();
        if (path == null) {
            path = getInternalStorageIconPath();
        }
        return path;
    }

    private String getInternalStorageIconPath() {
        // getDir creates the directory if needed and returns a path private to the app.
        return DorneLio.getContext().getDir(DIRECTORY_PICTURES, Context.MODE_PRIVATE).getAbsolutePath();
    }

    private String getSdCardIconPath() {
        String path = null;
        String state = Environment.getExternalStorageState();
        // Any state other than mounted, including read-only, gives null, and the private directory
        // is used.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            File storageDir = Environment.getExternalStorageDirectory();
            if (storageDir != null) {
                StringBuilder folderPath = new StringBuilder(storageDir.getAbsolutePath()).append("/").append(DIRECTORY_PICTURES);
                File folder = new File(folderPath.toString());
                // A folder that neither exists nor can be created yields null; the inner check
                // guards the .nomedia write.
                if (folder.exists() || folder.mkdirs()) {
                    if (folder.exists()) {
                        // A .nomedia file tells Android's media scanner to skip this folder,
                        // keeping the cached images out of galleries.
                        File file = new File(folderPath.toString() + "/" + ".nomedia");
                        if (!file.exists()) {
                            try {
                                file.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    path = folderPath.toString();
                }
            }
        }
        return path;
    }

    private String deleteIconFileNameExtention(String fileName, String extension) {
        int fileNameLength = fileName.length();
        int extensionLength = extension.length();
        // Strips the extension only when it ends the name: "a.png" with ".png" gives "a", while
        // "a.png.bak" is returned unchanged.
        if (fileName.contains(extension) && fileName.lastIndexOf(extension) == (fileNameLength - extensionLength)) {
            fileName = fileName.substring(0, fileNameLength - extensionLength);
        }
        return fileName;
    }

    private String getIconFilePath() {
        // The cache file name is the URL with ':' and '/' replaced and the image extension stripped
        String iconFileName;
        iconFileName = mIconUrl.replace(':', '-').replace('/', '-');
        iconFileName = deleteIconFileNameExtention(iconFileName, ".png");
        iconFileName = deleteIconFileNameExtention(iconFileName, ".jpg");
        iconFileName = deleteIconFileNameExtention(iconFileName, ".jpeg");
        return getIconDirectoryPath() + "/" + iconFileName;
    }
}
