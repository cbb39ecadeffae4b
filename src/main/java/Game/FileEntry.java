package Game;

import java.io.File;

/** Pairs a file with a timestamp. */
class FileEntry {
	/** Reference to file. */
	private File file;

	/** Timestamp stored with the file. */
	private long timestamp;

	/**
	 * Creates an entry for a file.
	 *
	 * @param paramFile reference to the file
	 * @param paramLong timestamp to store with the file
	 */
	public FileEntry(File paramFile, long paramLong) {
		file = paramFile;
		timestamp = paramLong;
	}

	// ************************************************************************
	// Static methods.
	// ************************************************************************

	//-------------------------------------------------------------------------
	//	getTimestamp
	//-------------------------------------------------------------------------

	/**
	 * Returns the timestamp stored at creation for a specified file entry.

	 * @param paramFileEntry reference to a specified file entry
	 * @return timestamp from the file entry passed.
	 */
	static final long getTimestamp(FileEntry paramFileEntry) {
		return paramFileEntry.timestamp;
	}

	//-------------------------------------------------------------------------
	//	getFile
	//-------------------------------------------------------------------------

	/**
	 * Returns the file from the passed file entry.

	 * @param paramFileEntry reference to a FileEntry object
	 * @return the file from the passed entry
	 */
	static final File getFile(FileEntry paramFileEntry) {
		return paramFileEntry.file;
	}
}
