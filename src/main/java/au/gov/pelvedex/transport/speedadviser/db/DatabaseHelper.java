package au.gov.pelvedex.transport.speedadviser.db;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;

import au.gov.pelvedex.transport.speedadviser.app.MLog;
import au.gov.pelvedex.transport.speedadviser.job.IJobProgressMonitor;

import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.android.vending.expansion.zipfile.ZipResourceFile.ZipEntryRO;
import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DatabaseHelper {
	private static final String TAG = DatabaseHelper.class.getSimpleName();
	
	/**
	 * Converting bytes to kilobytes
	 */
	private static final double BYTES_PER_KB = 1024D;
	/**
	 * Each step up is another factor of 1024, so the KB-to-MB factor is the same constant.
	 */
	private static final double KILOBYTES_PER_MB = BYTES_PER_KB;
	private static final double KILOBYTES_PER_GB = BYTES_PER_KB * KILOBYTES_PER_MB;
	
	private static final String EXP_PATH = "/Android/obb/";
	public static final String DATABASE_VERSION_PROPERTY_KEY = "DatabaseVersion";
	
	/**
	 * Is there a main OBB file for this application?
	 */
	public static boolean mainObbFileExists(Context context)
	{
		final String mainObbPath = getAbsMainObbPath(context);
		File obbFile = new File(mainObbPath);	
		MLog.i(TAG, "Looking for OBB file at " + obbFile.getAbsolutePath());
	
		return obbFile.exists();
	}
	
	/**
	 * Is there a main OBB.tmp file for this application?
	 */
	public static boolean mainObbTempFileExists(Context context)
	{
	final String mainObbTempPath = getAbsMainObbTempPath(context);
	File obbTempFile = new File(mainObbTempPath);	
	MLog.i(TAG, "Looking for OBB.tmp file at " + obbTempFile.getAbsolutePath());
	
	return obbTempFile.exists();
	}
	
	/**
	 * Returns the absolute path on device to the main obb file.
	 * 
	 */
	public static String getAbsMainObbPath(Context context) {
		
		final String filename = DatabaseHelper.getMainObbSimpleFileName(context);
		File externalStorage = Environment.getExternalStorageDirectory();
		
		// Layout is <external storage>/Android/obb/<package>/<obb name>.
		String absMainObbPath = externalStorage.getAbsolutePath() + EXP_PATH + context.getPackageName() + "/" + filename;
		return absMainObbPath;
	}
	
	/**
	 * Get the path of the temp (OBB.tmp) version of the the expansion file i.e. OBB.tmp instead of OBB
	 */
	public static String getAbsMainObbTempPath(Context context) {
			
		final String absMainObbPath = DatabaseHelper.getAbsMainObbPath(context);
		// The temp file sits beside the OBB with ".tmp" appended to its full name.
		final String absMainObbTempPath = absMainObbPath + ".tmp";
		return absMainObbTempPath;
	}
	
	/**
	 * Returns the absolute path on device to the expanded sqlite file. This 
	 * is the path that can be used for 'open database' in the android API.
	 * 
	 */
	public static String getAbsSqlitePath(Context context, ExpandedDatabaseLocation storage) {
		
		String path = null;
		
		final String sqliteSimpleName = getSqliteSimpleFileName(context);
		
		switch(storage) {
		case INTERNAL:
			path = context.getDatabasePath(sqliteSimpleName).getAbsolutePath();
			break;
		case EXTERNAL:
			path = context.getExternalFilesDir(null) + "/" +  sqliteSimpleName;
			break;
		}

		MLog.d(TAG, String.format("Exiting getExpandedSqlitePath with path=%s", path));
		
		return path;
	}
	
	/**
	 * Returns the name of the main obb simple file, such as "main.2.au.gov.nsw.transport.speedadviser.obb"
	 */
	public static String getMainObbSimpleFileName(Context context) {
		String mainObbFileName = null;
		
		try {
			// Get the version code of this app.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// The name follows the app's versionCode, so a new version expects a new OBB name and
			// sqlite name.
			mainObbFileName = Helpers.getExpansionAPKFileName(context, true, pInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			MLog.e(TAG, "Couldn't find obb simple filename", e);
		}
		
		// Null when the package can't be found. getSqliteSimpleFileName then throws
		// NullPointerException on it.
		return mainObbFileName;
	}
	
	/**
	 * Return the size of the contents of the SQLite file, in bytes, once the compressed ZIP file is expanded,
	 * or zero if the size cannot be obtained.
	 */
	public static long getSqliteFileSizeInBytes(Context context) {
		// Stays 0 if the OBB can't be opened.
		long sqliteSize = 0;
		
		try {
			final String obbPath = getAbsMainObbPath(context);
			final ZipResourceFile zipResourceFile = new ZipResourceFile(obbPath);
			final ZipEntryRO[] zipEntries = zipResourceFile.getAllEntries();
			// Only the first entry is read, so the archive must hold the sqlite file as its first
			// entry. An empty archive throws ArrayIndexOutOfBoundsException, which this catch does
			// not handle.
			final ZipEntryRO zipEntry = zipEntries[0];
			final long uncompressedLengthInBytes = zipEntry.mUncompressedLength;
			sqliteSize = uncompressedLengthInBytes;
		} catch (IOException e) {
			MLog.e(TAG, "Failed to get uncompressed file from zip file entry");
		}
		return sqliteSize;
	}
	
	/**
	 * Returns the name of the sqlite file that gets written at runtime, 
	 * for example sqlite obtained from data obb zipped-archive, such as "main.2.au.gov.nsw.transport.speedadviser.sqlite"
	 */
	public static String getSqliteSimpleFileName(Context context) {
		final String simpleMainObbFileName = getMainObbSimpleFileName(context);
		// Every ".obb" in the name is replaced, for example main.2.<package>.obb becomes
		// main.2.<package>.sqlite.
		String sqliteSimpleFileName = simpleMainObbFileName.replace(".obb", ".sqlite");
		return sqliteSimpleFileName;
	}
	
	/**
	 * Returns true if the expanded sqlite file exists at the given storage and, when
	 * an expected size is given, its size is within the tolerance.
	 * 
	 */
	private static boolean sqliteFileExistsAndValid(Context context, ExpandedDatabaseLocation storage, long expectedSize, long sizeTolerance) {
		
		MLog.d(TAG, "Into sqliteFileExists: storage=" + storage);
		
		final String sqlitePath = getAbsSqlitePath(context, storage);
		MLog.d(TAG, "Looking for sqlite file at " + sqlitePath);
		final File sqliteFile = new File(sqlitePath);
			
		boolean exists = sqliteFile.exists();

		MLog.d(TAG, "SQLite file exists: " + exists);
		
		// An expected size of -1 skips the size check and only tests existence. With 10,000,000
		// expected and a tolerance of 500,000, lengths from 9,500,000 to 10,500,000 inclusive
		// pass.
		if (expectedSize != -1 && exists) {
			// We successfully did a stat on the file and expected size is specified. Check the size now.
			long lowerBoundSize = expectedSize - sizeTolerance;
			long upperBoundSize = expectedSize + sizeTolerance;
			boolean hasDesiredSize = false;

			if (sqliteFile.length() >= lowerBoundSize && sqliteFile.length() <= upperBoundSize) {
				hasDesiredSize = true;
			}

			MLog.d(TAG, String.format("actual length=%d, lowerBound=%d, upperBound=%d", sqliteFile.length(),
				lowerBoundSize, upperBoundSize));

			exists = hasDesiredSize;
			MLog.d(TAG, "SQLite file hasExpectedLength :" + hasDesiredSize);
		}

		return exists;
	}

	/**
	 * Returns bytes available at location.
	 */
	public static long bytesAvailableAtLocation(ExpandedDatabaseLocation fileLocation) {
		String path = null;
		switch (fileLocation) {
		case INTERNAL:
			path = Environment.getDataDirectory().getPath();
			break;
		case EXTERNAL:
			path = Environment.getExternalStorageDirectory().getPath();
			break;
		}
		StatFs stat = new StatFs(path);
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		// Computed in long, for example 250,000 blocks × 4096 bytes = 1,024,000,000 bytes.
		long availableSpace = availableBlocks * blockSize;
		
		return availableSpace;
	}
	
	public static boolean hasRoomForSqliteFile(long expectedSqliteFileSizeInBytes, ExpandedDatabaseLocation fileLocation) 
	{
		// A size exactly equal to the free space counts as fitting.
		return (expectedSqliteFileSizeInBytes <= DatabaseHelper.bytesAvailableAtLocation(fileLocation));	
	}
	
	public static SQLiteDatabase openDatabaseRW(Context context, ExpandedDatabaseLocation storage)
    {
        final String dbPath =  getAbsSqlitePath(context, storage);
        return SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
    }


	/**
	 * Returns a ExpandedDatabaseLocation, or null
	 */
	public static ExpandedDatabaseLocation findAndValidateSqliteFileLocation(Context context, long crudeValidationSizeInBytes, long crudeValidationToleranceInBytes)
	{
		ExpandedDatabaseLocation location = null; 
		// Internal storage is checked first and wins if both locations hold a valid file. Returns
		// null when neither does.
		if (sqliteFileExistsAndValid(context, ExpandedDatabaseLocation.INTERNAL, crudeValidationSizeInBytes, crudeValidationToleranceInBytes))
		{
			location = ExpandedDatabaseLocation.INTERNAL;
		}
		else if (sqliteFileExistsAndValid(context, ExpandedDatabaseLocation.EXTERNAL, crudeValidationSizeInBytes, crudeValidationToleranceInBytes))
		{
			location = ExpandedDatabaseLocation.EXTERNAL;
		}

		return location;
	}


	public static boolean externalIsWriteableAndMounted() {
		String state = Environment.getExternalStorageState();
        
        MLog.d(TAG, "Into externalIsReadableAndMounted with ExternalStorageState=" + state);

		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			MLog.d(TAG, "ExternalStorageState is MEDIA_MOUNTED");
		    // We can read and write the media
		    mExternalStorageAvailable = mExternalStorageWriteable = true;
		} 
		else  if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			MLog.d(TAG, "ExternalStorageState is MEDIA_MOUNTED_READ_ONLY");
		    // We can only read the media
		    mExternalStorageAvailable = true;
		    mExternalStorageWriteable = false;
		} 		
		// Only MEDIA_MOUNTED gives true. A read-only mount, or any other state, gives false.
		return mExternalStorageAvailable && mExternalStorageWriteable;
	}
	
	/**
	 * Formats a size given in kilobytes as KB, MB or GB.
	 */
	public static String printableSize(final double sizeInKiloBytes) {

		String printableSize;

		// Under 1024 KB shows whole KB, never below 1KB, so 0.3 becomes "1KB". Under 1,048,576 KB
		// shows rounded MB, so 1536 becomes "2MB". Larger values show one decimal of GB, so
		// 1,572,864 becomes "1.5GB".
		if (sizeInKiloBytes < BYTES_PER_KB) {
			double atLeastOneKiloByte = (sizeInKiloBytes < 1) ? 1 : sizeInKiloBytes;
			printableSize = String.format("%.0fKB", atLeastOneKiloByte);
		} 
		else if (sizeInKiloBytes < KILOBYTES_PER_GB) {
			printableSize = String.format("%.0fMB", sizeInKiloBytes/KILOBYTES_PER_MB);
		} 
		else {
			printableSize = String.format("%.1fGB", sizeInKiloBytes/KILOBYTES_PER_GB);
		}

		return printableSize;
	}
	
	/**
	 * Delete all of this app's main sqlite databases.
	 */
	public static void deleteAllSqliteDatabases(Context context) {	    
		String databaseNames[] = context.databaseList();
		
		// The null check keeps the loop from running when no list is returned.
		if (databaseNames != null) {
			MLog.d(TAG, String.format("%d databases exist for this app", databaseNames.length));
			
			for (String databaseName : databaseNames) {
				/*
				 * We want to delete any database that:
				 * 
				 * - starts with "main"
				 * - contains package name
				 * - ends with "sqlite"
				 */
				if (databaseName.startsWith("main") && databaseName.contains(context.getPackageName()) && databaseName.endsWith("sqlite")) {
					MLog.d(TAG, String.format("Database %s should be deleted", databaseName));
					File databaseFile  = new File(context.getDatabasePath(databaseName).getAbsolutePath());
					if (databaseFile.delete()) {
						MLog.d(TAG, String.format("Deleted database %s OK", databaseName));
					}
					else {
						MLog.d(TAG, String.format("Failed to delete database %s", databaseName));
					}

				} 
				else {
					MLog.d(TAG, String.format("Database %s should not be deleted", databaseName));
				} 
			}	
		}
	}
	
	/**
	 * Decompress a zip file onto the given storage, taking care to only use 1024 bytes of memory
	 * paying regard to the fact that we live on a memory constrained environment.
	 */
	@SuppressWarnings("finally")
	public static boolean expandDatabaseZipToStorage(Context context, ExpandedDatabaseLocation sqliteStorage, final IJobProgressMonitor jobProgressMonitor, final Handler handler) {

		InputStream sqliteZipStream = null;
		OutputStream sqliteOutputStream = null;
		
		try {
			final String zipFilePath = DatabaseHelper.getAbsMainObbPath(context);
			MLog.i(TAG, "Opening input stream to ZIP archive " + zipFilePath);

			MLog.i(TAG, "zipFilePath=" + zipFilePath);
			
			ZipResourceFile zipResourceFile = new ZipResourceFile(zipFilePath);
			final ZipEntryRO[] zipEntryArray = zipResourceFile.getAllEntries();
			MLog.i(TAG, "Number of zip entries is " + zipEntryArray.length);
			// Uses the same first entry that getSqliteFileSizeInBytes measures, so the progress
			// total matches what is written.
			final ZipEntryRO zipEntry = zipEntryArray[0];

			MLog.i(TAG, "Compressed length=" + zipEntry.mCompressedLength);
			MLog.i(TAG, "zipEntry.mFileName=" + zipEntry.mFileName);
			MLog.i(TAG, "Local Hdr Offset=" + zipEntry.mLocalHdrOffset);
			MLog.i(TAG, "Method=" + zipEntry.mMethod);
			MLog.i(TAG, "Uncompressed length=" + zipEntry.mUncompressedLength);
			MLog.i(TAG, "mZipFileName=" + zipEntry.mZipFileName);
			
			sqliteZipStream = zipResourceFile.getInputStream(zipEntry.mFileName);
			
			final String sqlitePath = getAbsSqlitePath(context, sqliteStorage);
			MLog.d(TAG, "Absolute path to sqlite database, when expanded, will be " + sqlitePath);
			final File sqliteFile = new File(sqlitePath);
			
			MLog.d(TAG, "java.io.File to sqlite database, for writing, is " + sqliteFile);
																
			final String sqliteParentDirPath = sqliteFile.getParentFile().getAbsolutePath() + "/";

			MLog.d(TAG, "sqlitePath=" + sqliteFile.getAbsolutePath());
			MLog.d(TAG, "sqliteParentDirPath=" + sqliteParentDirPath);
						
			final File parentDir = new File(sqliteParentDirPath);
			
			if (parentDir.exists()) {
				MLog.i(TAG, "Found that parent directory at " + sqliteParentDirPath + " already exists.");
			} else {
				MLog.i(TAG, "Found that parent directory at " + sqliteParentDirPath + " doesn't exist. Creating it...");
				// mkdir creates only the last directory level and its result is ignored. If the
				// directory is still missing, the FileOutputStream below throws
				// FileNotFoundException and the method returns false.
				parentDir.mkdir();
			}
				
			MLog.i(TAG, "Opening output stream to " + sqliteFile + " for writing out expanded database");
			sqliteOutputStream = new FileOutputStream(sqliteFile);
			
			final long totalNumberOfbytesToWrite = DatabaseHelper.getSqliteFileSizeInBytes(context);
			
	        byte[] buffer = new byte[1024];
	        int numberOfBytesRead = 0;
	
	        long totalNumberOfBytesRead = 0;
	        int oldPercentage = -1;
	        int percentage = -1;
	        
            // Copies in 1024-byte chunks so memory use stays fixed whatever the database size.
            // read returns -1 at end of stream, and the loop also stops on a 0-byte read.
            while ((numberOfBytesRead = sqliteZipStream.read(buffer)) > 0) {
            	sqliteOutputStream.write(buffer, 0, numberOfBytesRead);	
            	totalNumberOfBytesRead += numberOfBytesRead;
            	
            	double percentageProgress = totalNumberOfBytesRead / (double)totalNumberOfbytesToWrite;
            	percentage = (int) Math.round(percentageProgress * 100);
            	        	
            	// Posts only when the rounded percentage rises, so the handler gets at most about
            	// 101 messages. For a 5,000,000-byte file, the first post (1%) happens once 25,600
            	// bytes are read, since 0.512% rounds to 1.
            	if (percentage > oldPercentage) {
            		oldPercentage = percentage;
            		// Progress reaches the monitor on the handler's thread, not on the thread
            		// doing the copy.
            		handler.post(new Poster(jobProgressMonitor, percentage));
            	}
            }
	        
	        // The finally block still runs before true reaches the caller, so the file is flushed
	        // and closed by then.
	        return true;

		} catch (FileNotFoundException e) {
			MLog.e(TAG, "Failed to expand database zip to storage", e);
		} catch (IOException e) {
			MLog.e(TAG, "Failed to expand database zip to storage" , e);
		} finally {
			
			// Close the stream we write to
			if (sqliteOutputStream != null) {
				MLog.i(TAG, "Flushing and closing sqlite output stream");
				try {
					sqliteOutputStream.flush();
		        } catch (IOException e) {
		        	MLog.w(TAG, "Exception thrown when flushing sqliteOutputStream", e);
		        }
		        
		        try {
              		sqliteOutputStream.close();
		        } catch (IOException e) {
		        	MLog.w(TAG, "Exception thrown when closing sqliteOutputStream", e);
		        }
			}

		    // Then close stream we read from. 
			if (sqliteZipStream != null) {	
				MLog.i(TAG, "Closing zip input stream");
				try {
            		sqliteZipStream.close();
		        } catch (IOException e) {
		        	MLog.w(TAG, "Exception thrown when closing zip input stream", e);
		        }
			}
		}

		return false;
	}
	
	/**
	 * Class whose sole role is to inform monitor that job has progressed, from the queue managed by handler.
	 */
	private static class Poster implements Runnable {
		
		final private IJobProgressMonitor monitor;
		final private int percentComplete;
		
		public Poster(final IJobProgressMonitor monitor, final int percentComplete) {
			this.monitor = monitor;
			this.percentComplete = percentComplete;
		}
		
		@Override
		public void run() {
			monitor.progressed(this.percentComplete);
		}
	}
}
