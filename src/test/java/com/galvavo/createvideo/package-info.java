/**
 * The app's runs draw for real, so pictures written by the app are real files ffmpeg can read.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
package com.galvavo.createvideo;

import org.robolectric.annotation.GraphicsMode;
