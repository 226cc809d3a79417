/*
 * Holds a mutable width and height in whole pixels, and gives half sizes as floats.
 */
package ixmetec.chronicbrowser.helpers;

/**
 * A width and height in whole pixels. Float sizes are truncated.
 */
public class Size {

    private int width;
    private int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Size(float width, float height) {
        // The cast truncates toward zero, so 10.9f becomes 10 and -0.5f becomes 0.
        this((int) width, (int) height);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getHalfWidth() {
        // Dividing by 2f keeps the fraction, so a width of 7 gives 3.5, not 3.
        return width / 2f;
    }

    public float getHalfHeight() {
        return height / 2f;
    }

    public void set(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
