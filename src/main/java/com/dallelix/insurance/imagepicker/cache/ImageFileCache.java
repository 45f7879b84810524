/*
 * Names a cache folder inside the PickerSample folder of the picker cache directory. Construction
 * creates the folders and an empty .nomedia file there, so the media scanner skips the images
 * stored in it. getDirectory hands back that folder and recreates it if it has gone missing.
 */
package com.dallelix.insurance.imagepicker.cache;

import com.dallelix.insurance.appbase.HQAppManager;
import android.util.Log;
import com.imnjh.imagepicker.util.PickerFiles;

import java.io.File;
import java.io.IOException;

public final class ImageFileCache extends FileStorage{

	   private final String folderName;

	   private final String folderPath;

    public ImageFileCache(final String folderName) {
        super();
        this.folderName = folderName;
        StringBuffer buffer = new StringBuffer(resolveCachePath());
        buffer.append(File.separatorChar);
        buffer.append(getFolderName());
        buffer.append(File.separatorChar);
        // With folderName "Image", the path ends in PickerSample/Image/, trailing separator
        // included.
        folderPath = buffer.toString();
        createNoMediaFile(folderPath);
    }

    private String resolveCachePath() {
        File file = PickerFiles.getCacheDir(HQAppManager.instance.getApplicationContext());
        String cachePath = file.getPath() + File.separator + "PickerSample";
        File folder = ensureDirectory(cachePath);
        return folder.getPath();
    }

    private File ensureDirectory(final String path) {
        File folder = new File(path);
        if (!folder.isDirectory()) {
            folder.mkdirs();
        }
        return folder;
    }

    public File getDirectory() {
        return ensureDirectory(folderPath);
    }

    public String getFolderName() {
        return folderName;
    }


	private void createNoMediaFile(final String path) {
	       ensureDirectory(path);

	        // createNewFile returns false without throwing when the file already exists, so
	        // building the cache again changes nothing; only an I/O failure reaches the catch,
	        // where it is logged.
	        File nomediafile = new File(path, ".nomedia");
			try {
				nomediafile.createNewFile();
			} catch (final IOException ex) {
				Log.e(ImageFileCache.class.getSimpleName(), "Failed to create ignore file.", ex);
			}
		}


}
