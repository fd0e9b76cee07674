/*
 * Captures what MD5Util.main prints by swapping System.out for a UTF-8 buffer, restoring it in
 * finally so later output is not lost, and compares the trimmed output with a known hex digest.
 */
package com.game.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class MD5UtilTest {

    @Test
    public void mainPrintsTheDigestMd5sumGives() throws Throwable {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, "UTF-8"));
        try {
            MD5Util.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // echo -n asdasdadsasdasadasda | md5sum
        assertEquals("a8aaeb6804ddfa34880a8c75be43f95c", captured.toString("UTF-8").trim());
    }
}
