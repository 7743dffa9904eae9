package com.lordavia.p7zipapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.c.io.LittleEndianDataInput;
import com.lordavia.core2.AppLogger;
import com.lordavia.p7zipapp.api.ArchiveService;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.junit.Test;

/**
 * Checks the archive service that AppLogger.getService returns for "P7ZIP_SERVICE": the type code
 * for each file name, encryption detection on archives made by 7z, and the byte order of
 * LittleEndianDataInput.
 */
public class ArchiveEngineTest extends AppTestBase {

    private static ArchiveService engine() {
        return (ArchiveService) AppLogger.getService("P7ZIP_SERVICE");
    }

    @Test
    public void typesFollowTheArchiveFormats() throws Exception {
        String[] names = {"a.zip", "a.7z", "a.iso", "a.TAR", "a.rar", "a.txt"};
        // The expected codes pair with the names by index: a.TAR must give 3 despite its capitals,
        // while a.rar and a.txt give 0.
        int[] types = {1, 2, 7, 3, 0, 0};
        for (int i = 0; i < names.length; i++) {
            File file = write(names[i], "x");
            assertEquals(names[i], types[i], engine().getFileType(file));
            // isArchive must be true exactly when the type code is non-zero.
            assertEquals(names[i], types[i] != 0, engine().isArchive(file));
        }
        // A folder with an archive's name is still not an archive.
        new File(Host.SDCARD, "folder.zip").mkdirs();
        assertFalse(engine().isArchive(new File(Host.SDCARD, "folder.zip")));
    }

    @Test
    public void anArchiveNeedsAPasswordWhenAnyEntryIsEncrypted() throws Exception {
        write("docs/a.txt", "alpha");
        File docs = new File(Host.SDCARD, "docs");
        // 7z puts the unencrypted folder entry first in a zip.
        assertTrue(engine().isEncrypted(pack("locked.zip", docs, "pw").getAbsolutePath()));
        assertFalse(engine().isEncrypted(pack("open.zip", docs, null).getAbsolutePath()));
        assertTrue(engine().isEncrypted(pack("locked.7z", docs, "pw").getAbsolutePath()));
        assertFalse(engine().isEncrypted(pack("open.7z", docs, null).getAbsolutePath()));
        // -mhe=on also encrypts the headers, so the entry list itself needs the password; such an
        // archive must still count as encrypted.
        Process headers = new ProcessBuilder("7z", "a", "-mhe=on", "-ppw", new File(Host.SDCARD, "hidden.7z").getAbsolutePath(),
                docs.getAbsolutePath()).redirectOutput(new File("/dev/null")).start();
        assertEquals(0, headers.waitFor());
        assertTrue(engine().isEncrypted(new File(Host.SDCARD, "hidden.7z").getAbsolutePath()));
        assertFalse(engine().isEncrypted(pack("open.tar", docs, null).getAbsolutePath()));
    }

    @Test
    public void headersAreReadLowByteFirst() throws Exception {
        // Traced low byte first: 50 4b 03 04 reads as 0x04034b50, 01 00 00 80 as 0x80000001, ff ff
        // as unsigned 0xffff, 41 00 as 'A', and the last eight bytes as 0x8807060504030201.
        byte[] bytes = {0x50, 0x4b, 0x03, 0x04, 0x01, 0x00, 0x00, (byte) 0x80, (byte) 0xff, (byte) 0xff, 0x41, 0x00,
                0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, (byte) 0x88};
        LittleEndianDataInput in = new LittleEndianDataInput(new ByteArrayInputStream(bytes));
        assertEquals(0x04034b50, in.readInt());
        assertEquals(0x80000001, in.readInt());
        assertEquals(0xffff, in.readUnsignedShort());
        assertEquals('A', in.readChar());
        assertEquals(0x8807060504030201L, in.readLong());
    }
}
