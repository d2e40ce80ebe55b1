package app.typeface;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public final class TypefaceCompatUtil {

    @Nullable
    public static File createTempFile(Context context) {
        final File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        // Process and thread ids in the name keep concurrent callers from competing for the same
        // names.
        final String prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";
        // Try up to 100 numbered names until one can be created.
        for (int i = 0; i < 100; ++i) {
            File file = new File(cacheDir, prefix + i);
            try {
                // createNewFile fails for an existing name, so a returned file was made by this
                // call. The method gives null when the cache directory is missing or all 100 names
                // are taken.
                if (file.createNewFile()) {
                    return file;
                }
            } catch (IOException e) {
                // Continue.
            }
        }
        return null;
    }

    /**
     * Copies the raw resource into the given file. Returns false if copying fails.
     */
    public static boolean writeResourceToFile(File file, Resources resources, int id) {
        // Stays null if openRawResource throws, and closeQuietly accepts null, so the finally
        // block still works.
        InputStream input = null;
        try {
            input = resources.openRawResource(id);
            return writeStreamToFile(file, input);
        } finally {
            closeQuietly(input);
        }
    }

    public static void closeQuietly(@Nullable Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                // Ignore
            }
        }
    }

    /**
     * Copies the data from an input stream into the given file. Returns false if an I/O error
     * occurs. This method does not close the input.
     */
    public static boolean writeStreamToFile(File file, InputStream in) {
        // Permits disk writes on this thread for the copy. The previous policy returned here is
        // restored in finally.
        StrictMode.ThreadPolicy re = StrictMode.allowThreadDiskWrites();
        FileOutputStream output = null;
        try {
            // Truncates any content already in the file.
            output = new FileOutputStream(file, /* append= */false);
            byte[] buffer = new byte[1024];
            int size;
            while ((size = in.read(buffer)) != -1) {
                output.write(buffer, 0, size);
            }
            return true;
        } catch (IOException e) {
            Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: "
                    + e.getMessage());
            return false;
        } finally {
            closeQuietly(output);
            // Restored only after the output is closed, so the close also runs under the relaxed
            // policy.
            StrictMode.setThreadPolicy(re);
        }
    }

    /**
     * Maps the content behind the given uri to a read-only buffer.
     *
     * @param context A {@link Context} instance
     * @param fd      uri of the font file.
     * @return mapped buffer. null if the file cannot be opened or read.
     */
    @Nullable
    public static ByteBuffer mapFontFile(@NonNull Context context, @NonNull Uri fd) {
        // Both the descriptor and the stream close on exit, and the mapping stays valid after its
        // channel closes. Returns null on a null descriptor or on IOException, which includes
        // FileNotFoundException.
        try (ParcelFileDescriptor pfd = ContentResolverHelper.openFileDescriptor(context.getContentResolver(), fd, "r", null)) {
            if (pfd == null) {
                return null;
            }
            try (FileInputStream fis = new FileInputStream(pfd.getFileDescriptor())) {
                FileChannel channel = fis.getChannel();
                long size = channel.size();
                // Maps the whole file from offset 0, read-only.
                return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static final class ContentResolverHelper {
        /**
         * Thin pass-through to ContentResolver.openFileDescriptor.
         */
        public static ParcelFileDescriptor openFileDescriptor(ContentResolver resolver, Uri uri, String mode, CancellationSignal signal) throws FileNotFoundException {
            return resolver.openFileDescriptor(uri, mode, signal);
        }
    }


}
