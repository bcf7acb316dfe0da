package com.google.android.gms.maps;

public final class R {

    private R() {
    }

    public static final class attr {
        public static final int ambientEnabled = 2130968629;
        public static final int cameraBearing = 2130968743;
        public static final int cameraMaxZoomPreference = 2130968744;
        public static final int cameraMinZoomPreference = 2130968745;
        public static final int cameraTargetLat = 2130968746;
        public static final int cameraTargetLng = 2130968747;
        public static final int cameraTilt = 2130968748;
        public static final int cameraZoom = 2130968749;
        public static final int latLngBoundsNorthEastLatitude = 2130969278;
        public static final int latLngBoundsNorthEastLongitude = 2130969279;
        public static final int latLngBoundsSouthWestLatitude = 2130969280;
        public static final int latLngBoundsSouthWestLongitude = 2130969281;
        public static final int liteMode = 2130969398;
        public static final int mapType = 2130969413;
        public static final int uiCompass = 2130969890;
        public static final int uiMapToolbar = 2130969891;
        public static final int uiRotateGestures = 2130969892;
        public static final int uiScrollGestures = 2130969893;
        public static final int uiTiltGestures = 2130969894;
        public static final int uiZoomControls = 2130969895;
        public static final int uiZoomGestures = 2130969896;
        public static final int useViewLifecycle = 2130969900;
        public static final int zOrderOnTop = 2130969942;

        private attr() {
        }
    }

    public static final class id {
        public static final int hybrid = 2131363180;
        public static final int none = 2131364882;
        public static final int normal = 2131364883;
        public static final int satellite = 2131365371;
        public static final int terrain = 2131365598;

        private id() {
        }
    }

    public static final class styleable {
        public static final int[] MapAttrs;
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
        public static final int MapAttrs_uiTiltGestures = 18;
        public static final int MapAttrs_uiZoomControls = 19;
        public static final int MapAttrs_uiZoomGestures = 20;
        public static final int MapAttrs_useViewLifecycle = 21;
        public static final int MapAttrs_zOrderOnTop = 22;

        static {
            MapAttrs = new int[]{
                    attr.ambientEnabled,
                    attr.cameraBearing,
                    attr.cameraMaxZoomPreference,
                    attr.cameraMinZoomPreference,
                    attr.cameraTargetLat,
                    attr.cameraTargetLng,
                    attr.cameraTilt,
                    attr.cameraZoom,
                    attr.latLngBoundsNorthEastLatitude,
                    attr.latLngBoundsNorthEastLongitude,
                    attr.latLngBoundsSouthWestLatitude,
                    attr.latLngBoundsSouthWestLongitude,
                    attr.liteMode,
                    attr.mapType,
                    attr.uiCompass,
                    attr.uiMapToolbar,
                    attr.uiRotateGestures,
                    attr.uiScrollGestures,
                    attr.uiTiltGestures,
                    attr.uiZoomControls,
                    attr.uiZoomGestures,
                    attr.useViewLifecycle,
                    attr.zOrderOnTop
            };
        }

        private styleable() {
        }
    }
}
