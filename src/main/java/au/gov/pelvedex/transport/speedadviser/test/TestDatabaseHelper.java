/*
 * Checks the static helpers of DatabaseHelper that format sizes, locate the expanded SQLite
 * database and the main OBB expansion file, and measure storage. The size tests are pure
 * arithmetic. The rest read the running device's storage and pass only when external storage is
 * mounted and writeable, the main OBB file is present and the SQLite file exceeds a million bytes.
 */
package au.gov.pelvedex.transport.speedadviser.test;

import android.content.Context;
import android.os.Environment;

import au.gov.pelvedex.transport.speedadviser.db.DatabaseHelper;
import au.gov.pelvedex.transport.speedadviser.db.ExpandedDatabaseLocation;

import junit.framework.Assert;

public class TestDatabaseHelper extends BaseTestCase {
    private final Context context;

    public TestDatabaseHelper(Context context) {
        this.context = context;
    }

    /**
     * The expectations treat the argument as kilobytes and round to the nearest whole KB, with 1KB
     * as the smallest result: 0 and 0.09 give 1KB, 512.06 gives 512KB and 512.695 gives 513KB.
     */
    public void testPrintableSizeInKB() {
        Assert.assertEquals("1KB", DatabaseHelper.printableSize(0));
        Assert.assertEquals("1KB", DatabaseHelper.printableSize(0.09));
        Assert.assertEquals("512KB", DatabaseHelper.printableSize(512));
        Assert.assertEquals("512KB", DatabaseHelper.printableSize(512.06));
        Assert.assertEquals("513KB", DatabaseHelper.printableSize(512.695));
        // 1023.99 rounds to 1024 yet stays in KB, since it is below 1024 before rounding.
        Assert.assertEquals("1024KB", DatabaseHelper.printableSize(1023.99));
    }

    public void testPrintableSizeInMB() {
        Assert.assertEquals("1MB", DatabaseHelper.printableSize(1024));
        // Values from 1024KB upward are shown in MB: 1072.8/1024 is about 1.05 and gives 1MB, and
        // 1900/1024 is about 1.86 and gives 2MB.
        Assert.assertEquals("1MB", DatabaseHelper.printableSize(1072.8));
        Assert.assertEquals("2MB", DatabaseHelper.printableSize(1900));
        // 1048575KB is just under 1024MB and still prints in MB.
        Assert.assertEquals("1024MB", DatabaseHelper.printableSize(1024 * 1024 - 1));
    }

    public void testPrintableSizeInGB() {
        // From 1024*1024 KB upward the unit is GB with one decimal: (1048576+500000)/1048576 is
        // about 1.48, shown as 1.5GB.
        Assert.assertEquals("1.0GB", DatabaseHelper.printableSize(1024 * 1024));
        Assert.assertEquals("1.5GB", DatabaseHelper.printableSize(1024 * 1024 + 500000));
    }

    public void testExternalIsWriteableAndMounted() {
        Assert.assertTrue(DatabaseHelper.externalIsWriteableAndMounted());
    }

    public void testBytesAvailableAtLocation() {
        long external = DatabaseHelper.bytesAvailableAtLocation(ExpandedDatabaseLocation.EXTERNAL);
        Assert.assertTrue(external >= 0);

        long internal = DatabaseHelper.bytesAvailableAtLocation(ExpandedDatabaseLocation.INTERNAL);
        Assert.assertTrue(internal >= 0);
    }

    public void testFindAndValidateSqliteFileLocation() {
        // The test only requires that one of the two known locations is returned, whatever the
        // device has.
        ExpandedDatabaseLocation location = DatabaseHelper.findAndValidateSqliteFileLocation(context, -1, 0);
        Assert.assertTrue( location == ExpandedDatabaseLocation.EXTERNAL || location == ExpandedDatabaseLocation.INTERNAL);
    }

    public void testGetExpandedSqlitePath() {
        String internalPath = DatabaseHelper.getAbsSqlitePath(context, ExpandedDatabaseLocation.INTERNAL);
        String externalPath = DatabaseHelper.getAbsSqlitePath(context, ExpandedDatabaseLocation.EXTERNAL);
        Assert.assertNotNull(internalPath);
        Assert.assertNotNull(externalPath);
    }

    public void testGetAbsMainObbPath() {
        String mainObbPath = DatabaseHelper.getAbsMainObbPath(context);
        Assert.assertNotNull(mainObbPath);
        Assert.assertTrue(mainObbPath.endsWith(".obb"));
        // The OBB path is expected to lie under the device's external storage directory.
        Assert.assertTrue(mainObbPath.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath()));
    }

    public void testAbsMainObbTempPath() {
        String path = DatabaseHelper.getAbsMainObbTempPath(context);
        Assert.assertNotNull(path);
        Assert.assertTrue(path.endsWith(".tmp"));
    }

    public void testGetMainObbSimpleFileName() {
        String name = DatabaseHelper.getMainObbSimpleFileName(context);
        Assert.assertNotNull(name);
        // The OBB file name must contain the app's package name.
        Assert.assertTrue(name.contains(context.getPackageName()));
    }

    public void testGetSqliteFileSizeInBytes() {
        long size = DatabaseHelper.getSqliteFileSizeInBytes(context);
        // The installed SQLite file is expected to be larger than one million bytes.
        Assert.assertTrue(size > 1000 * 1000);
    }

    public void testGetSqliteSimpleFileName() {
        String name = DatabaseHelper.getSqliteSimpleFileName(context);
        Assert.assertNotNull(name);
        Assert.assertTrue(name.endsWith(".sqlite"));
    }

    public void testHasRoomForSqliteFile() {
        boolean has = DatabaseHelper.hasRoomForSqliteFile(0, ExpandedDatabaseLocation.INTERNAL);
        boolean has2 = DatabaseHelper.hasRoomForSqliteFile(0, ExpandedDatabaseLocation.EXTERNAL);

        // should always have room when requiring 0 bytes of either internal or external
        Assert.assertTrue(has2);
        Assert.assertTrue(has);
    }

    public void testMainObbFileExists() {
        boolean exists = DatabaseHelper.mainObbFileExists(context);
        // Fails on a device where the main OBB file is absent.
        Assert.assertTrue(exists);
    }

    public void testMainObbTempFileExists() {
        // just test that this doesn't fall over
        boolean exists = DatabaseHelper.mainObbTempFileExists(context);
        Assert.assertTrue(exists || !exists);
    }
}
