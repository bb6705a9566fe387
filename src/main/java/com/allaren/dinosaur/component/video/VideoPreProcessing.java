/*
 * Empty class marked @Keep so that code shrinking retains it under its name.
 */
package com.allaren.dinosaur.component.video;

import android.support.annotation.Keep;

@Keep
public class VideoPreProcessing
{
}
