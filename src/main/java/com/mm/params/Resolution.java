/*
 * An immutable pixel width and height, compared to a plain pair of numbers without building a
 * second Resolution.
 */
package com.mm.params;

/**
 * A picture size in pixels.
 */
public class Resolution {
    private int width;
    private int height;

    public Resolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Overloads rather than overrides equals(Object), so collections and Object-typed comparisons
     * still compare instances by identity.
     */
    public boolean equals(int width, int height) {
        return this.width == width && this.height == height;
    }
}
