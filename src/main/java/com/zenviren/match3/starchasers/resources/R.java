package com.zenviren.match3.starchasers.resources;

public final class R {
    private R() {}

    public static final class drawable {
        public static final int ic_launcher =
            0x7f060086;
        public static final int ic_noti_icon =
            0x7f060087;
        public static final int notify_icon_small =
            0x7f06009c;

        private drawable() {}
    }

    public static final class layout {
        public static final int notification_layout =
            0x7f09002d;
        private layout() {}
    }

    public static final class integer {
        public static final int google_play_services_version =
            0x7f080004;

        private integer() {}
    }

    public static final class id {
        public static final int notification_background1 =
            0x7f07006a;
        public static final int notification_icon =
            0x7f07006b;
        public static final int notification_info =
            0x7f07006c;
        public static final int notification_line1 =
            0x7f07006d;
        public static final int notification_line3 =
            0x7f07006e;
        public static final int notification_progress =
            0x7f07006f;
        public static final int notification_right_icon =
            0x7f070071;
        public static final int notification_text =
            0x7f070072;
        public static final int notification_text2 =
            0x7f070073;
        public static final int notification_time =
            0x7f070074;
        public static final int notification_title =
            0x7f070075;
        public static final int status_bar_latest_event_content =
            0x7f07009d;
        public static final int time =
            0x7f0700a6;

        private id() {}
    }

    public static final class color {
        public static final int notification_template_icon_bg =
            0x7f040062;
        public static final int notification_template_icon_low_bg =
            0x7f040063;

        private color() {}
    }

    public static final class raw {
        public static final int push =
            0x7f0b0002;

        private raw() {}
    }

    public static final class string {
        public static final int app_name =
            0x7f0c001d;
        public static final int default_web_client_id =
            0x7f0c0057;
        public static final int gcm_defaultSenderId =
            0x7f0c005a;
        public static final int google_api_key =
            0x7f0c005c;
        public static final int google_app_id =
            0x7f0c005d;
        public static final int firebase_database_url =
            0x7f0c0059;

        private string() {}
    }
}
