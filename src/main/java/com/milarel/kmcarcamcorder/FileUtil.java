/*
 * Manages the recording folder: it names new recordings by date and time, frees space by deleting
 * the oldest recordings together with their .json sidecars, marks recordings as protected by
 * adding _Locked to both files, and reports sizes. currentSavePath is shared by every
 * path-building method. It starts from the file_storage preference. prepareStorageForNewFile
 * rereads that preference, and getFileSaveName replaces it with MyApplication.getSavePath(), so
 * later calls act on whichever folder was read last. Deletion relies on name order matching age,
 * and on protected files keeping the _Locked mark that the rename methods add and remove.
 */
package com.milarel.kmcarcamcorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.CamcorderProfile;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Date;

public class FileUtil {

    private Context mContext;
    private StorageHelper storageHelper;
    private SharedPreferences mPreference;

    private String currentSavePath;

    public FileUtil(Context mContext) {

        this.mContext = mContext;
        storageHelper = new StorageHelper(mContext);
        mPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        currentSavePath = mPreference.getString("file_storage",storageHelper.getInternalStorageDir());

    }

    public String getReadableFileSize(long size){

        return getReadableSize(size);

    }

    public long getStorageFreeSpace(String directory){

        return storageFreeSpace(directory);

    }

    /**
     * Scales by the power of 1024 taken from the base-1024 log. 1536 gives (int)1.06 = 1 and
     * 1536/1024 = 1.5, so "1.5 KB". 500 gives group 0 and "500 B". A zero or negative size returns
     * a bare "0" with no unit.
     */
    public String getReadableSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024, digitGroups)) + " " + units[digitGroups];
    }

    /**
     * File.getFreeSpace returns 0 for a path that names no partition, so prepareStorageForNewFile
     * then sees too little space.
     */
    private long storageFreeSpace(String directory) {

        // number of unallocated bytes in the partition containing the directory
        return new File(directory).getFreeSpace();
    }

    public void killFile(String delFile){

        File fdelete = new File(delFile);
        if (fdelete.exists()) {
            try {
                fdelete.delete();
            }catch (Exception e){
                e.printStackTrace();
            }

        }

    }

    public void killVideoFile(String delFile){

        // delFile is a name inside currentSavePath: "a.mp4" removes "a.mp4" and "a.json". A name
        // without .mp4 yields the same path twice, and the second call finds nothing.
        String strFullPathVId = currentSavePath + "/" + delFile;
        String strFullPathJson = currentSavePath + "/" + delFile.replace(".mp4",".json");

        killFile(strFullPathVId);
        killFile(strFullPathJson);

    }

    /**
     * Returns bytes per minute for the profile chosen for this camera. Profiles not listed fall to
     * the 120 MB default. Each value is the MB count times 1048576, e.g. 70 * 1048576 = 73400320.
     */
    public long getEstimateSizeFromProfile(int cameraIndex){

        long estimateSizeOf1Minute = 0;
        int camcorderProfile = new CameraHelper(mContext).getCamcorderProfile(cameraIndex);
        switch (camcorderProfile) {
            case CamcorderProfile.QUALITY_HIGH:
                estimateSizeOf1Minute = 73400320; //70 MB per minute
                break;
            case CamcorderProfile.QUALITY_1080P:
                estimateSizeOf1Minute = 171966464; //164 MB per minute
                break;
            case CamcorderProfile.QUALITY_2160P:
                estimateSizeOf1Minute = 335544320; //320 MB per minute
                break;
            default:
                estimateSizeOf1Minute = 125829120; //120 MB per minute
                break;
        }

        return estimateSizeOf1Minute;

    }

    /**
     * When limitstorage is on, this enforces the storagesize cap, given in GB. It measures the
     * whole folder tree. If the total is at or above the cap, it deletes files in name order until
     * the remaining size drops below the cap.
     */
    public void controlStorage(){

        boolean limitStorage = mPreference.getBoolean("limitstorage",false);

        if(limitStorage) {

            File directory = new File(currentSavePath);

            // 1024L makes the product long. The default 16 gives 17179869184 bytes, which does not
            // fit in an int.
            long maxspace = mPreference.getInt("storagesize", 16) * 1024L * 1024 * 1024;
            long currentSaveSize = getFolderSize(directory);

            Log.d("kmapp", "controlStorate limitStorage=" + getReadableSize(maxspace) + " currentSaveSize=" + getReadableSize(currentSaveSize));

            if (maxspace > currentSaveSize) {
                return;
            }

            long totalDeleteFile = 0;
            String strFullPathVId;
            String strFullPathJson;
            int limitprotectfile = mPreference.getInt("limitprotectfile", 3);

            String content[] = directory.list();

            // Stems are yyyyMMdd kkmmss, so name order is age order and each .mp4 sits beside its
            // .json.
            java.util.Arrays.sort(content, 0, content.length);

            for (String item : content) {

                // Checked before each deletion. With a 16 GB cap and 17 GB saved, files are
                // removed until more than 1 GB has been freed.
                if (maxspace > currentSaveSize - totalDeleteFile) {
                    break;
                }

                strFullPathVId = currentSavePath + "/" + item;
                // For an item that is itself a .json, the replace changes nothing, so both paths
                // name the same file and the second delete finds it gone.
                strFullPathJson = currentSavePath + "/" + item.replace(".mp4", ".json");

                // This amounts to skipping a locked name unless the locked count exceeds the
                // limit. The count is redone on each pass, so with limit 3 and five locked files
                // the two oldest are deleted and three are kept.
                if (strFullPathVId.contains("Locked") && !(strFullPathVId.contains("Locked") && isProtectedFileOverLimit(currentSavePath, limitprotectfile))) {
                    continue;
                }

                File fdelete = new File(strFullPathVId);

                if (fdelete.exists()) {
                    try {
                        totalDeleteFile += fdelete.length();
                        Log.d("kmapp", "controlStorage delete file=" + fdelete.getName() + " size=" + getReadableSize(fdelete.length()));
                        fdelete.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                fdelete = new File(strFullPathJson);

                if (fdelete.exists()) {
                    try {
                        totalDeleteFile += fdelete.length();
                        fdelete.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    /**
     * Returns true once free space exceeds fileDuration * estimateFileSize, deleting the oldest
     * files under the same locked-file rule as controlStorage to get there. Returns false if the
     * folder cannot be listed or if deleting every eligible file is not enough.
     */
    public boolean prepareStorageForNewFile(int fileDuration, long estimateFileSize){

        //get storage path
        currentSavePath = mPreference.getString("file_storage",storageHelper.getInternalStorageDir());

        // int times long is computed in long: with the 70 MB per-minute estimate and a value of 5,
        // 5 * 73400320 = 367001600 bytes.
        long estimateSize = fileDuration * estimateFileSize;
        long storageFreeSpace = getStorageFreeSpace(currentSavePath); //check if free space in storage enough
        int limitprotectfile = mPreference.getInt("limitprotectfile", 3); //locked files are only deleted when there are more than this many
        if(storageFreeSpace > estimateSize){
            //enough space
            return true;
        }else{

            //not enough space, delete oldest files first
            File directory = new File(currentSavePath);

            String content[] = directory.list();
            // A folder that does not exist yet has nothing to delete.
            if (content == null) {
                return false;
            }

            java.util.Arrays.sort(content, 0, content.length);

            long totalDeleteFile = 0;
            String strFullPathVId;
            String strFullPathJson;
            for(String item : content){

                // Free space is not re-read from disk; the sizes of deleted files are added to the
                // first reading instead.
                if((storageFreeSpace + totalDeleteFile) > estimateSize) {
                    //enough space
                    return true;
                }

                strFullPathVId = currentSavePath + "/" + item;
                strFullPathJson = currentSavePath + "/" + item.replace(".mp4",".json");

                if(strFullPathVId.contains("Locked") && !(strFullPathVId.contains("Locked") && isProtectedFileOverLimit(currentSavePath,limitprotectfile))){
                    continue;
                }

                File fdelete = new File(strFullPathVId);

                if (fdelete.exists()) {
                    try {
                        totalDeleteFile += fdelete.length();
                        fdelete.delete();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

                fdelete = new File(strFullPathJson);

                if (fdelete.exists()) {
                    try {
                        totalDeleteFile += fdelete.length();
                        fdelete.delete();
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }

            }

            //already cleared files in storage but space is not enough or files can't be deleted
            return false;

        }

    }

    /**
     * Creates the save directory if it is missing and returns a stem with no extension. This
     * DateFormat reads "kk" as "HH" (00–23), so names sort in time order through midnight.
     */
    public String getFileSaveName(){

        //update file save path
        currentSavePath = MyApplication.getSavePath();

        File destDir = new File(currentSavePath);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        return (String) DateFormat.format("yyyyMMdd kkmmss", new Date());
    }

    /**
     * fileName is a stem without extension. Both the .mp4 and the .json are renamed to
     * stem_Locked. The returned path is built from the new name, not from renameTo's result.
     */
    public String renameToProtectFile(String fileName){

        File oldFile = new File(currentSavePath + "/" + fileName + ".mp4");
        File newFile = new File(currentSavePath + "/" + fileName + "_Locked.mp4");

        try{
            oldFile.renameTo(newFile);
        }catch (Exception e){
            e.printStackTrace();
        }

        File jsonFile = new File(currentSavePath + "/" + fileName + ".json");
        File newJsonFile = new File(currentSavePath + "/" + fileName + "_Locked.json");

        try{
            jsonFile.renameTo(newJsonFile);
        }catch (Exception e){
            e.printStackTrace();
        }

        return newFile.toString();

    }

    /**
     * fileName is the locked stem, so "x_Locked" becomes "x". replace removes every _Locked in the
     * stem.
     */
    public String renameToUnProtectFile(String fileName){

        File oldFile = new File(currentSavePath + "/" + fileName + ".mp4");
        File newFile = new File(currentSavePath + "/" + fileName.replace("_Locked","") + ".mp4");

        try{
            oldFile.renameTo(newFile);
        }catch (Exception e){
            e.printStackTrace();
        }

        File jsonFile = new File(currentSavePath + "/" + fileName + ".json");
        File newJsonFile = new File(currentSavePath + "/" + fileName.replace("_Locked","") + ".json");

        try{
            jsonFile.renameTo(newJsonFile);
        }catch (Exception e){
            e.printStackTrace();
        }

        return newFile.toString();

    }

    /**
     * Counts names containing Locked.mp4 directly in path, not in subfolders, and compares
     * strictly. With limit 3, four locked files return true and three return false.
     */
    public boolean isProtectedFileOverLimit(String path, int limit) {

        int protectedMovieCount=0;

        File f = new File(path);
        String[] flist = f.list();
        for (int i=0; i<flist.length; i++) {
            String name = flist[i];
            if(name.contains("Locked.mp4")) protectedMovieCount++;
        }

        return (protectedMovieCount>limit);
    }

    /**
     * try-with-resources closes both streams, also on exceptions. read returns -1 at end of file,
     * which ends the loop, and each chunk of up to 1024 bytes is written with its actual length.
     */
    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src)) {
            try (OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }
    }

    //get folder size and subfolder size
    public long getFolderSize(File f) {
        long size = 0;
        // Recursion sums the length of every file in the tree. A plain file returns its own
        // length, and directories count only through their contents.
        if (f.isDirectory()) {
            for (File file : f.listFiles()) {
                size += getFolderSize(file);
            }
        } else {
            size = f.length();
        }
        return size;
    }

}
