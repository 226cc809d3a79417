package ixmetec.chronicbrowser.images;

/**
 * The image name, category and group of one entity, as ImageHelper needs them to pick a picture.
 * Missing values are empty strings.
 */
public class ImageInfo {
    private final String name;
    private final String category;
    private final String group;

    public ImageInfo(String name, String category, String group) {
        this.name = name == null ? "" : name;
        this.category = category == null ? "" : category;
        this.group = group == null ? "" : group;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public String getGroup() {
        return group;
    }
}
