/*
 * Stand-in for the APK expansion zip library's ZipResourceFile, which no package registry serves.
 * Written for this project from its callers (db/DatabaseHelper): it lists a zip file's entries from
 * the central directory and streams an entry's data, inflating it where it is deflated.
 */
package com.android.vending.expansion.zipfile;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class ZipResourceFile {
    private static final int END_OF_CENTRAL_DIRECTORY_SIGNATURE = 0x06054b50;
    private static final int CENTRAL_DIRECTORY_ENTRY_SIGNATURE = 0x02014b50;
    private static final int LOCAL_HEADER_LENGTH = 30;
    private static final int STORED = 0;

    /**
     * Entries are kept in a LinkedHashMap, so getAllEntries lists them in central-directory order;
     * the library keeps a HashMap, whose order is undefined.
     */
    private final Map<String, ZipEntryRO> entries = new LinkedHashMap<>();

    public static final class ZipEntryRO {
        public final String mZipFileName;
        public final String mFileName;
        public final int mMethod;
        public final long mCompressedLength;
        public final long mUncompressedLength;
        public final long mLocalHdrOffset;

        ZipEntryRO(String zipFileName, String fileName, int method, long compressedLength,
                   long uncompressedLength, long localHdrOffset) {
            mZipFileName = zipFileName;
            mFileName = fileName;
            mMethod = method;
            mCompressedLength = compressedLength;
            mUncompressedLength = uncompressedLength;
            mLocalHdrOffset = localHdrOffset;
        }
    }

    public ZipResourceFile(String zipFileName) throws IOException {
        try (RandomAccessFile file = new RandomAccessFile(zipFileName, "r")) {
            // The end record is the last 22 bytes, or further back by the length of a comment.
            int tailLength = (int) Math.min(file.length(), 22 + 0xFFFF);
            ByteBuffer tail = read(file, file.length() - tailLength, tailLength);
            int end = tailLength - 22;
            while (end >= 0 && tail.getInt(end) != END_OF_CENTRAL_DIRECTORY_SIGNATURE) {
                end--;
            }
            if (end < 0) {
                throw new IOException("Not a zip file: " + zipFileName);
            }
            int count = tail.getShort(end + 10) & 0xFFFF;
            long directoryLength = tail.getInt(end + 12) & 0xFFFFFFFFL;
            long directoryOffset = tail.getInt(end + 16) & 0xFFFFFFFFL;
            ByteBuffer directory = read(file, directoryOffset, (int) directoryLength);
            int pos = 0;
            for (int i = 0; i < count; i++) {
                if (directory.getInt(pos) != CENTRAL_DIRECTORY_ENTRY_SIGNATURE) {
                    throw new IOException("Bad central directory in " + zipFileName);
                }
                int nameLength = directory.getShort(pos + 28) & 0xFFFF;
                int extraLength = directory.getShort(pos + 30) & 0xFFFF;
                int commentLength = directory.getShort(pos + 32) & 0xFFFF;
                byte[] name = new byte[nameLength];
                directory.position(pos + 46);
                directory.get(name);
                ZipEntryRO entry = new ZipEntryRO(zipFileName, new String(name, StandardCharsets.UTF_8),
                        directory.getShort(pos + 10) & 0xFFFF,
                        directory.getInt(pos + 20) & 0xFFFFFFFFL,
                        directory.getInt(pos + 24) & 0xFFFFFFFFL,
                        directory.getInt(pos + 42) & 0xFFFFFFFFL);
                entries.put(entry.mFileName, entry);
                pos += 46 + nameLength + extraLength + commentLength;
            }
        }
    }

    public ZipEntryRO[] getAllEntries() {
        return entries.values().toArray(new ZipEntryRO[0]);
    }

    /**
     * Streams the named entry's uncompressed bytes, or returns null when there is no such entry.
     */
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntryRO entry = entries.get(assetPath);
        if (entry == null) {
            return null;
        }
        long dataOffset;
        try (RandomAccessFile file = new RandomAccessFile(entry.mZipFileName, "r")) {
            ByteBuffer header = read(file, entry.mLocalHdrOffset, LOCAL_HEADER_LENGTH);
            dataOffset = entry.mLocalHdrOffset + LOCAL_HEADER_LENGTH
                    + (header.getShort(26) & 0xFFFF) + (header.getShort(28) & 0xFFFF);
        }
        FileInputStream in = new FileInputStream(entry.mZipFileName);
        in.getChannel().position(dataOffset);
        InputStream data = new BufferedInputStream(in);
        if (entry.mMethod == STORED) {
            return new BoundedInputStream(data, entry.mUncompressedLength);
        }
        return new InflaterInputStream(data, new Inflater(true));
    }

    private static ByteBuffer read(RandomAccessFile file, long offset, int length) throws IOException {
        byte[] bytes = new byte[length];
        file.seek(offset);
        file.readFully(bytes);
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Ends a stored entry's stream at the entry's own length. */
    private static final class BoundedInputStream extends java.io.FilterInputStream {
        private long remaining;

        BoundedInputStream(InputStream in, long length) {
            super(in);
            remaining = length;
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) == -1 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (remaining <= 0) {
                return -1;
            }
            int n = super.read(b, off, (int) Math.min(len, remaining));
            if (n > 0) {
                remaining -= n;
            }
            return n;
        }
    }
}
