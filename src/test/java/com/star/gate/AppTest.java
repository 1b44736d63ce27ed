/*
 * Captures System.out in a buffer while App.main runs and expects exactly Hello World! after
 * trimming; the finally block restores the real stream even if main throws.
 */
package com.star.gate;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class AppTest {

    @Test
    public void printsGreeting() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer));
        try {
            App.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertEquals("Hello World!", buffer.toString().trim());
    }
}
