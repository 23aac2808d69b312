/*
 * Tests the serial-number manager end to end. Before each test the device is initialized, and a
 * serial number valid for five days is made from this machine's code with extend code 1 and data
 * 1<<28. The tests decode a machine code back into its device bytes, extend data and hash. They
 * check the expiry and the tolerance for changed parts during verification, and the error code
 * each bad input leaves in SHNSNError. They also run the demo's main with and without its native
 * library. Each verification result is read as a return of 0 or -1 plus the last error code.
 */
package com.dravilio.sn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravilio.ToolRun;
import java.io.File;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs on the stand-in of the device library (stubs/), which reads facts of this machine.
 */
public class SHNSNManagerTest {
    private static final short EXT = 1;
    /**
     * 1<<28 is 0x10000000, which sets only the top byte of the data word. DATA + 1 therefore
     * changes just its lowest byte, and adding 1<<16 changes the third byte as well.
     */
    private static final int DATA = 1 << 28;
    /**
     * 1000 ms × 3600 × 24 × 5 = 432,000,000 ms, or five days.
     */
    private static final long FIVE_DAYS = 1000L * 3600 * 24 * 5;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private String snkey;

    @Before
    public void init() {
        assertTrue(SHNSNManager.deviceInit());
        snkey = SHNSNManager.getSNKeyByMachineCode(SHNSNManager.getMachineCode(EXT, DATA), FIVE_DAYS, (byte) 0);
    }

    private void assertVerifyFails(int error, String key, short ext, int data) {
        assertEquals(-1, SHNSNManager.verifySNKey(key, ext, data, new Date()));
        assertEquals(error, SHNSNError.getLastError());
    }

    @Test
    public void demoPrintsMachineCodeSerialNumberAndItsDateFiveDaysAhead() throws Exception {
        String printed = ToolRun.run(null, () -> DravilioSNTest.main(new String[0]));
        Matcher m = Pattern.compile("MachineCode is :(\\w{6}-){3}\\w{6}\nSN:(\\w{6}-){3}\\w{6}\ndt time is:(.*)\n").matcher(printed);
        assertTrue(printed, m.find());
        // The printed date is parsed with the default short date-time format, which keeps no
        // seconds, hence the two-minute slack.
        long ahead = DateFormat.getInstance().parse(m.group(3)).getTime() - new Date().getTime();
        assertTrue(printed, Math.abs(ahead - FIVE_DAYS) < 2 * 60 * 1000);
    }

    @Test
    public void demoReportsADeviceLibraryThatCannotLoad() throws Exception {
        URL classes = DravilioSNTest.class.getProtectionDomain().getCodeSource().getLocation();
        // A class loader with no parent that hides every .dll resource loads a second copy of the
        // demo. When that copy looks up its library it gets null, and the expected output shows
        // the resulting NullPointerException being reported.
        ClassLoader withoutLibrary = new URLClassLoader(new URL[] { classes }, null) {
            @Override
            public URL findResource(String name) {
                return name.endsWith(".dll") ? null : super.findResource(name);
            }
        };
        Method main = withoutLibrary.loadClass(DravilioSNTest.class.getName()).getMethod("main", String[].class);
        String printed = ToolRun.run(null, () -> main.invoke(null, (Object) new String[0]));
        assertTrue(printed, printed.startsWith("LoadLibrary error:java.lang.NullPointerException"));
    }

    @Test
    public void machineCodeHoldsTheDeviceDataOfTheDebugLog() throws Exception {
        File log = folder.newFile("debug.log");
        SHNSNManager.setDebugFile(log.getPath());
        assertTrue(SHNSNManager.deviceInit());
        byte[] device = Files.readAllBytes(log.toPath());
        // The debug file written by deviceInit holds the eight device bytes that the machine code
        // is expected to start with.
        assertEquals(8, device.length);

        // Extend code 0x0201 and data 0x06050403 must come out as bytes 1 to 6 at offsets 8 to 13,
        // lowest byte first. The low byte of their Hash16 value follows at offset 14.
        byte[] code = SHNSNManager.getMachineCode((short) 0x0201, 0x06050403).getBytes();
        assertEquals(24, code.length);
        assertEquals(0, Base32.getInstance().verifyBase32Character(code));
        // Reading the code back reverses how it was made: Base32 text becomes bytes, then
        // PosTransform.decode puts the bytes back in place.
        byte[] data = Base32.getInstance().decode(code);
        PosTransform.decode(data, data.length);
        assertArrayEquals(device, Arrays.copyOf(data, 8));
        assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6 }, Arrays.copyOfRange(data, 8, 14));
        assertEquals((byte) Hash16.hashByte(new byte[] { 1, 2, 3, 4, 5, 6 }, 6), data[14]);
    }

    @Test
    public void serialNumberNeedsAValidMachineCode() {
        // A six-character code fails the length check. The second code has the right 24-character
        // length but contains a character outside the Base32 alphabet.
        assertNull(SHNSNManager.getSNKeyByMachineCode("ABCDEF", FIVE_DAYS, (byte) 0));
        assertEquals(SHNSNError.ERROR_INVALID_MC_LENGTH, SHNSNError.getLastError());
        assertNull(SHNSNManager.getSNKeyByMachineCode("ABCDEFGHIJKLMNOPQRSTUVWX", FIVE_DAYS, (byte) 0));
        assertEquals(SHNSNError.ERROR_INVALID_BASE32_CHAR, SHNSNError.getLastError());
    }

    @Test
    public void serialNumberHoldsItsExpiryAndToleratesTwoChangedParts() {
        Date dt = new Date();
        assertEquals(0, SHNSNManager.verifySNKey(snkey, EXT, DATA, dt));
        // verifySNKey writes the expiry into the Date it is given. Compared in whole seconds with
        // a two-second delta, that expiry must be five days from now.
        assertEquals((new Date().getTime() + FIVE_DAYS) / 1000, dt.getTime() / 1000, 2);
        // the extend code and the low data bytes: two of the four parts
        assertEquals(0, SHNSNManager.verifySNKey(snkey, (short) 2, DATA + 1, null));
    }

    @Test
    public void verificationRefusesBadSerialNumbers() {
        // Dropping the first character breaks the length. Padding back with '0' restores the
        // length, but '0' is rejected by the Base32 check, as SNPartsTest shows.
        assertVerifyFails(SHNSNError.ERROR_INVALID_SN_LENGTH, snkey.substring(1), EXT, DATA);
        assertVerifyFails(SHNSNError.ERROR_INVALID_BASE32_CHAR, snkey.substring(1) + "0", EXT, DATA);
        // Swapping one character for another Base32 letter keeps the format intact, so only the
        // checksum can catch the change.
        char changed = snkey.charAt(5) == 'A' ? 'B' : 'A';
        assertVerifyFails(SHNSNError.ERROR_CHECKSUM_NOT_MATCH, snkey.substring(0, 5) + changed + snkey.substring(6), EXT, DATA);
        // Changing the extend code, the low data bytes and the high data bytes is three of the
        // four parts, one more than the tolerance shown above.
        assertVerifyFails(SHNSNError.ERROR_TOO_MANY_HARDWARE_CHANGED, snkey, (short) 2, DATA + 1 + (1 << 16));
    }
}
