package calnoto.melmerio.com.apicore;

/**
 * 功能：资源ID
 */
public final class R {
    private R() {}

    public static final class string {

        public static final int app_name = 0x7f0e0039;
        private string() {}
    }
}
