package lk.letsta.whitelabel.models;

/**
 * A message's kind comes from its attachment's type: "audio", "video", "image" or "pdf".
 */
public class Message {

    public String attachment_type;

    public boolean isAudio() {
        return "audio".equals(attachment_type);
    }

    public boolean isVideo() {
        return "video".equals(attachment_type);
    }

    public boolean isImage() {
        return "image".equals(attachment_type);
    }

    public boolean isPDF() {
        return "pdf".equals(attachment_type);
    }
}
