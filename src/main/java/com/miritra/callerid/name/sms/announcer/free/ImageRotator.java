package com.miritra.callerid.name.sms.announcer.free;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class ImageRotator {

  /**
   * Returns a new bitmap turned clockwise by the given degrees; the source bitmap is left as it is.
   */
  public static Bitmap rotate(Bitmap source, int degrees) {
    Matrix matrix = new Matrix();
    matrix.postRotate(degrees);
    return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
  }

  private ImageRotator() {}
}
