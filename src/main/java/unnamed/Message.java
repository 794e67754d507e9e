/*
 * Holds one message as text with its id and timestamp, each written by a setter and read back by
 * the matching getter.
 */
package unnamed;

public class Message {

    private String id;
    private String message;
    private String timestamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
