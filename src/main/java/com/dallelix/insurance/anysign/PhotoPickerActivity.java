/*
 * Hosts an image picker that can capture photos into the manager's path. When the user confirms,
 * it hands the first selected path to the manager's current listener as imagePath. It sets no
 * layout of its own and finishes after any result, including a cancel.
 */
package com.dallelix.insurance.anysign;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.imnjh.imagepicker.SImagePicker;

import java.util.List;

public class PhotoPickerActivity extends AppCompatActivity {
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    SImagePicker.from(this)
        .capturePath(AnysignManager.getPath())
        .showCamera(true)
        .rowCount(3)
        .forResult(1023);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 1023 is the request code passed to forResult in onCreate.
    if (requestCode == 1023 && resultCode == RESULT_OK) {
      List<String> strings = data.getStringArrayListExtra("EXTRA_RESULT_SELECTION");
      deliverResult(strings);
    }
    finish();
  }

  private void deliverResult(List<String> strings) {
    AnysignManager.SignatureFinishListener listener = AnysignManager.getOnSignatureFinishListener();
    // Returns without a callback when nothing was selected or when the listener was cleared by a
    // cancel or destroy.
    if (strings == null || strings.isEmpty() || listener == null) {
      return;
    }
    String path = strings.get(0);
    AnysignManager.SignatureData data = new AnysignManager.SignatureData();
    data.imagePath = path;

    listener.onSignatureFinished(data);
  }
}
