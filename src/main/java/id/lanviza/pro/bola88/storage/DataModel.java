/*
 * Holds one notification row for display. Of the constructor arguments, it keeps only the id,
 * title, type, message, read flag and date.
 */
package id.lanviza.pro.bola88.storage;

public class DataModel {
    private final int notifId;
    private final String notifTitle;
    private final String type;
    private final String notifMessage;
    /**
     * The read flag is kept as the string passed in, not as a boolean.
     */
    private final String isRead;
    private final String notifDate;

    // One row of the notification table, in its column order
    public DataModel(int id, String messageId, String target, String title, String body, String webbody,
                     String isLink, String linkURI, String type, String imgntf, String notifMessage,
                     String isRead, String date) {
        // messageId, target, body, webbody, isLink, linkURI and imgntf are accepted but not
        // stored, so no getter returns them.
        this.notifId = id;
        this.notifTitle = title;
        this.type = type;
        this.notifMessage = notifMessage;
        this.isRead = isRead;
        this.notifDate = date;
    }

    public int getNotifId() {
        return notifId;
    }

    public String getNotifTitle() {
        return notifTitle;
    }

    public String getNotifMessage() {
        return notifMessage;
    }

    public String getIsRead() {
        return isRead;
    }

    public String getNotifDate() {
        return notifDate;
    }

    public String getType() {
        return type;
    }
}
