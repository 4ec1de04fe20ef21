// Stand-in for Walle's channel reader (com.meituan.android.walle), which no registry serves: reads the channel that
// the packer writes into the APK Signing Block (pair id 0x71777777, a JSON object with "channel"); an APK without one
// (as this build makes) gives the default.
package com.meituan.android.walle;

import android.content.Context;

import org.json.JSONObject;

import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class WalleChannelReader {
    private static final int CHANNEL_BLOCK_ID = 0x71777777;

    private WalleChannelReader() {
    }

    public static String getChannel(Context context, String defaultChannel) {
        try {
            String channel = readChannel(context.getApplicationInfo().sourceDir);
            return channel == null ? defaultChannel : channel;
        } catch (Exception e) {
            return defaultChannel;
        }
    }

    private static String readChannel(String apkPath) throws Exception {
        try (RandomAccessFile apk = new RandomAccessFile(apkPath, "r")) {
            // end of central directory: the last "PK\5\6" record, behind a comment of up to 64 KB
            int tailLength = (int) Math.min(apk.length(), 22 + 0xFFFF);
            ByteBuffer tail = read(apk, apk.length() - tailLength, tailLength);
            int eocd = -1;
            for (int i = tailLength - 22; i >= 0 && eocd < 0; i--) {
                if (tail.getInt(i) == 0x06054b50) {
                    eocd = i;
                }
            }
            if (eocd < 0) {
                return null;
            }
            long centralDirectory = tail.getInt(eocd + 16) & 0xFFFFFFFFL;
            // the signing block ends right before the central directory with its size and "APK Sig Block 42"
            ByteBuffer footer = read(apk, centralDirectory - 24, 24);
            if (!"APK Sig Block 42".equals(new String(footer.array(), 8, 16, StandardCharsets.US_ASCII))) {
                return null;
            }
            long blockSize = footer.getLong(0);
            ByteBuffer pairs = read(apk, centralDirectory - blockSize, (int) blockSize - 24);
            while (pairs.remaining() >= 12) {
                int length = (int) pairs.getLong();
                int id = pairs.getInt();
                if (id == CHANNEL_BLOCK_ID) {
                    String json = new String(pairs.array(), pairs.position(), length - 4, StandardCharsets.UTF_8);
                    return new JSONObject(json).optString("channel", null);
                }
                pairs.position(pairs.position() + length - 4);
            }
            return null;
        }
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int length) throws Exception {
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }
}
