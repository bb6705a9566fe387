/*
 * Callback with one method that receives a line of text to log.
 */
package com.allaren.dinosaur.ui.video;

public interface TextCallback {

    void log(String text);
}
