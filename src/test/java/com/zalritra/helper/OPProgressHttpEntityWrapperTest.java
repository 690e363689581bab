/*
 * Writes a 10000-byte entity through the wrapper into memory. It checks that the bytes pass
 * through unchanged, that the reported percentages never go down, and that the last report is 100.
 */
package com.zalritra.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ch.boye.httpclientandroidlib.entity.ByteArrayEntity;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Every photo upload (UploadfileRequest) reports its progress through this wrapper. */
public class OPProgressHttpEntityWrapperTest {

    @Test
    public void reportsThePercentOfTheBytesWrittenUpToAHundred() throws Exception {
        byte[] photo = new byte[10000];
        List<Float> progress = new ArrayList<>();
        ByteArrayOutputStream sent = new ByteArrayOutputStream();

        // progress::add is the listener, collecting each percentage in the order it is reported.
        new OPProgressHttpEntityWrapper(new ByteArrayEntity(photo), progress::add).writeTo(sent);

        assertArrayEquals(photo, sent.toByteArray());
        for (int i = 1; i < progress.size(); i++) {
            assertEquals(true, progress.get(i) >= progress.get(i - 1));
        }
        // If nothing was reported, get(-1) throws, so the wrapper must report at least once.
        assertEquals(100f, progress.get(progress.size() - 1), 0.001f);
    }
}
