package com.welsazo.spansetau;

import android.os.Environment;

import com.welsazo.spansetau.models.Inspection;
import com.welsazo.spansetau.models.PDA_User;
import com.welsazo.spansetau.models.RAMS;
import com.welsazo.spansetau.models.view.Job;
import com.welsazo.spansetau.models.view.JobEquip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * State shared by the screens: the database and what the user has chosen.
 */
public class Shared {
    public static MySQLHelper db;

    // ImagesURLCurrent is relative on purpose: step 4 passes it to getExternalFilesDir, so it has to
    // name the folder the camera writes into (getExternalFilesDir(DIRECTORY_PICTURES)). ImagesURLLocal
    // is used as a plain File path, so it is absolute: the inspections' photo folders (one per
    // inspection id) in the app's own external files folder.
    public static String ImagesURLCurrent = Environment.DIRECTORY_PICTURES + "/";
    public static String ImagesURLLocal = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/com.welsazo.spansetau/files/Inspections/";

    public static class Data {
        public static PDA_User LoggedInUser;
        public static Job SelectedJob;
        public static JobEquip SelectedEquip;
        public static RAMS MethodRAMS;
        public static RAMS RiskRAMS;
        public static Inspection Inspection;
    }

    /** Deletes the files in a folder (not the folder). */
    public static void DeleteFiles(File directory) {
        File[] files = directory.listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) deleteFolder(f);
            else f.delete();
        }
    }

    /** Copies a folder's files (and sub-folders) into target, making it when needed. */
    public static void copyDirectory(File source, File target) throws IOException {
        if (source.isDirectory()) {
            if (!target.exists() && !target.mkdirs())
                throw new IOException("Cannot create " + target);
            String[] children = source.list();
            if (children == null) return;
            for (String child : children)
                copyDirectory(new File(source, child), new File(target, child));
        } else {
            InputStream in = new FileInputStream(source);
            try {
                OutputStream out = new FileOutputStream(target);
                try {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }
    }

    /** Deletes a folder with everything in it. */
    public static void deleteFolder(File folder) {
        DeleteFiles(folder);
        folder.delete();
    }
}
