/*
 * Holds a notice's message and type as strings, set and read through plain accessors.
 */
package unnamed;

public class Notice {

    private String message;
    private String type;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
