package com.milarel.kmcarcamcorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class CameraHelper {
    private static final String[] PROFILE_NAMES = {"480P", "720P", "1080P", "2160P"};
    private static final int[] PROFILE_QUALITIES = {
            CamcorderProfile.QUALITY_480P,
            CamcorderProfile.QUALITY_720P,
            CamcorderProfile.QUALITY_1080P,
            CamcorderProfile.QUALITY_2160P};

    private Context mContext;

    public CameraHelper(Context context) {
        this.mContext = context;
    }

    public int getBackFacingCameraID() {
        return findCameraID(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public int getFrontFacingCameraID() {
        return findCameraID(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public boolean hasFrontFacingCamera() {
        return getFrontFacingCameraID() != -1;
    }

    public boolean isFrontFacingCamera(int id) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /**
     * Id of the first camera with the given facing, or -1 when there is none.
     */
    private int findCameraID(int facing) {
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Names of the recording profiles the camera has, lowest quality first.
     */
    public List<String> getSupportedProfile(int cameraId) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < PROFILE_NAMES.length; i++) {
            if (CamcorderProfile.hasProfile(cameraId, PROFILE_QUALITIES[i])) {
                list.add(PROFILE_NAMES[i]);
            }
        }
        return list;
    }

    /**
     * "720P" when the camera has it, else the first profile it has. A camera with no profile
     * (or a missing camera, id -1) also gets "720P".
     */
    public String getDefaultProfile(int cameraId) {
        List<String> list = getSupportedProfile(cameraId);
        if (list.contains("720P") || list.isEmpty()) {
            return "720P";
        }
        return list.get(0);
    }

    /**
     * CamcorderProfile.QUALITY_* constant of the profile saved for the camera. An index of -1
     * means the back camera.
     */
    public int getCamcorderProfile(int cameraIndex) {
        int cameraId = cameraIndex;
        if (cameraId == -1) {
            cameraId = getBackFacingCameraID();
        }

        String key = "cambackprofile";
        if (cameraId != -1 && isFrontFacingCamera(cameraId)) {
            key = "camfrontprofile";
        }

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String profile = preferences.getString(key, getDefaultProfile(cameraId));
        return qualityOf(profile);
    }

    /**
     * Sets the recorder's sources, format, encoders, size and rates from the profile saved for
     * the camera. The audio source and the audio settings are set only with sound: audio encoder
     * options with no audio source make the recorder fail.
     */
    public void setRecorderProfile(MediaRecorder mediaRecorder, int cameraIndex, boolean captureWithSound) {
        CamcorderProfile profile = CamcorderProfile.get(getCamcorderProfile(cameraIndex));

        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        if (captureWithSound) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        }
        // MediaRecorder needs its sources set before the output format, and the encoders, sizes
        // and rates set after it, or it throws IllegalStateException.
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(profile.videoCodec);
        mediaRecorder.setVideoEncodingBitRate(profile.videoBitRate);
        mediaRecorder.setVideoFrameRate(profile.videoFrameRate);
        mediaRecorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);
        if (captureWithSound) {
            mediaRecorder.setAudioChannels(profile.audioChannels);
            mediaRecorder.setAudioSamplingRate(profile.audioSampleRate);
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
            mediaRecorder.setAudioEncodingBitRate(profile.audioBitRate);
        }
    }

    private int qualityOf(String profile) {
        for (int i = 0; i < PROFILE_NAMES.length; i++) {
            if (PROFILE_NAMES[i].equals(profile)) {
                return PROFILE_QUALITIES[i];
            }
        }
        return CamcorderProfile.QUALITY_720P;
    }
}
