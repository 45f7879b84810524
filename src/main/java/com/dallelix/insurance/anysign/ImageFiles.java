/*
 * Writes signature outputs into a folder as a JPEG image or a text file, and can flatten a bitmap
 * onto a solid colour. Both save methods go through prepareFile, which creates the folder when
 * missing and deletes any same-named file. They return the new file's absolute path, and a write
 * error is printed and then rethrown.
 */
package com.dallelix.insurance.anysign;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageFiles {

  public static String saveBitmap(Bitmap bitmap, String path, String fileName) throws IOException {
    File file = prepareFile(path, fileName);

    FileOutputStream os = null;
    try {
      os = new FileOutputStream(file);
      // Quality 90. JPEG stores no alpha, so callers flatten transparency first, as
      // handleOnSignerFinish does with withBackgroundColor.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
      os.flush();
      return file.getAbsolutePath();
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (os != null) {
        try {
          os.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  // 给签名图片铺上背景色
  public static Bitmap withBackgroundColor(int color, Bitmap destBitmap) {
    // The source is drawn at the origin over a solid fill of the same size, so its transparent
    // pixels take the given colour. The source bitmap itself is not modified.
    Bitmap bitmap = Bitmap.createBitmap(destBitmap.getWidth(), destBitmap.getHeight(),
        Bitmap.Config.ARGB_8888);
    Canvas canvas = new Canvas(bitmap);
    canvas.drawColor(color);
    Rect rect = new Rect(0, 0, destBitmap.getWidth(), destBitmap.getHeight());
    canvas.drawBitmap(destBitmap, canvas.getMatrix(), new Paint());
    return bitmap;
  }

  public static String saveText(String text, String path, String fileName) throws IOException {
    File targetFile = prepareFile(path, fileName);
    BufferedOutputStream bos = null;
    try {
      bos = new BufferedOutputStream(new FileOutputStream(targetFile));
      // getBytes uses the platform default charset.
      bos.write(text.getBytes());
      bos.flush();
      return targetFile.getAbsolutePath();
    } catch (IOException e) {
      e.printStackTrace();
      throw e;
    } finally {
      if (bos != null) {
        bos.close();
      }
    }
  }

  private static File prepareFile(String path, String fileName) {
    File folder = new File(path);
    if (!folder.exists()) {
      // mkdirs also creates any missing parent folders.
      folder.mkdirs();
    }
    File targetFile = new File(path, fileName);
    if (targetFile.exists()) {
      targetFile.delete();
    }
    return targetFile;
  }
}
