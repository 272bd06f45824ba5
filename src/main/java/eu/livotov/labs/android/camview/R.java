package eu.livotov.labs.android.camview;

public final class R {

    private  R (){}
    public static final class drawable {

        private  drawable (){}
        public static final int camview_scanner_frame=0x7f0800a3;
    }
    public static final class id {


        private  id (){}
        public static final int cameraHud=0x7f0900b6;
        public static final int camview_camera=0x7f0900b9;
        public static final int camview_core_msg_livedataprocess_ok =0x7f0900ba;
        public static final int camview_core_msg_livedataprocess_quit =0x7f0900bb;
        public static final int camview_core_msg_livedataprocess_request =0x7f0900bc;
    }
    public static final class layout {

        private  layout (){}
        public static final int camview_view_scanner=0x7f0c005a;
    }
    public static final class raw {

        private  raw (){}
        public static final int camview_beep=0x7f0f0014;
    }
    public static final class string {

        private  string (){}
        public static final int camview_string_camerainfragment_error=0x7f100097;
    }
}
