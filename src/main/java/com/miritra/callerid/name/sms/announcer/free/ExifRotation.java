/*
 * Reads the EXIF orientation tag of the image behind a content Uri and converts it to a rotation
 * in degrees, through one shared helper instance. The stream is opened through the context's
 * ContentResolver, parsed, then closed. An IOException, a missing stream or any orientation other
 * than the three pure rotations yields 0.
 */
package com.miritra.callerid.name.sms.announcer.free;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import java.io.IOException;
import java.io.InputStream;

public final class ExifRotation {

  public static final RotationHelper helper = new RotationHelper();

  public static final class RotationHelper {

    public final float getRotationDegrees(
        @NonNull final Uri uri,
        @NonNull final Context context) {
      ExifInterface exifInterface = null;
      try {
        ContentResolver contentResolver = context.getContentResolver();
        InputStream inputStream = contentResolver.openInputStream(uri);

        // openInputStream may return null, in which case nothing is parsed and the result stays 0.
        if (inputStream != null) {
          exifInterface = new ExifInterface(inputStream);
          inputStream.close();
        }
      } catch (final IOException ex) {
        ex.printStackTrace();
      }
      float rotationDeg = 0.0F;


      if (exifInterface != null) {
        // A missing tag defaults to ORIENTATION_NORMAL, which no case matches, so rotation stays
        // 0.
        int orientation =
            exifInterface.getAttributeInt("Orientation", ExifInterface.ORIENTATION_NORMAL);

        // EXIF orientation values: 6 = rotate 90, 8 = rotate 270, 3 = rotate 180
        switch (orientation) {
          case ExifInterface.ORIENTATION_ROTATE_90:
            rotationDeg = 90.0F;
            break;
          case ExifInterface.ORIENTATION_ROTATE_270:
            rotationDeg = 270.0F;
            break;
          case ExifInterface.ORIENTATION_ROTATE_180:
            rotationDeg = 180.0F;
            break;
        }
      }
      return rotationDeg;
    }

    /**
     * The private constructor means code outside ExifRotation can only use the shared helper
     * field.
     */
    private RotationHelper() {}
  }
}
