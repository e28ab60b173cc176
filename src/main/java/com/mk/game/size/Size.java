package com.mk.game.size;

/**
 * Width and height are set once in the constructor and have no setters.
 */
public class Size {
    private int width;
    private int height;
    public Size(int width, int height,int width1, String abs360p){
        this.width = width;
        this.height = height;
    }
    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
