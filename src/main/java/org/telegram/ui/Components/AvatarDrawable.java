/*
 * Draws a placeholder avatar: a filled circle in one of seven colours chosen from the id, with up
 * to two uppercase initials, or '#', centred in white. Each setter changes the colour and text and
 * calls invalidateSelf; draw sizes the circle and the text from the smaller side of the bounds.
 */
package org.telegram.ui.Components;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.telegram.messenger.AndroidUtilities;
import org.telegram.tgnet.TLRPC;

/**
 * The avatar of a user or chat without a photo: the initials of its name on a circle whose colour follows the id.
 */
public class AvatarDrawable extends Drawable {

    /**
     * Index 5 is also the colour of the saved-messages and service-account avatars.
     */
    private static final int[] COLORS = {0xffe56555, 0xfff28c48, 0xff8e85ee, 0xff76c84d, 0xff5fbed5, 0xff549cdd, 0xfff2749a};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = COLORS[0];
    private String text = "";
    private final boolean isProfile;

    public AvatarDrawable() {
        this(null, false);
    }

    public AvatarDrawable(TLRPC.User user) {
        this(user, false);
    }

    public AvatarDrawable(TLRPC.User user, boolean profile) {
        isProfile = profile;
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (user != null) {
            setInfo(user);
        }
    }

    public void setInfo(TLRPC.User user) {
        if (user != null) {
            setInfo(user.id, user.first_name, user.last_name, false);
        }
    }

    public void setInfo(TLRPC.Chat chat) {
        if (chat != null) {
            setInfo(chat.id, chat.title, null, false);
        }
    }

    public void setInfo(int id, String firstName, String lastName, boolean isBroadcast) {
        // Math.abs is applied after %, because a negative id gives a negative remainder. For
        // example, id -9 gives -9 % 7 = -2, so colour 2, and id 12 gives colour 5.
        color = COLORS[Math.abs(id % COLORS.length)];
        text = initial(firstName) + initial(lastName);
        // '#' is shown when both names are null or blank.
        if (text.length() == 0) {
            text = "#";
        }
        invalidateSelf();
    }

    private static String initial(String name) {
        if (name == null || name.trim().length() == 0) {
            return "";
        }
        // Takes the first code point, so a character outside the BMP, such as an emoji, is not
        // split; for example, "  anna " gives "A".
        return name.trim().substring(0, name.trim().offsetByCodePoints(0, 1)).toUpperCase();
    }

    public void setColor(int value) {
        color = value;
        invalidateSelf();
    }

    /** The avatar of the chat with oneself: the bookmark letter on blue. */
    public void setSavedMessages(int value) {
        // A value of 0 leaves the avatar unchanged.
        if (value != 0) {
            color = COLORS[5];
            text = "S";
            invalidateSelf();
        }
    }

    /** The avatar of the TBox service account. */
    public void setTeleboxMessages(int value) {
        if (value != 0) {
            color = COLORS[5];
            text = "T";
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int size = Math.min(bounds.width(), bounds.height());
        if (size <= 0) {
            return;
        }
        paint.setColor(color);
        canvas.drawCircle(bounds.centerX(), bounds.centerY(), size / 2f, paint);
        // Text height is 40% of the diameter in the profile style and 38% otherwise.
        textPaint.setTextSize(isProfile ? size * 0.4f : size * 0.38f);
        // ascent is negative, so this puts the middle of the glyphs on the centre line; for
        // example, ascent -20 and descent 6 move the baseline 7 px below the centre.
        float y = bounds.centerY() - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text, bounds.centerX(), y, textPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // The size used when no bounds are given: 50 dp on each side.
        return AndroidUtilities.dp(50);
    }

    @Override
    public int getIntrinsicHeight() {
        return AndroidUtilities.dp(50);
    }

    @Override
    public void setAlpha(int alpha) {
        // Both paints take the alpha, so the circle and the initials fade together.
        paint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        // Reported as TRANSPARENT because only the circle is painted, not the corners of the
        // bounds.
        return PixelFormat.TRANSPARENT;
    }
}
