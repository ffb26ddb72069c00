package com.LorvoVia.sdk.listener;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Loading listener handed to the image loader by the discussion rows and the picture pickers;
 * they need no callback of their own, so the loader's defaults stand.
 */
public class Auto_DiscussionHolderImageLoadingListener extends SimpleImageLoadingListener {
}
