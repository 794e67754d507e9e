/*
 * Menu entry with an int id, an icon string and a title, set only by the constructor and read
 * through getters.
 */
package unnamed;

public class MenuItem {

    private int id;
    private String icon;
    private String title;

    public MenuItem(int id, String icon, String title) {
        this.id = id;
        this.icon = icon;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
