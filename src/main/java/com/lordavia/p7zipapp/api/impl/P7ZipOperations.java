package com.lordavia.p7zipapp.api.impl;

import android.text.TextUtils;

import com.c.io.LittleEndianDataInput;
import com.lordavia.core.DefaultComponent;
import com.lordavia.p7zipapp.api.ArchiveExtractor;
import com.lordavia.p7zipapp.api.ArchiveService;
import com.lordavia.p7zipapp.model.ItemPosition;
import com.lordavia.p7zipapp.model.P7zipOptions;
import com.lordavia.p7zipapp.p7zip.ArchiveFormats;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.ZipEntry;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.Subscriber;

/**
 * Archive engine: runs p7zip's 7z command. Its stdin is closed and reading an archive always passes
 * -p, so a run never waits for input; the command's exit code is the result, 0 meaning success.
 */
public class P7ZipOperations extends DefaultComponent implements ArchiveService, ArchiveExtractor {

    /**
     * The extensions in the order of ArchiveFormats.FORMAT_IDS.
     */
    private static final String[] EXTENSIONS = {"zip", "7z", "iso", "tar"};

    private static Logger logger() {
        return LoggerFactory.getLogger("P7ZipOperations");
    }

    @Override
    public Observable<P7zipOptions> extractArchive(final String sourceArchive, final String location, final String password) {
        return Observable.create(new Observable.OnSubscribe<P7zipOptions>() {
            @Override
            public void call(Subscriber<? super P7zipOptions> subscriber) {
                P7zipOptions result = new P7zipOptions();
                // -y answers yes to every 7z query, and -o is joined to the folder with no space.
                // The password switch is always passed, as a bare -p when none is given.
                result.setExitCode(run7z(null, "x", "-y", "-o" + location, passwordSwitch(password), sourceArchive));
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public Observable<ItemPosition> compress(final String source, final String outputFolder, final String archiveName, final String type, final String password) {
        return Observable.create(new Observable.OnSubscribe<ItemPosition>() {
            @Override
            public void call(Subscriber<? super ItemPosition> subscriber) {
                // Made absolute because 7z runs in this process's working directory, not in
                // outputFolder.
                String archive = new File(outputFolder, archiveName).getAbsolutePath();
                ItemPosition result = new ItemPosition();
                // An empty -p would make 7z ask for the password, so it is passed only when given.
                result.setExitCode(TextUtils.isEmpty(password)
                        ? run7z(null, "a", "-t" + type, "-y", archive, source)
                        : run7z(null, "a", "-t" + type, "-y", passwordSwitch(password), archive, source));
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        });
    }

    @Override
    public boolean isArchive(File file) {
        // Only regular files count, matched by their lower-cased extension, so folders are never
        // archives.
        return file.isFile() && ArchiveFormats.SUPPORTED_EXTENSIONS.containsKey(extensionOf(file));
    }

    /**
     * Tells whether the archive needs a password: a zip by the flags of its local file headers,
     * other formats by what 7z lists without a password.
     */
    @Override
    public boolean isEncrypted(String path) {
        File file = new File(path);
        String extension = extensionOf(file);
        if ("zip".equals(extension)) {
            return hasEncryptedZipEntry(file);
        } else if ("7z".equals(extension)) {
            StringBuilder listing = new StringBuilder();
            // Lists entries with an empty password. Either marker anywhere in the output counts as
            // encrypted.
            run7z(listing, "l", "-slt", passwordSwitch(null), path);
            return listing.indexOf("Encrypted = +") >= 0 || listing.indexOf("Wrong password") >= 0;
        }
        // Every format other than zip and 7z is reported as not encrypted.
        return false;
    }

    @Override
    public int getFileType(File file) {
        String extension = extensionOf(file);
        // Index i of EXTENSIONS maps to FORMAT_IDS[i], so the two arrays must keep the same order.
        for (int i = 0; i < EXTENSIONS.length; i++) {
            if (EXTENSIONS[i].equals(extension)) {
                return ArchiveFormats.FORMAT_IDS[i];
            }
        }
        // 0 is returned for any other extension, including none.
        return 0;
    }

    private static String extensionOf(File file) {
        String name = file.getName();
        int index = name.lastIndexOf('.');
        // index > 0 ignores a leading dot, so ".nomedia" has no extension. "a.ZIP" gives "zip" and
        // "a." gives "".
        return index > 0 ? name.substring(index + 1).toLowerCase() : "";
    }

    private static String passwordSwitch(String password) {
        // null gives a bare -p, which is an empty password.
        return "-p" + (password == null ? "" : password);
    }

    /**
     * Local file headers follow one another from the start of the file; bit 0 of an entry's flags
     * marks it encrypted. Folder entries are never encrypted, so every header is read.
     */
    private boolean hasEncryptedZipEntry(File file) {
        InputStream stream = null;
        try {
            stream = new BufferedInputStream(new FileInputStream(file));
            LittleEndianDataInput in = new LittleEndianDataInput(stream);
            // Stops at the first record that is not a local file header.
            while (in.readInt() == ZipEntry.LOCSIG) {
                // Skips the version needed to extract. The next short is the general-purpose
                // flags.
                in.skipBytes(2);
                if ((in.readUnsignedShort() & 1) != 0) {
                    return true;
                }
                // Method, time, date and CRC-32 (2+2+2+4 bytes) come before the compressed size.
                in.skipBytes(10);
                // Masked to read the size as unsigned 32-bit, so sizes above 2 GB don't turn
                // negative.
                long compressedSize = in.readInt() & 0xFFFFFFFFL;
                // The uncompressed size is skipped.
                in.skipBytes(4);
                // Name length plus extra-field length plus data is the distance to the next
                // header. For example, 8 + 0 + 1000 = 1008 bytes.
                long skip = in.readUnsignedShort() + in.readUnsignedShort() + compressedSize;
                while (skip > 0) {
                    // skipBytes takes an int and may skip fewer bytes, so this loops until the
                    // whole distance is covered.
                    int skipped = in.skipBytes((int) Math.min(skip, Integer.MAX_VALUE));
                    if (skipped <= 0) {
                        // If data ends inside an entry, the archive is treated as not encrypted.
                        return false;
                    }
                    skip -= skipped;
                }
            }
        } catch (IOException e) {
            // A read failure also counts as not encrypted.
            logger().warn("read zip header fail: " + file, e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }

    /**
     * Runs 7z with the arguments and returns its exit code, or -1 when it could not run; the
     * output goes to output when one is given.
     */
    private int run7z(StringBuilder output, String... args) {
        String[] command = new String[args.length + 2];
        command[0] = "7z";
        // -bd turns off 7z's progress indicator, so the output is plain lines.
        command[1] = "-bd";
        System.arraycopy(args, 0, command, 2, args.length);
        try {
            // stderr is merged into stdout so one reader drains both streams.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // Closing stdin makes any prompt read end of input instead of waiting.
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            // Output is read to the end even when it isn't kept, so 7z can't block on a full pipe
            // before waitFor.
            while ((line = reader.readLine()) != null) {
                if (output != null) {
                    output.append(line).append('\n');
                }
            }
            int code = process.waitFor();
            logger().debug("7z " + args[0] + " exit code " + code);
            return code;
        } catch (IOException e) {
            logger().error("run 7z fail!", e);
        } catch (InterruptedException e) {
            // The interrupt flag is restored for the caller, and -1 is returned.
            Thread.currentThread().interrupt();
        }
        return -1;
    }
}
