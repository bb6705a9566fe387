package com.allaren.image.option;

/**
 * How an AdoreImageView shows its image: placeholders while loading and on failure (0 = none) and
 * a border (stroke width 0 = none).
 */
public class ImageOptions {

    int loadingImage;
    int errorImage;
    int strokeColor;
    int strokeWidth;

    public ImageOptions loadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public ImageOptions errorImage(int resId) {
        errorImage = resId;
        return this;
    }

    public ImageOptions stroke(int color, int widthPx) {
        strokeColor = color;
        strokeWidth = widthPx;
        return this;
    }

    /**
     * Takes over the other options' border and the placeholders it sets.
     */
    public ImageOptions apply(ImageOptions other) {
        if (other.loadingImage != 0) loadingImage = other.loadingImage;
        if (other.errorImage != 0) errorImage = other.errorImage;
        strokeColor = other.strokeColor;
        strokeWidth = other.strokeWidth;
        return this;
    }

    public int getLoadingImage() {
        return loadingImage;
    }

    public int getErrorImage() {
        return errorImage;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }
}
