package com.milarel.kmcarcamcorder;

import android.hardware.Camera;
import android.media.CamcorderProfile;

import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

/** The host's part: a phone with a back camera (id 0) and a front camera (id 1). */
final class Device {

    private Device() {
    }

    static void addCameras() {
        int[][] sizes = {{CamcorderProfile.QUALITY_480P, 720, 480}, {CamcorderProfile.QUALITY_720P, 1280, 720},
                {CamcorderProfile.QUALITY_1080P, 1920, 1080}};
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
            for (int[] size : sizes) {
                ShadowCamcorderProfile.addProfile(id, size[0], ShadowCamcorderProfile.createProfile(
                        30, size[0], 2, 2, 8000000, 30, size[1], size[2], 3, 96000, 44100, 2));
            }
        }
    }
}
