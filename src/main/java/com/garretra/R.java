package com.garretra;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int app_name = 2131623993;

        private string() {
        }
    }

    public static final class raw {
        public static final int bh_1280_720 = 2131558401;
        public static final int bh_1280_960 = 2131558402;
        public static final int bh_640_480 = 2131558403;
        public static final int header_1280_720 = 2131558408;
        public static final int header_1280_960 = 2131558409;
        public static final int header_640_480 = 2131558410;

        private raw() {
        }
    }
}
