/*
 * Mutable holder for one content entry, filled through its constructors.
 */
package tai.mengzhu.circle.entity;

/** One content entry: a title, its image address, and the asset or sound it points at. */
public class DataModel {
    public String title;
    public String img;
    public String path;
    /**
     * Stays 0 when the three-argument constructor is used.
     */
    public int type;

    public DataModel(String title, String img, String path) {
        this.title = title;
        this.img = img;
        this.path = path;
    }

    public DataModel(String title, String img, String path, int type) {
        this(title, img, path);
        this.type = type;
    }
}
