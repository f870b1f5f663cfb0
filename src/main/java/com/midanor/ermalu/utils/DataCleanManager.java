/*
 * Empties the internal and external cache directories and any extra directories given, deleting
 * their files and subdirectories but keeping the top directories themselves.
 */
package com.midanor.ermalu.utils;

import android.content.Context;

import java.io.File;

/**
 * 清除缓存：应用内部和外部缓存目录的内容，以及给定目录下的文件
 */
public class DataCleanManager {

    public static void cleanApplicationData(Context context, String... filepaths) {
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
        for (String path : filepaths) {
            deleteContents(new File(path));
        }
    }

    private static void deleteContents(File dir) {
        // A null external cache directory, a missing path or a plain file is skipped.
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        for (File file : dir.listFiles()) {
            if (file.isDirectory()) {
                // Contents go first because a directory must be empty before it can be deleted.
                deleteContents(file);
            }
            file.delete();
        }
    }
}
