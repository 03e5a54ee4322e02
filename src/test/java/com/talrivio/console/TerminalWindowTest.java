/*
 * Tests a terminal helper that writes escape sequences to a print stream and reads the terminal's
 * replies from an input stream. Each test feeds a canned reply as input, then checks the parsed
 * result or the exact bytes written to the shared buffer.
 */
package com.talrivio.console;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

// A window that reads the wrong stream waits forever; the timeout makes that a failure.
@Timeout(value = 10, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class TerminalWindowTest {
    /**
     * JUnit makes a new test instance per method by default, so each test starts with an empty
     * buffer.
     */
    ByteArrayOutputStream sent = new ByteArrayOutputStream();

    TerminalWindow window(String sReply){
        return new TerminalWindow(new PrintStream(sent, true), new ByteArrayInputStream(sReply.getBytes()));
    }

    @Test
    void cursorPositionIsReadFromTheTerminalsReply() throws Exception{
        TerminalWindow.CursorPosition pos = window("\u001b[24;80R").getCursorPosition();
        assertEquals(24, pos.iRow);
        assertEquals(80, pos.iColumn);
        assertEquals("\u001b[6n", sent.toString());
    }

    @Test
    void badRepliesThrow(){
        // A reply missing the leading escape or the semicolon is rejected, and one cut short
        // before R must fail with IOException in particular.
        assertThrows(Exception.class, () -> window("24;80R").getCursorPosition());
        assertThrows(Exception.class, () -> window("\u001b[2480R").getCursorPosition());
        assertThrows(IOException.class, () -> window("\u001b[24;80").getCursorPosition());
    }

    @Test
    void setCursorPosition(){
        window("").setCursorPosition(5, 10);
        assertEquals("\u001b[5;10H", sent.toString());
    }

    @Test
    void widthIsMeasured() throws Exception{
        // The width comes from the column in the same reply, here 80.
        assertEquals(80, window("\u001b[24;80R").getWidth());
    }
}
