package com.google.android.gms.maps;

public final class R {
  private R() {}

  public static final class attr {
    public static final int ambientEnabled = 0x7f040036;

    public static final int cameraBearing = 0x7f040088;

    public static final int cameraMaxZoomPreference = 0x7f040089;

    public static final int cameraMinZoomPreference = 0x7f04008a;

    public static final int cameraTargetLat = 0x7f04008b;

    public static final int cameraTargetLng = 0x7f04008c;

    public static final int cameraTilt = 0x7f04008d;

    public static final int cameraZoom = 0x7f04008e;

    public static final int latLngBoundsNorthEastLatitude = 0x7f04020a;

    public static final int latLngBoundsNorthEastLongitude = 0x7f04020b;

    public static final int latLngBoundsSouthWestLatitude = 0x7f04020c;

    public static final int latLngBoundsSouthWestLongitude = 0x7f04020d;

    public static final int liteMode = 0x7f04026b;

    public static final int mapType = 0x7f04026e;

    public static final int uiCompass = 0x7f04040d;

    public static final int uiMapToolbar = 0x7f04040e;

    public static final int uiRotateGestures = 0x7f04040f;

    public static final int uiScrollGestures = 0x7f040410;

    public static final int uiScrollGesturesDuringRotateOrZoom = 0x7f040411;

    public static final int uiTiltGestures = 0x7f040412;

    public static final int uiZoomControls = 0x7f040413;

    public static final int uiZoomGestures = 0x7f040414;

    public static final int useViewLifecycle = 0x7f04041a;

    public static final int zOrderOnTop = 0x7f04043c;

    private attr() {}
  }

  public static final class id {
    public static final int hybrid = 0x7f0900e7;

    public static final int none = 0x7f090166;

    public static final int normal = 0x7f090167;

    public static final int satellite = 0x7f09018f;

    public static final int terrain = 0x7f0901e1;

    private id() {}
  }

  public static final class styleable {
    public static final int MapAttrs_ambientEnabled = 0;

    public static final int MapAttrs_cameraBearing = 1;

    public static final int MapAttrs_cameraMaxZoomPreference = 2;

    public static final int MapAttrs_cameraMinZoomPreference = 3;

    public static final int MapAttrs_cameraTargetLat = 4;

    public static final int MapAttrs_cameraTargetLng = 5;

    public static final int MapAttrs_cameraTilt = 6;

    public static final int MapAttrs_cameraZoom = 7;

    public static final int MapAttrs_latLngBoundsNorthEastLatitude = 8;

    public static final int MapAttrs_latLngBoundsNorthEastLongitude = 9;

    public static final int MapAttrs_latLngBoundsSouthWestLatitude = 10;

    public static final int MapAttrs_latLngBoundsSouthWestLongitude = 11;

    public static final int MapAttrs_liteMode = 12;

    public static final int MapAttrs_mapType = 13;

    public static final int MapAttrs_uiCompass = 14;

    public static final int MapAttrs_uiMapToolbar = 15;

    public static final int MapAttrs_uiRotateGestures = 16;

    public static final int MapAttrs_uiScrollGestures = 17;

    public static final int MapAttrs_uiScrollGesturesDuringRotateOrZoom = 18;

    public static final int MapAttrs_uiTiltGestures = 19;

    public static final int MapAttrs_uiZoomControls = 20;

    public static final int MapAttrs_uiZoomGestures = 21;

    public static final int MapAttrs_useViewLifecycle = 22;

    public static final int MapAttrs_zOrderOnTop = 23;

    public static final int[] MapAttrs = {
      0x7f040036, 0x7f040088, 0x7f040089, 0x7f04008a,
      0x7f04008b, 0x7f04008c, 0x7f04008d, 0x7f04008e,
      0x7f04020a, 0x7f04020b, 0x7f04020c, 0x7f04020d,
      0x7f04026b, 0x7f04026e, 0x7f04040d, 0x7f04040e,
      0x7f04040f, 0x7f040410, 0x7f040411, 0x7f040412,
      0x7f040413, 0x7f040414, 0x7f04041a, 0x7f04043c
    };

    private styleable() {}
  }
}
