package lk.letsta.whitelabel.core.clientversion;

/**
 * The backend's answer about the app's version. update is "REQUIRED" when the app must be updated
 * to go on.
 */
public class ClientVersionResponse {

    public String version;
    public String description;
    public String update;

    public class Settings {

        public class ExtraContent {
        }
    }
}
