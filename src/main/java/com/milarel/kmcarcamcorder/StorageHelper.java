/*
 * Lists the app folders that ContextCompat.getExternalFilesDirs returns, one for each external
 * storage volume, and lets the user pick one as the video folder. getStorageDisplay and
 * getStorageValue both walk that array and keep only writable folders, so a label's position
 * matches its path's position. The chosen path is stored in MyApplication and in the
 * "file_storage" preference. getInternalStorageDir supplies the first volume's folder as the
 * default. killCacheVideoFile removes mp4 files left in the app cache.
 */
package com.milarel.kmcarcamcorder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageHelper {
    private Context mContext;

    public StorageHelper(Context context) {
        this.mContext = context;
    }

    public CharSequence[] getStorageDisplay() {
        FileUtil fileUtil = new FileUtil(mContext);
        List<CharSequence> list_val = new ArrayList<CharSequence>();
        File[] fl = ContextCompat.getExternalFilesDirs(mContext, null);
        // Position in the volume array; the first entry is labelled device storage and later ones
        // SD card. It also advances for folders that can't be written, but not when an entry
        // throws, e.g. a null entry.
        int i = 0;
        for (File f : fl) {
            try {
                if (f.canWrite()) {
                    if (i == 0) {
                        // Each label carries the free space on that volume in readable form, as
                        // produced by FileUtil.
                        list_val.add("Device Storage - Free " + fileUtil.getReadableFileSize(fileUtil.getStorageFreeSpace(f.toString())));
                    } else {
                        list_val.add("SD Memory Card - Free " + fileUtil.getReadableFileSize(fileUtil.getStorageFreeSpace(f.toString())));
                    }
                }
                i++;
            } catch (Exception e) {
                //it's not writable
                e.printStackTrace();
            }
        }
        return list_val.toArray(new CharSequence[list_val.size()]);
    }

    public CharSequence[] getStorageValue() {
        List<CharSequence> list_val = new ArrayList<CharSequence>();
        File[] fl = ContextCompat.getExternalFilesDirs(mContext, null);
        for (File f : fl) {
            try {
                if (f.canWrite()) {
                    // Stores the full folder path, in the same order as the labels from
                    // getStorageDisplay.
                    list_val.add(f.toString());
                }
            } catch (Exception e) {
                //it's not writable
                e.printStackTrace();
            }
        }
        return list_val.toArray(new CharSequence[list_val.size()]);
    }

    public String getInternalStorageDir() {
        // Entry 0 of getExternalFilesDirs is the app folder on the primary shared storage volume.
        return ContextCompat.getExternalFilesDirs(mContext, null)[0].toString();
    }

    public void killCacheVideoFile() {
        File cacheDir = mContext.getCacheDir();

        for (File file : cacheDir.listFiles()) {
            // Deletes every cache entry whose path contains ".mp4" anywhere, not only at the end.
            if (file.toString().lastIndexOf(".mp4") > -1) {
                try {
                    file.delete();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }

    }

    public void showSelectStorageDialog() {
        CharSequence[] arrStorageDisplay = getStorageDisplay();
        String[] listViewDataArray = new String[arrStorageDisplay.length];
        int i = 0;
        for (CharSequence temp : arrStorageDisplay) {
            listViewDataArray[i++] = temp.toString();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Select video storage"); // Title of dialog
        // i equals the number of labels, so i - 1 preselects the last listed folder.
        builder.setSingleChoiceItems(listViewDataArray, i - 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ListView listView = ((AlertDialog) dialog).getListView();
                CharSequence[] fl = getStorageValue();
                // The checked position indexes the writable folders, listed as in the dialog. The
                // path is saved both in MyApplication and in "file_storage".
                MyApplication.setSavePath(fl[listView.getCheckedItemPosition()].toString());
                SharedPreferences mSharedPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
                SharedPreferences.Editor editor = mSharedPreference.edit();
                editor.putString("file_storage", fl[listView.getCheckedItemPosition()].toString());
                editor.apply();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show(); // show the dialog..
    }
}
