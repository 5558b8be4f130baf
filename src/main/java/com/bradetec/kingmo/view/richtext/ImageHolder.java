package com.bradetec.kingmo.view.richtext;

/**
 * One image of a rich text: its source, its position among the images, and the size it is shown
 * at (0 until the image has loaded).
 */
public class ImageHolder {

    private final String src;
    private final int position;
    private int width;
    private int height;

    public ImageHolder(String src, int position) {
        this.src = src;
        this.position = position;
    }

    public String getSrc() {
        return src;
    }

    public int getPosition() {
        return position;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
