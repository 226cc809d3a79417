package ixmetec.chronicbrowser.worldmap;

/**
 * Measured size of a site label at the default site text size, in pixels.
 */
public class TextSizePixel {

    private final int width;
    private final int height;

    public TextSizePixel(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
