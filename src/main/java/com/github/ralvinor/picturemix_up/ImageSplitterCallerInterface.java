/*
 * Lets ImageSplitter reach a Context and report its finished result.
 */
package com.github.ralvinor.picturemix_up;

import android.content.Context;

public interface ImageSplitterCallerInterface
{
    Context getContext();
    void imageSplitCompleted(ImageSplitter splitter);
}
