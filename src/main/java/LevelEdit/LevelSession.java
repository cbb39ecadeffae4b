/*
 * Command-line converter that upgrades level archives in place. For each path it scans the zip:
 * the version comes from a "v…_" entry name, the level data from a "level_" entry, and every other
 * entry goes to a temp file. It then rewrites the same file with the data converted one version at
 * a time up to version 1. The scan results live in static fields that each scanArchive call
 * resets, so scanArchive must run before writeOutput for each file. Files already at version 1 or
 * later are only reported.
 */
package LevelEdit;

import Comm.Buffer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public final class LevelSession {
    private static boolean verbose;
    private static int version;
    private static File levelFile;
    /**
     * Maps entry name to extracted temp file for each archive entry that is neither the version
     * marker nor the level data; these are copied back unchanged on output.
     */
    private static HashMap otherEntries;

    /**
     * Arguments are converted in turn; a failure throws out of convertFile and stops the remaining
     * files.
     */
    public static final void main(String[] args) {
        setVerbose(true);

        if (args.length < 1) {
            println("Usage: java LevelEdit.LevelSession <level-1> <level-2> ... <level-n>");
            System.exit(0);
        }

        for (int i = 0; i < args.length; i++) {
            println("Converting: " + args[i]);
            convertFile(new File(args[i]));
        }
    }

    public static final void setVerbose(boolean b) {
        verbose = b;
    }

    public static final void print(String s) {
        if (verbose) {
            System.out.print(s);
        }
    }

    public static final void println(String s) {
        if (verbose) {
            System.out.println(s);
        }
    }

    private static boolean scanArchive(File input) {
        ZipInputStream in = null;
        // Reset for each file so results from an archive scanned earlier cannot carry into this
        // one.
        version = -1;
        levelFile = null;
        otherEntries = new HashMap();
        try {
            int entryCount = 0;
            in = new ZipInputStream(new FileInputStream(input));
            byte[] dataBuffer = new byte[1024];
            ZipEntry entry = null;
            while ((entry = in.getNextEntry()) != null) {
                entryCount++;
                String entryName = entry.getName();
                if (entryName.startsWith("v")) {
                    int verStart = "v".length();
                    int verEnd = entryName.indexOf("_");
                    // Digits between the leading v and the first underscore, e.g. "v0_" gives 0.
                    // With no underscore, indexOf returns -1, substring throws and the catch
                    // refuses the archive.
                    version = Integer.parseInt(entryName.substring(verStart, verEnd));
                    // Version 1 or above needs no conversion: the stream is closed, and false
                    // tells convertFile to only report the version.
                    if (version >= 1) {
                        in.close();
                        return false;
                    }
                } else if (entryName.startsWith("level_")) {
                    // If several entries start with level_, the last one extracted wins.
                    levelFile = LevelReader.extractTempFile(in, dataBuffer, "Altitude", ".level_data");
                } else {
                    otherEntries.put(entryName, LevelReader.extractTempFile(in, dataBuffer, "Altitude", ".unmodified"));
                }
            }
            in.close();
            // A non-zip file yields no entries: treat the file itself as version 0 level data
            if (entryCount == 0) {
                levelFile = input;
                version = 0;
            }
        } catch (Exception e) {
            // an archive that fails to read is left as it is
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ignore) {
            }
            throw new RuntimeException(e);
        }
        // Both a level_ entry and a v entry must have been seen, unless the empty-archive fallback
        // above supplied them.
        if (levelFile == null) {
            throw new RuntimeException("Archive missing level_ (level-data) entry!");
        }
        if (version == -1) {
            throw new RuntimeException("Archive missing v_ (version) entry!");
        }

        return true;
    }

    /**
     * Called only for versions of 1 or more, from writeOutput and from convertFile; the last
     * branch covers any other value.
     */
    private static void reportVersion() {
        if (version > 1) {
            println("\nVersion: " + version + " is newer than the latest supported "
                + "version (" + 1 + "), no changes made.\n");
        } else if (version == 1) {
            println("\nVersion: " + version + " is the latest supported version, no changes made.\n");
        } else {
            println("\n<error> This function really shouldn't have been called!\n");
        }
    }

    private static void writeOutput(File output) throws IOException {
        Buffer rawData = new Buffer(LevelReader.readFile(levelFile));
        Buffer currentBuffer = null;

        if (version >= 1) {
            reportVersion();
            // just output the unaltered level data...
            currentBuffer = rawData;
        } else {
            // convert the level data to the latest version...
            do {
                // The first pass reads the file bytes; later passes feed the previous step's
                // output back in as input, so each step upgrades one version until version reaches
                // 1.
                if (currentBuffer == null) {
                    print("\nVersion: " + version);
                    // Output buffers get headroom above the input because conversion only adds
                    // bytes; a 500-byte version 0 file gets an 11000-byte buffer.
                    currentBuffer = new Buffer(10000 + 2 * rawData.capacity());
                } else {
                    rawData = currentBuffer;
                    currentBuffer = new Buffer(1000 + rawData.capacity());
                }
                switch (version) {
                    case 0:
                        convertToVersion1(rawData, currentBuffer);
                        break;
                    default:
                        System.err.println("\nNo rule to convert version " + version + " !\n");
                        throw new RuntimeException("Missing conversion function for version " + version + ".");
                }
                // flip switches the buffer from writing to reading before it serves as the next
                // input or is written out.
                currentBuffer.flip();
                print(" -> " + version);
            } while (version < 1);
            println("\n");
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(output));
        out.setLevel(9);
        // The version goes back as an empty entry whose name carries it, such as v1_, the same
        // form scanArchive parses.
        LevelWriter.writeEntry(out, "v" + version + "_", new ByteArrayInputStream(new byte[0]));
        LevelWriter.writeEntry(out, "level_", new ByteArrayInputStream(currentBuffer.getData(),
                                                   currentBuffer.position(), currentBuffer.getLength()));
        for (Map.Entry extra : (Set<Map.Entry>) otherEntries.entrySet()) {
            String fileName = (String) extra.getKey();
            File data = (File) extra.getValue();
            LevelWriter.writeEntry(out, fileName, new FileInputStream(data));
        }
        out.close();
    }

    /**
     * Copies count bytes one at a time, advancing both buffers.
     */
    private static void copyBytes(int count, Buffer in, Buffer out) {
        for (int i = 0; i < count; i++) {
            out.putByte(in.getByte());
        }
    }

    /**
     * Version 0 to 1 layout: 23 header bytes and a 2-byte entity count; each entity gets one new
     * zero byte, 6 copied bytes and a 1-byte part count; each part keeps 3 bytes, gains new
     * fields, then keeps a 2-byte count of 4-byte points.
     */
    private static void convertToVersion1(Buffer in, Buffer out) {
        // copy the leading bytes unchanged
        copyBytes(23, in, out);
        int entityCount = in.getIntOffset(2);
        out.putLongOffset(entityCount, 2);
        for (int i = 0; i < entityCount; i++) {
            // each entity gains a new one-byte field
            out.putLong(0L, 1);
            copyBytes(6, in, out);
            int partCount = in.getIntOffset(1);
            out.putLongOffset(partCount, 1);
            for (int j = 0; j < partCount; j++) {
                // The three copied bytes come first, then the new part fields in the order
                // LevelEntity.writeTo uses: sprite id 0 (no sprite), originX, originY and angle at
                // 0, and scale 1000, which reads back as 1.0.
                copyBytes(3, in, out);
                // fields added in version 1
                out.putLongOffset(0L, 2);
                out.putLong(0L, 2);
                out.putLong(0L, 2);
                out.putLong(0L, 2);
                out.putLong(1000L, 3);
                // Each point is two 2-byte coordinates, hence 4 bytes copied per point.
                int pointCount = in.getIntOffset(2);
                out.putLongOffset(pointCount, 2);
                for (int k = 0; k < pointCount; k++) {
                    copyBytes(4, in, out);
                }
            }
        }
        // copy the rest unchanged
        copyBytes(in.remaining(), in, out);
        // done converting!
        version = 1;
    }

    /**
     * Rewrites input in place; parse errors and write errors are each printed and rethrown as a
     * RuntimeException with a shorter message.
     */
    public static final void convertFile(File input) {
        if (!input.exists()) {
            System.err.println("\nFile " + input.getName() + " does not exist!\n");
            throw new RuntimeException("Attempted to convert non-existent level file.");
        }
        try {
            if (!scanArchive(input)) {
                reportVersion();
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("\nFailed to parse old level file '" + input + "' !\n");
            throw new RuntimeException("Cannot parse old level file.");
        }
        try {
            writeOutput(input);
        } catch (Exception e) {
            e.printStackTrace();
            System.err.println("\nFailed to write new level file '" + input + "' !\n");
            throw new RuntimeException("Cannot write new level file.");
        }
    }
}
