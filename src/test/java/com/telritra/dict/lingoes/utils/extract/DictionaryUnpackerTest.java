/*
 * Checks DictionaryUnpacker against an LD2 file built in memory. ld2 assembles the file from
 * parallel arrays of words, definitions and references. The first test writes it to the app's
 * cache directory, checks the 16-byte id from readDictId, then unpacks it through an
 * ExtractListener that stores each entry in a DictionaryDatabase between
 * resetTable/beginTransaction and endTransaction. The second test gives both readDictId and unpack
 * a file without that layout and expects each to refuse it. Each test runs under Robolectric after
 * TestSupport.reset().
 */
package com.telritra.dict.lingoes.utils.extract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.telritra.dict.lingoes.TestSupport;
import com.telritra.dict.lingoes.database.DictionaryDatabase;
import com.telritra.dict.lingoes.models.DictionaryItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InvalidObjectException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.Deflater;

@RunWith(RobolectricTestRunner.class)
public class DictionaryUnpackerTest {
    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Compresses data[from, to) into a single zlib stream and returns only the bytes produced.
     */
    private static byte[] deflate(byte[] data, int from, int to) {
        Deflater deflater = new Deflater();
        deflater.setInput(Arrays.copyOfRange(data, from, to));
        deflater.finish();
        // One deflate call fills this buffer, so it is 64 bytes larger than the input to hold the
        // zlib header, trailer and block overhead for the short inputs used here.
        byte[] buffer = new byte[to - from + 64];
        int length = deflater.deflate(buffer);
        deflater.end();
        return Arrays.copyOf(buffer, length);
    }

    /** An LD2 file (type 3 section, two zlib streams) holding the entries and their referenced entries. */
    public static byte[] ld2(String[] words, String[] definitions, int[][] references) throws Exception {
        // The index has one 10-byte little-endian record per word plus a closing record. Each
        // record holds the word-data offset, the definition offset, a zero byte and the count of
        // 4-byte references written just before the word's text. For apple, banana and apples,
        // with apples referring to entry 0, the records are (0,0,0), (5,14,0), (11,20,1) and the
        // closing (21,20,0): 40 bytes in all.
        ByteBuffer index = ByteBuffer.allocate((words.length + 1) * 10).order(ByteOrder.LITTLE_ENDIAN);
        ByteArrayOutputStream wordBytes = new ByteArrayOutputStream();
        ByteArrayOutputStream definitionBytes = new ByteArrayOutputStream();
        for (int i = 0; i < words.length; i++) {
            index.putInt(wordBytes.size()).putInt(definitionBytes.size()).put((byte) 0).put((byte) references[i].length);
            for (int reference : references[i]) {
                wordBytes.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(reference).array());
            }
            wordBytes.write(words[i].getBytes(StandardCharsets.UTF_8));
            definitionBytes.write(definitions[i].getBytes(StandardCharsets.UTF_8));
        }
        // The closing record marks where the last word and the last definition end.
        index.putInt(wordBytes.size()).putInt(definitionBytes.size()).put((byte) 0).put((byte) 0);
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        plain.write(index.array());
        plain.write(wordBytes.toByteArray());
        plain.write(definitionBytes.toByteArray());
        byte[] inflated = plain.toByteArray();
        // The plain bytes are split after the first two index records (20 bytes), so the unpacker
        // has to join two zlib streams. In the example the second stream holds the other 20 index
        // bytes, 21 word bytes and 20 definition bytes.
        byte[] stream1 = deflate(inflated, 0, 20);
        byte[] stream2 = deflate(inflated, 20, inflated.length);

        // The section starts at 0x60 and its stream table 0x1C later. The table holds 8 untouched
        // bytes, then one int per stream, so the compressed data begins 16 bytes after the table.
        int section = 0x60;
        int streamTable = section + 0x1C;
        int dataStart = streamTable + 8 + 2 * 4;
        int end = dataStart + stream1.length + stream2.length;
        ByteBuffer file = ByteBuffer.allocate(end).order(ByteOrder.LITTLE_ENDIAN);
        file.put("?LD2".getBytes(StandardCharsets.US_ASCII));
        file.position(0x1C);
        // These 16 bytes at 0x1C are what readDictId returns as hex.
        for (int i = 0; i < 16; i++) file.put((byte) (0xA0 + i));
        file.putInt(0x5C, 0);
        file.putInt(section, 3);
        // This counts every byte after the section's first 8, which hold the type and this length.
        file.putInt(section + 4, end - section - 8);
        // This evaluates to 0, because the stream table directly follows the 0x1C-byte section
        // header.
        file.putInt(section + 8, streamTable - section - 0x1C);
        file.putInt(section + 12, index.capacity());
        file.putInt(section + 16, wordBytes.size());
        file.putInt(section + 20, definitionBytes.size());
        // Each entry is the cumulative end offset of a stream within the data area, not its
        // length.
        file.putInt(streamTable + 8, stream1.length);
        file.putInt(streamTable + 12, stream1.length + stream2.length);
        file.position(dataStart);
        file.put(stream1).put(stream2);
        return file.array();
    }

    @Test
    public void unpacksEntriesIntoDictionaryDatabase() throws Exception {
        File ld2 = new File(app.getCacheDir(), "test.ld2");
        try (FileOutputStream out = new FileOutputStream(ld2)) {
            // The entry apples has an empty definition and one reference, to entry 0.
            out.write(ld2(new String[]{"apple", "banana", "apples"}, new String[]{"<b>a fruit</b>", "yellow", ""},
                    new int[][]{{}, {}, {0}}));
        }
        // The bytes 0xA0 to 0xAF written by ld2 come back as uppercase hex.
        assertEquals("A0A1A2A3A4A5A6A7A8A9AAABACADAEAF", DictionaryUnpacker.readDictId(ld2));

        DictionaryItem item = new DictionaryItem("A0A1", "Test", "English", "", 0, 0);
        item.setDbState(DictionaryItem.EXTERNAL_TABLE);
        final DictionaryDatabase database = DictionaryDatabase.getInstance(item);
        database.resetTable();
        database.beginTransaction();
        final List<String> words = new ArrayList<>();
        final List<Integer> progress = new ArrayList<>();
        DictionaryUnpacker unpacker = new DictionaryUnpacker();
        unpacker.setListener(new ExtractListener() {
            @Override
            public void onEntry(String word, String json) {
                words.add(word);
                database.addEntry(word, json);
            }

            @Override
            public void onProgress(int p) {
                progress.add(p);
            }
        });
        unpacker.unpack(ld2);
        database.endTransaction();

        assertEquals(Arrays.asList("apple", "banana", "apples"), words);
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        assertEquals(3, database.countWords());
        assertEquals("yellow", database.lookupDefinition("banana").getDefinition());
        // Because apples' own definition is empty, the expected text is the definition of entry 0,
        // which apples references.
        assertEquals("<b>a fruit</b>", database.lookupDefinition("apples").getDefinition());
    }

    @Test
    public void rejectsFileThatIsNotLd2() throws Exception {
        File notLd2 = new File(app.getCacheDir(), "notes.ld2");
        try (FileOutputStream out = new FileOutputStream(notLd2)) {
            // These 200 zero bytes lack the ?LD2 signature and the section layout that ld2 writes.
            out.write(new byte[200]);
        }
        try {
            DictionaryUnpacker.readDictId(notLd2);
            fail();
        } catch (InvalidObjectException expected) {
        }
        try {
            new DictionaryUnpacker().unpack(notLd2);
            fail();
        } catch (Exception e) {
            assertEquals("wrong file format", e.getMessage());
        }
    }
}
