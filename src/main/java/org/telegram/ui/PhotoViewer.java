/*
 * A single instance is created eagerly and shared by the whole process; isShowingImage always
 * answers false, for any location including null.
 */
package org.telegram.ui;

import org.telegram.tgnet.TLRPC;

/**
 * The full-screen photo viewer. The messaging server keeps no photo files, so there is no photo to open: the
 * viewer shows none, and the screens that hide an avatar while it is shown keep theirs.
 */
public class PhotoViewer {

    private static final PhotoViewer Instance = new PhotoViewer();

    public static PhotoViewer getInstance() {
        return Instance;
    }

    /** Whether the viewer shows the photo at this location now. */
    public boolean isShowingImage(TLRPC.FileLocation location) {
        return false;
    }
}
