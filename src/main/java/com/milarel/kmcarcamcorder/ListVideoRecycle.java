/*
 * Lists the recorded clips in the save folder as rows with a thumbnail, a formatted time and size,
 * a location line and a selection checkbox, and lets the user play, share, delete, lock or unlock
 * them. prepareVideoData rebuilds the shared videoList from disk and sorts it. The adapter holds
 * that same list object, so every clear, add or remove shows on the next notifyDataSetChanged. A
 * row tap opens VideoPlayback. A long press stores the row in selectVideoIndex before showing the
 * popup, and onMenuItemClick reads that index, so the popup must come from a long press. Each
 * checkbox writes "true" or "false" into its Video, and the bulk delete and countSelectedFile read
 * that text.
 */
package com.milarel.kmcarcamcorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListVideoRecycle extends AppCompatActivity implements  PopupMenu.OnMenuItemClickListener {
    private static final  int INTENT_VIDEO_PLAYBACK  =1;
    private static final int SHARE_FILE_REQUEST = 55;
    private Context mContext ;
    private RecyclerView recyclerView;
    /**
     * Holds one Video per listed clip. The adapter is given this same list, so it must be changed
     * in place (clear, add, remove) rather than replaced, or the adapter would keep showing the
     * old list.
     */
    private List<Video> videoList=new ArrayList<>();
    private VideoAdapter mVideoAdapter;
    private FileUtil fileUtil;
    /**
     * Sort direction by file name. It is loaded from the "sortasc" preference in onCreate, and the
     * sort menu item flips it and saves it back.
     */
    private boolean sortAsc = true ;
    /**
     * Toggled by the select-all menu item. Its text form, "true" or "false", becomes every Video's
     * check value when the list is rebuilt.
     */
    private Boolean selectAll = false;
    /**
     * Row chosen by the last long press or checkbox tap. onMenuItemClick and its dialog callbacks
     * read it, so it must be set before a popup item is handled.
     */
    private int selectVideoIndex ;
    /**
     * Registered in onCreate, before the activity starts, as the Activity Result API requires, and
     * unregistered in onDestroy.
     */
    ActivityResultLauncher<Intent> startVideoPlaybackResultLauncher;
    ActivityResultLauncher<Intent> startShareResultLauncher;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks guard against a launcher that was never registered.
        if(startVideoPlaybackResultLauncher !=null) {
            startVideoPlaybackResultLauncher.unregister();
        }

        if(startShareResultLauncher!=null)
        {
            startShareResultLauncher.unregister();
        }

    }

    @Override
    protected void onPause() {

        super.onPause();
        MyApplication.activityPaused();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.ActivityResumed();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.list_video_recycle_menu, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Counted before the switch, so the delete branch and its dialog text use the selection as
        // it was when the menu item was tapped.
        final int numofSelectedFile = countSelectedFile();
        switch (item.getItemId()){
            case R.id.menu_sort:
                // Flips the order, stores it so the next visit keeps it, and rebuilds the list.
                // Passing "false" clears every checkbox.
                sortAsc = !sortAsc;
                SharedPreferences.Editor editor = pref.edit();
                editor.putBoolean("sortasc",sortAsc);
                editor.apply();
                prepareVideoData("false");
                break;
            case R.id.menu_selectall:
                // Each tap alternates between selecting and clearing all rows: prepareVideoData
                // rebuilds every Video with check set to the flag's text.
                selectAll = !selectAll;
                prepareVideoData(selectAll.toString());
                break;
            case R.id.menu_delete:
                // With nothing checked, only an informational dialog is shown and nothing is
                // deleted.
                if(numofSelectedFile==0)
                {
                    showDialogNoSelectedFile();
                } else {
                    new AlertDialog.Builder(ListVideoRecycle.this,Constants.DIALOG_THEME)
                            .setMessage(getString(R.string.deletevideo_message) + numofSelectedFile + " " + getString(R.string.deletevideo_file))
                            .setPositiveButton(R.string.confrim_ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    try {
                                        for (int x = videoList.size() - 1; x >= 0; x--) {

                                            if (videoList.get(x).getCheck().equals("true")) {
                                                // The inner loop starts once the outer loop finds a
                                                // checked row, and it removes every checked row. It
                                                // goes from the last index down, so each removal
                                                // leaves the lower indices still to be visited
                                                // unchanged.
                                                for (int j = videoList.size() - 1; j >= 0; j--) {
                                                    if (videoList.get(j).getCheck().equals("true")) {

                                                        final String videopath = MyApplication.getSavePath() + "/" + videoList.get(j).getFilename();
                                                        // The sidecar .json with the clip's location data
                                                        // shares the clip's name with ".mp4" replaced, e.g.
                                                        // clip.mp4 and clip.json.
                                                        final String jsonpath = MyApplication.getSavePath() + "/" + videoList.get(j).getFilename().replace(".mp4", ".json");
                                                        try {

                                                            final File vidoefile = new File(videopath);
                                                            final File jsonfile = new File(jsonpath);
                                                            // This runs from the dialog's click handler, which
                                                            // is already on the UI thread, so runOnUiThread runs
                                                            // the body at once. Both files are therefore deleted
                                                            // before the row is removed from the list.
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    vidoefile.delete();
                                                                    jsonfile.delete();
                                                                }
                                                            });

                                                            videoList.remove(j);
                                                        } catch (Exception e) {
                                                            e.printStackTrace();
                                                        }

                                                    }
                                                }

                                            }

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // One full refresh after all removals, since row positions
                                    // have shifted.
                                    mVideoAdapter.notifyDataSetChanged();
                                }
                            })
                            .setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                }
                break;
            case android.R.id.home:
                onBackPressed();
                break;
        }
        // Returns true for every item, including ones the switch does not handle.
        return true;
    }

    /**
     * Counts rows whose check text is exactly "true". An empty list gives 0.
     */
    private int countSelectedFile()
    {
        int count = 0 ;
        for(int i = videoList.size()-1; i >=0; i--){
            if(videoList.get(i).getCheck().equals("true")){
                count ++;
            }
        }

        return count;
    }
    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is fixed to landscape, or to reversed landscape when the app setting asks
        // for it, before the layout is inflated.
        if(MyApplication.getReverseLandscapeMode()){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        setContentView(R.layout.activity_list_video_recycle);

        mContext=this;
        fileUtil =new FileUtil(this);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Installs a process-wide handler for uncaught exceptions only when error saving is
        // switched on.
        if(MyApplication.isSaveError()){
            Thread.setDefaultUncaughtExceptionHandler(new CustomizedExceptionHandler(this));
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.video_list);
        }


        // Loaded before the first prepareVideoData call so the initial list already uses the saved
        // order. It defaults to ascending.
        sortAsc = pref.getBoolean("sortasc",true);
        recyclerView  = findViewById(R.id.recyclerView);
        // Given the activity's own videoList, which prepareVideoData fills in place.
        mVideoAdapter = new VideoAdapter(videoList);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mVideoAdapter);
        prepareVideoData("false");
        startVideoPlaybackResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // When playback returns RESULT_OK, the activity closes and restarts itself
                        // with its original intent, so the list is read from disk again.
                        if (result.getResultCode() == Activity.RESULT_OK ) {
                            finish();
                            startActivity(getIntent());
                        }

                    }
                });

        startShareResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // On API 29 and above, sharing switched the screen to portrait, so
                        // landscape is restored here, whatever the chooser returns.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            if(MyApplication.getReverseLandscapeMode()){
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);

                            } else {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            }


                        }

                    }
                });

    }

    /**
     * Rebuilds videoList from the save folder. Every name containing "mp4" anywhere becomes a
     * Video whose check text is selectall and whose address line comes from the matching .json
     * file. The list is then sorted by file name, ignoring case, ascending or descending according
     * to sortAsc, and the adapter is refreshed.
     */
    private void prepareVideoData(String selectall){
        File f = new File(MyApplication.getSavePath());
        File[] file = f.listFiles();
        // Cleared before reading so repeated calls never duplicate rows.
        videoList.clear();

        // The toast reacts only to an empty folder. A folder holding only non-mp4 files shows an
        // empty list with no toast.
        if(file.length==0){
            Toast.makeText(this,R.string.no_video_files, Toast.LENGTH_LONG).show();
        }
        for (int i = 0; i < file.length; i++) {
            if (file[i].getName().indexOf("mp4") !=-1) {

                String filename = file[i].getName();
                // Every "mp4" in the name is replaced, e.g. clip.mp4 becomes clip.json.
                // getAddressFromJson repeats the replacement, which then finds nothing left to
                // change.
                String address =  getAddressFromJson(MyApplication.getSavePath() + "/" + filename.replace("mp4","json"));
                String fileAddress = MyApplication.getSavePath() + "/" + file[i].getName();
                Video video = new Video(filename, address, selectall, fileAddress);
                videoList.add(video);
            }
        }

        Collections.sort(videoList, new Comparator<Video>() {
            @Override
            public int compare(Video o1, Video o2) {
                if (sortAsc) {
                    return o1.getFilename().compareToIgnoreCase(o2.getFilename());
                }

                return o2.getFilename().compareToIgnoreCase(o1.getFilename());
            }
        });

        mVideoAdapter.notifyDataSetChanged();
    }

    /**
     * Reads the first object of the JSON array in the sidecar file. It returns "address - speed",
     * or "latlon - speed" when address is empty, or the no-location text when both are empty. A
     * missing file, a read error, bad JSON or a missing key all give an empty string, since
     * getString and get throw JSONException for a missing key.
     */
    private String getAddressFromJson(String mp4file){
        String jsonfile = mp4file.replace("mp4","json");
        File jsonf = new File(jsonfile);
        String speed ;
        if(jsonf.exists()){
            try (FileInputStream stream = new FileInputStream(jsonfile)) {
                FileChannel fc = stream.getChannel();
                // Maps the whole file read-only and decodes it with the platform default charset.
                MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
                String jsonStr = Charset.defaultCharset().decode(bb).toString();
                JSONArray jsonAry = new JSONArray(jsonStr);
                // Only the first record is read. An empty array throws JSONException and yields
                // "".
                JSONObject rec = jsonAry.getJSONObject(0);
                String address = rec.getString("address");
                speed = rec.getString("speed");
                if(!address.equals("")) {

                    return address + " - " + speed;
                }
                if(!rec.get("latlon").toString().equals("")){
                    return rec.get("latlon").toString() + " - " + speed;
                }

                return getString(R.string.no_location_information);

            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Builds a small video thumbnail off the UI thread and shows it in a row holder in place of
     * that row's progress spinner.
     */
    class LoadThumbnailImage extends AsyncTask<Object,Void,Bitmap> {

        private VideoAdapter.MyViewHolder v;
        private int position;
        private String videoPath;

        public LoadThumbnailImage(VideoAdapter.MyViewHolder v,String vp) {
            this.v = v;
            // Remembered at start so onPostExecute can tell whether the holder now shows a
            // different row.
            this.position=v.getLayoutPosition();
            this.videoPath=vp;
        }


        @Override
        protected Bitmap doInBackground(Object... params) {
            // Runs on a background thread. A null result, when no frame can be read, clears the
            // image in onPostExecute.
            return ThumbnailUtils.createVideoThumbnail(videoPath,MediaStore.Video.Thumbnails.MICRO_KIND);
        }

        @Override
        protected void onPostExecute(Bitmap result) {

            // Skip if the holder has been recycled for another row meanwhile
            if (v.getLayoutPosition()==position)
            {
                v.progressBar.setVisibility(View.INVISIBLE);
                v.thumbnail.setVisibility(View.VISIBLE);
                v.thumbnail.setImageBitmap(result);
            }

        }
    }

    /**
     * Binds Video entries to rows of the video_list layout. The list it holds is the activity's
     * own videoList reference, not a copy.
     */
    public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.MyViewHolder>{


        private List<Video> videoList;
        /**
         * Set on each bind and passed straight to that bind's thumbnail task.
         */
        private String videoPath;

        public VideoAdapter(List<Video> vl) {
            this.videoList = vl;
        }

        /**
         * Looks up a row's views once and attaches its checkbox, click and long-click listeners.
         * The listeners call getAdapterPosition at click time, so they follow whichever row the
         * holder currently shows.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder{

            public TextView fileName,fileDisplayName;
            public AutofitTextView address;
            public ImageView thumbnail,protect;
            public CheckBox check;
            public  ProgressBar  progressBar ;
            public MyViewHolder(View v) {
                super(v);
                View thisView =v;
                thumbnail=v.findViewById(R.id.item_listview_thumbnail);
                fileName =v.findViewById(R.id.item_listview_filename);
                fileDisplayName = v.findViewById(R.id.item_listview_display);
                address=v.findViewById(R.id.item_listview_address);
                protect = v.findViewById(R.id.item_listview_protectfile);
                check  =v.findViewById(R.id.item_listview_selectfile);

                check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Stores "true" or "false" text in the Video so the checked state survives
                        // view recycling. onBindViewHolder restores it from there.
                        int i =getAdapterPosition();
                        selectVideoIndex = i ;
                        videoList.get(i).setCheck(""+check.isChecked());
                        // Skips the drawables' transition animation so the row shows the new
                        // checkbox state at once.
                        thisView.jumpDrawablesToCurrentState();
                    }
                });

                progressBar =v.findViewById(R.id.item_listview_progressbar);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        try {
                            // Uses the text of fileName, which onBindViewHolder sets to the
                            // Video's file name.
                            startVideoPlayBack(fileName.getText().toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        selectVideoIndex= getAdapterPosition();
                        PopupMenu popup  = new PopupMenu(ListVideoRecycle.this,MyViewHolder.this.itemView, Gravity.CENTER_HORIZONTAL);
                        // Force icons to show in the popup menu
                        try{
                            // If the menu class has no such method, the exception is printed and
                            // the popup shows without icons.
                            Method method = popup.getMenu().getClass()
                                    .getDeclaredMethod("setOptionalIconsVisible",boolean.class);
                            method.setAccessible(true);
                            method.invoke(popup.getMenu(),true);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        popup.setOnMenuItemClickListener(ListVideoRecycle.this);
                        popup.inflate(R.menu.listvideo_popupmenu);
                        Menu menu = popup.getMenu();
                        // A name counts as locked when "Locked" occurs after its first character
                        // (indexOf > 0). Item 1 of the inflated menu is relabelled to offer the
                        // opposite action.
                        if(videoList.get(selectVideoIndex).getFilename().indexOf("Locked") > 0){
                            menu.getItem(1).setTitle(R.string.mnu_unprotect_file);
                            menu.getItem(1).setIcon(R.drawable.ic_popup_menu_unprotect_24);
                        } else {
                            menu.getItem(1).setTitle(R.string.mnu_protect_file);
                            menu.getItem(1).setIcon(R.drawable.ic_popup_menu_protect_24);
                        }

                        popup.show() ;
                        return true;
                    }
                });

            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.video_list, parent, false);
            return new MyViewHolder(itemView);

        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int pos) {
            Video video =videoList.get(pos) ;
            String videoName= video.getFilename();
            // The first 15 characters of the name, the length of the yyyyMMdd HHmmss pattern, are
            // parsed and shown in the user's date and time format with the file size. A name that
            // is too short or in another shape throws, and the line is left empty.
            SimpleDateFormat sd = new SimpleDateFormat("yyyyMMdd HHmmss");
            // Keeps only the part after the last '/'. With no '/', lastIndexOf gives -1, so
            // substring starts at 0 and the whole name is kept.
            String shortName = videoName.substring(videoName.lastIndexOf("/") + 1);
            SharedPreferences sharePref = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Defaults used when the user never set a format.
            String dformat = sharePref.getString("dateformat", "dd/MM/yyyy");
            String tformat = sharePref.getString("timeformat", "HH:mm:ss");
            SimpleDateFormat sendd = new SimpleDateFormat(dformat +" "+tformat);
            File videoFile = new File(MyApplication.getSavePath() + "/" +video.getFilename());
            String  fileSizeStr = fileUtil.getReadableSize(videoFile.length());
            try {
                Date date=sd.parse(shortName.substring(0,15));
                holder.fileDisplayName.setText(sendd.format(date) + " Size " + fileSizeStr);
            } catch (Exception e) {
                holder.fileDisplayName.setText("");

            }
            holder.fileName.setText(videoName);
            holder.address.setText(video.getAddress());
            // Restores the checkbox from the stored text. Anything other than "true" (ignoring
            // case) gives unchecked.
            holder.check.setChecked(Boolean.parseBoolean(video.getCheck()));
            videoPath = MyApplication.getSavePath() + "/" +videoName;
            if(video.getFilename().indexOf("Locked") > 0) {
                holder.protect.setVisibility(View.VISIBLE);
            } else {
                holder.protect.setVisibility(View.INVISIBLE);
            }
            // Shows the spinner and hides the old thumbnail until the new task finishes, so a
            // recycled holder does not briefly show another clip's image.
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.thumbnail.setVisibility(View.INVISIBLE);

            // One task is started per bind. A result for a holder rebound in the meantime is
            // dropped in onPostExecute.
            new LoadThumbnailImage(holder,videoPath).execute();

        }

        @Override
        public int getItemCount() {
            return videoList.size();
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Read once here and used by every branch, including dialog callbacks that run later.
        final String selectFileName = videoList.get(selectVideoIndex).getFilename();
        switch (item.getItemId()) {
            case R.id.Play:
                startVideoPlayBack(selectFileName);
                return true;
            case R.id.Delete:
                new AlertDialog.Builder(this,Constants.DIALOG_THEME).setMessage(R.string.confirm_delete_file)
                        .setPositiveButton(R.string.confrim_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Deletion is handed to FileUtil by file name, and then
                                        // the row at the stored index is removed.
                                        fileUtil.killVideoFile(selectFileName);
                                        videoList.remove(selectVideoIndex);
                                        mVideoAdapter.notifyDataSetChanged();
                                    }
                                });

                            }
                        })
                        .setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        })
                        .show();
                return true;
            case R.id.protect_unprotect:
                boolean lockedFile = false;
                String message ;
                // Uses the same "Locked" rule as the popup title, so the dialog text matches the
                // offered action.
                if(selectFileName.indexOf("Locked") >0){
                    message =getString(R.string.confirm_unlock);
                    lockedFile = true ;
                } else {
                    message = getString(R.string.confirm_lock);
                }
                final boolean isProtectFile = lockedFile;

                new AlertDialog.Builder(this,Constants.DIALOG_THEME).setMessage(message)
                    .setPositiveButton(R.string.confrim_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String newFile;
                            if(isProtectFile){
                                 // Strips the last extension before renaming, e.g. "clip.mp4"
                                 // becomes "clip". FileUtil returns the new path, and only its
                                 // part after the last '/' is stored as the file name.
                                 newFile = fileUtil.renameToUnProtectFile(selectFileName.replaceFirst("[.][^.]+$",""));
                            } else {
                                 newFile = fileUtil.renameToProtectFile(selectFileName.replaceFirst("[.][^.]+$", ""));
                            }

                            videoList.get(selectVideoIndex).setFilename(newFile.substring(newFile.lastIndexOf("/")+1));
                            mVideoAdapter.notifyDataSetChanged();

                        }
                    })
                    .setNegativeButton(R.string.confirm_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .show();

                return true;
            case R.id.Share:
                // Portrait is held while the chooser is open; the share result callback sets
                // landscape again on any result.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                String filename = MyApplication.getSavePath() + "/" + selectFileName;
                // The file is shared as a content URI from the app's FileProvider authority, not
                // as a file path.
                Uri mVideoUri = FileProvider.getUriForFile(mContext, getString(R.string.file_provider_authority), new File(filename));
                String shareFileName = filename.substring(filename.lastIndexOf("/") +1);
                Intent videoIntent = new Intent(Intent.ACTION_SEND);
                videoIntent.setType("video/mp4");
                videoIntent.putExtra(Intent.EXTRA_STREAM, mVideoUri);
                videoIntent.putExtra(Intent.EXTRA_SUBJECT, "KM Car Camcorder - " + shareFileName);
                videoIntent.putExtra(Intent.EXTRA_TEXT, "Sharing video...");

                        // Start the Intent
                startShareResultLauncher.launch(Intent.createChooser(videoIntent, "Share video"));

                return true;
            default:
                return false;
        }

    }

    /**
     * Tells the user that bulk delete needs at least one checked row. OK only closes the dialog.
     */
    private void showDialogNoSelectedFile(){
        new AlertDialog.Builder(ListVideoRecycle.this, Constants.DIALOG_THEME)
                .setMessage(R.string.novideofileselected)
                .setPositiveButton(R.string.confrim_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }
    /**
     * Opens VideoPlayback with the file name under the "playfile" extra. The launcher's callback
     * restarts this screen when playback returns RESULT_OK.
     */
    public  void startVideoPlayBack(String fileName){
        Intent intent = new Intent(getApplicationContext(), VideoPlayback.class);
        intent.putExtra("playfile", fileName);
        startVideoPlaybackResultLauncher.launch(intent);

    }
}
