/*
 * Reads the dictionary id from the fixed-size header, or unpacks a whole file into word and
 * definition pairs for an ExtractListener. unpack finds the data section through offsets stored in
 * the header, collects the end offsets of the compressed streams, inflates them into one buffer
 * and then walks the index records in it. Entries and progress are reported only while a listener
 * is set, so setListener comes first; a bad signature or a broken stream surfaces as
 * InvalidObjectException.
 */
package com.telritra.dict.lingoes.utils.extract;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Reads LD2 dictionary files: a header with the dictionary id, then a section of zlib streams that
 * inflate to [index][words][definitions]. Each 10-byte index record holds the end offsets of a
 * word and its definition, a flags byte and the number of referenced entries, whose definitions
 * come before the entry's own.
 */
public class DictionaryUnpacker {
    private static final String WRONG_FORMAT = "wrong file format";
    private static final int HEADER_SIZE = 0x60;
    private static final int RECORD_SIZE = 10;

    private ExtractListener listener;

    public void setListener(ExtractListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the 16 header bytes at offsets 0x1C to 0x2B as 32 uppercase hex digits; masking with
     * 0xFF keeps each byte in 0 to 255 so it prints as exactly two digits.
     */
    public static String readDictId(File file) throws IOException {
        byte[] header = new byte[HEADER_SIZE];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // A file shorter than the header fails here, before readFully would hit end of file.
            if (file.length() < HEADER_SIZE) {
                throw new InvalidObjectException(WRONG_FORMAT);
            }
            in.readFully(header);
        }
        checkSignature(header);
        StringBuilder id = new StringBuilder();
        for (int i = 0x1C; i < 0x2C; i++) {
            id.append(String.format("%02X", header[i] & 0xFF));
        }
        return id.toString();
    }

    private static void checkSignature(byte[] data) throws InvalidObjectException {
        if (data.length < HEADER_SIZE || data[0] != '?' || data[1] != 'L' || data[2] != 'D' || data[3] != '2') {
            throw new InvalidObjectException(WRONG_FORMAT);
        }
    }

    public void unpack(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        }
        checkSignature(data);
        ByteBuffer file32 = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        int descriptionStart = file32.getInt(0x5C) + HEADER_SIZE;
        // If the int at descriptionStart is 3 the section begins right there; otherwise the length
        // stored at descriptionStart + 4, plus 12 bytes, is skipped, so a stored 20 puts the
        // section 32 bytes further on.
        int section = file32.getInt(descriptionStart) == 3
                ? descriptionStart : descriptionStart + file32.getInt(descriptionStart + 4) + 12;
        // limit is 8 bytes past the section start plus the length stored at section + 4; the
        // lengths of the three inflated parts follow at section + 12, 16 and 20.
        int limit = section + 8 + file32.getInt(section + 4);
        int streamTable = section + 0x1C + file32.getInt(section + 8);
        int indexLength = file32.getInt(section + 12);
        int wordsLength = file32.getInt(section + 16);
        int definitionsLength = file32.getInt(section + 20);

        List<Integer> streamEnds = new ArrayList<>();
        int position = streamTable + 8;
        int end;
        // Reads end offsets until the latest one, counted from just past the table, reaches limit:
        // with the first offset at 100 and limit 164, ends 20 and 56 stop at position 108, giving
        // streams 0 to 20 and 20 to 56 of the data starting at 108. At least one offset is always
        // read.
        do {
            end = file32.getInt(position);
            streamEnds.add(end);
            position += 4;
        } while (position + end < limit);

        byte[] inflated = inflate(data, position, streamEnds, indexLength + wordsLength + definitionsLength);
        extract(inflated, indexLength, indexLength + wordsLength, inflated.length);
    }

    private byte[] inflate(byte[] data, int dataStart, List<Integer> streamEnds, int length) throws IOException {
        byte[] inflated = new byte[length];
        Inflater inflater = new Inflater();
        int written = 0;
        int streamStart = 0;
        try {
            for (int streamEnd : streamEnds) {
                // Each stream is its own zlib stream, so the inflater is reset and fed only the
                // bytes between the previous end offset and this one.
                inflater.reset();
                inflater.setInput(data, dataStart + streamStart, streamEnd - streamStart);
                while (!inflater.finished() && written < length) {
                    int count = inflater.inflate(inflated, written, length - written);
                    // No output while the inflater wants more input or a preset dictionary means
                    // the stream is cut short; without this check the loop would spin forever.
                    if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                        throw new InvalidObjectException(WRONG_FORMAT);
                    }
                    written += count;
                }
                streamStart = streamEnd;
            }
        } catch (DataFormatException e) {
            throw new InvalidObjectException(WRONG_FORMAT);
        } finally {
            inflater.end();
        }
        return inflated;
    }

    private void extract(byte[] inflated, int wordsStart, int definitionsStart, int definitionsEnd) {
        ByteBuffer index = ByteBuffer.wrap(inflated).order(ByteOrder.LITTLE_ENDIAN);
        Charset wordCharset = detectCharset(inflated, wordsStart, definitionsStart);
        Charset definitionCharset = detectCharset(inflated, definitionsStart, definitionsEnd);
        // Each entry's texts end where the next record's offsets begin, so the final record only
        // closes the last entry: 50 index bytes are 5 records and 4 entries.
        int entries = wordsStart / RECORD_SIZE - 1;
        int lastProgress = -1;
        for (int i = 0; i < entries; i++) {
            int record = i * RECORD_SIZE;
            int wordPosition = index.getInt(record);
            int references = inflated[record + 9] & 0xFF;
            StringBuilder definition = new StringBuilder();
            for (int r = 0; r < references; r++) {
                // The word area first holds one 4-byte record number per reference, and each
                // referenced entry's definition, cut from its record to the next, goes before this
                // entry's own. With 2 references and word offset 40, the numbers sit at 40 and 44
                // and the word text starts at 48.
                int referenced = index.getInt(wordsStart + wordPosition) * RECORD_SIZE;
                definition.append(text(inflated, definitionsStart + index.getInt(referenced + 4),
                        definitionsStart + index.getInt(referenced + RECORD_SIZE + 4), definitionCharset));
                wordPosition += 4;
            }
            definition.append(text(inflated, definitionsStart + index.getInt(record + 4),
                    definitionsStart + index.getInt(record + RECORD_SIZE + 4), definitionCharset));
            String word = text(inflated, wordsStart + wordPosition,
                    wordsStart + index.getInt(record + RECORD_SIZE), wordCharset);
            if (listener != null) {
                listener.onEntry(word, definition.toString());
                // Percent done is reported only when it changes; with 4 entries the listener sees
                // 25, 50, 75 and 100.
                int progress = (i + 1) * 100 / entries;
                if (progress != lastProgress) {
                    lastProgress = progress;
                    listener.onProgress(progress);
                }
            }
        }
    }

    private static String text(byte[] data, int from, int to, Charset charset) {
        return new String(data, from, to - from, charset);
    }

    /**
     * Picks the encoding from at most the first 1024 bytes: more than a quarter zero bytes gives
     * UTF-16LE, as 300 zeros in 1024 do, otherwise UTF-8; an empty range gives UTF-8.
     */
    private static Charset detectCharset(byte[] data, int from, int to) {
        int zeros = 0;
        int checked = Math.min(to - from, 1024);
        for (int i = 0; i < checked; i++) {
            if (data[from + i] == 0) zeros++;
        }
        return zeros * 4 > checked ? StandardCharsets.UTF_16LE : StandardCharsets.UTF_8;
    }
}
