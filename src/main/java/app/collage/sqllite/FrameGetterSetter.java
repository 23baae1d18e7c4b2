package app.collage.sqllite;

/**
 * One row of the frame table: the frame's name, its category, its photo count and its type (the
 * shape letter p, s or b).
 */
public class FrameGetterSetter {

    private String id;
    private String name;
    private String category;
    /**
     * Like every field here, the photo count is held as a String.
     */
    private String photo;
    private String type;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
