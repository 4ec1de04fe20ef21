/*
 * Names every share style as a readable string constant. These are compile-time constants, so code
 * that compares or prefix-tests them works on the text itself. Editing a label therefore changes
 * which style it is matched as.
 */
package com.dalvonex.tbox.share;

/**
 * The share styles ShareManager knows. Text goes by the prefix TEXT; link, music and video by the
 * first two letters of WEB00, MUSIC00 and VIDEO00 (so WEB10 is a link too); the others by name. No
 * other style starts with one of those prefixes.
 */
public class StyleUtil {
    public static final String TEXT = "plain text";
    public static final String IMAGELOCAL = "local image";
    public static final String IMAGEURL = "web image";
    public static final String TEXTANDIMAGE = "text and image";
    public static final String WEB00 = "link (title, text)";
    public static final String WEB10 = "link (title, no text)";
    public static final String MUSIC00 = "music (title, text)";
    public static final String VIDEO00 = "video (title, text)";
    public static final String MINAPP = "mini program";
    public static final String EMOJI = "gif";
    public static final String FILE = "file";
    public static final String MULIMAGE = "several images";
}
