package ixmetec.chronicbrowser.images;

/**
 * The image sizes on the content server; each lies in a folder of its own under the main URI.
 */
public enum WebImageType {
    NORMAL("images"),
    SMALL("images_small");

    private final String path;

    WebImageType(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
