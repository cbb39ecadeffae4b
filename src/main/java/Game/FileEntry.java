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
	 * @param file reference to the file
	 * @param timestamp timestamp to store with the file
	 */
	public FileEntry(File file, long timestamp) {
		// Neither field is written anywhere but here, so an entry keeps the file and timestamp it
		// was built with.
		this.file = file;
		this.timestamp = timestamp;
	}

	// ************************************************************************
	// Static methods.
	// ************************************************************************

	//-------------------------------------------------------------------------
	//	getTimestamp
	//-------------------------------------------------------------------------

	/**
	 * Returns the timestamp stored at creation for a specified file entry.

	 * @param entry reference to a specified file entry
	 * @return timestamp from the file entry passed.
	 */
	static final long getTimestamp(FileEntry entry) {
		// Reads the entry passed in, not this one; a null entry throws NullPointerException.
		return entry.timestamp;
	}

	//-------------------------------------------------------------------------
	//	getFile
	//-------------------------------------------------------------------------

	/**
	 * Returns the file from the passed file entry.

	 * @param entry reference to a FileEntry object
	 * @return the file from the passed entry
	 */
	static final File getFile(FileEntry entry) {
		// Same rule as getTimestamp: a null entry throws NullPointerException.
		return entry.file;
	}
}
