/*
 * Holds an operator's name and image string, set once in the constructor and only read afterwards.
 */
package unnamed;

public class OperatorItem {

    private String name;
    private String image;

    public OperatorItem(String name, String image) {
        this.name = name;
        this.image = image;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }
}
