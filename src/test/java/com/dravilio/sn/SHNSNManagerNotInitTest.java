package com.dravilio.sn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * In a JVM of its own (see the pom): before deviceInit no machine code and no verification.
 */
public class SHNSNManagerNotInitTest {

    @Test
    public void machineCodeAndVerificationNeedDeviceInit() {
        assertNull(SHNSNManager.getMachineCode((short) 1, 1));
        assertEquals(SHNSNError.ERROR_DEVICE_NOT_INIT, SHNSNError.getLastError());
        SHNSNError.setErrorCode(SHNSNError.ERROR_SUCCESS);
        assertEquals(-1, SHNSNManager.verifySNKey("ABCDEFGHIJKLMNPQRSTUVWXY", (short) 1, 1, null));
        assertEquals(SHNSNError.ERROR_DEVICE_NOT_INIT, SHNSNError.getLastError());
    }
}
