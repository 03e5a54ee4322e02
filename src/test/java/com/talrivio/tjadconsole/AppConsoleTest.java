/*
 * Runs whole console sessions end to end and checks the screen text and the settings file left
 * behind. Each test writes an optional settings file into a temporary folder, then run() points
 * the working folder, System.in and System.out at that folder, the typed text and a buffer while
 * AppConsole runs. After the run, saved() reads the file back, so tests can see which settings
 * were persisted.
 */
package com.talrivio.tjadconsole;

import static org.junit.jupiter.api.Assertions.*;

import com.talrivio.console.MaskingThread;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.SequenceInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the console as main does: the settings file in the working folder, typed lines on
 * System.in and the screen on System.out, against an in-memory H2 database.
 */
class AppConsoleTest
{
    /**
     * mask_password=false reads the password as a plain line; an unnamed H2 in-memory URL gives
     * each connection its own empty database, so tables never carry over between tests.
     */
    static final String H2="jdbc_driver=org.h2.Driver\njdbc_url=jdbc:h2:mem:\ndb_user=sa\nmask_password=false\n";
    /**
     * Answers yes to connecting, then Enter twice to accept the default user and password.
     */
    static final String CONNECT="yes\n\n\n";

    @TempDir
    Path dir;

    /**
     * A null sProps leaves the folder without a settings file, which tests the start-up defaults.
     */
    String run(String sProps, InputStream typed) throws Exception
    {
        if (sProps!=null)
            Files.writeString(dir.resolve("TJADConsole.prop"), sProps);
        PrintStream oldOut=System.out;
        InputStream oldIn=System.in;
        String sOldDir=System.getProperty("user.dir");
        ByteArrayOutputStream screen=new ByteArrayOutputStream();
        try
        {
            System.setProperty("user.dir", dir.toString());
            System.setIn(typed);
            System.setOut(new PrintStream(screen, true));
            // Returns once the typed input has ended the session, either through quit or at end of
            // input.
            new AppConsole().run();
        }
        finally
        {
            // Restored in finally so that a failing session does not leave later tests with
            // redirected streams or the wrong working folder.
            System.setOut(oldOut);
            System.setIn(oldIn);
            System.setProperty("user.dir", sOldDir);
        }
        return screen.toString();
    }

    String run(String sProps, String sTyped) throws Exception
    {
        return run(sProps, new ByteArrayInputStream(sTyped.getBytes()));
    }

    Properties saved() throws Exception
    {
        Properties props=new Properties();
        try (InputStream in=new FileInputStream(dir.resolve("TJADConsole.prop").toFile()))
        {
            props.load(in);
        }
        return props;
    }

    @Test
    void startWithoutSettingsKeepsDefaultsAndQuitSavesThem() throws Exception
    {
        // The user declines to connect and quits; the file saved at quit then holds the defaults,
        // for example db_user scott.
        String sOut=run(null, "no\nquit\n");
        assertTrue(sOut.contains("Configuration file not found"));
        assertTrue(sOut.contains("SQL>Bye."));
        assertEquals("scott", saved().getProperty("db_user"));
        assertEquals("oracle.jdbc.driver.OracleDriver", saved().getProperty("jdbc_driver"));
    }

    @Test
    void connectWithMaskedPasswordUsesTheSettingsAndSavesTheUser() throws Exception
    {
        String sOut=run(H2.replace("mask_password=false", "mask_password=true"), "yes\ntester\n\nquit\n");
        assertTrue(sOut.contains("DB user (sa): "));
        assertTrue(sOut.contains("Connected..."));
        assertTrue(sOut.contains("tester>Bye."));
        assertEquals("tester", saved().getProperty("db_user"));
        // Confirms that no MaskingThread is still alive once the password has been read.
        for (Thread t : Thread.getAllStackTraces().keySet())
            assertFalse(t instanceof MaskingThread && t.isAlive());
    }

    @Test
    void connectFailures() throws Exception
    {
        // Loading the driver fails; config entries 5 and 6 then set the H2 driver and an unknown
        // URL, and c with two Enters tries to connect and reports No suitable driver.
        String sOut=run(H2.replace("org.h2.Driver", "no.such.Driver"), CONNECT+"config\n5\norg.h2.Driver\n6\njdbc:none:x\nq\nc\n\n\nquit\n");
        assertTrue(sOut.contains("Failed to load JDBC driver\nHello!"));
        assertTrue(sOut.contains("Failed to connect to: jdbc:none:x\nMessage: (No suitable driver"));
        assertTrue(sOut.contains(")\nSQL>Bye."));
    }

    @Test
    void help() throws Exception
    {
        String sOut=run(null, "no\n?\nquit\n");
        assertTrue(sOut.contains("|connect             c     connect to database               |"));
    }

    @Test
    void queryIsPagedAndCanBeStopped() throws Exception
    {
        // With 3 rows per page, the five-row query stops after row 3 at a (continue) prompt; the
        // unterminated select 42 never runs, so its column heading Y never appears.
        String sOut=run(H2+"rows_per_page=3\n", CONNECT+"select 42 as y\n\nselect x\nfrom system_range(1,5);\n\n\nselect x from system_range(1,5);\nq\nquit\n");
        assertFalse(sOut.contains("Y"));
        assertTrue(sOut.contains("    3|3 |\n-----["));
        assertTrue(sOut.contains("(continue): "));
        assertTrue(sOut.contains("    4|4 |\n    5|5 |\n"));
        assertTrue(sOut.contains("5 total rows..."));
        // The last query is stopped with q at its first page, so row 4 and the total line appear
        // only once.
        assertEquals(sOut.indexOf("    4|4"), sOut.lastIndexOf("    4|4"));
        assertEquals(sOut.indexOf("total rows"), sOut.lastIndexOf("total rows"));
    }

    @Test
    void browseScrollsAndResizes() throws Exception
    {
        // Two 30-character columns make a 62-wide row on a 40-wide page, and each key typed in
        // browse mode redraws the view.
        String sOut=run(H2+"page_width=40\n", CONNECT
            +"select cast(repeat('a',30) as varchar(40)) a, cast(repeat('b',30) as varchar(40)) b;\n"
            +"r\ne\nh\n?\n\nn\nf\nm\nd\nq\nquit\n");
        List<String> vViews=new ArrayList<>();
        Matcher m=Pattern.compile("\\[Col: (\\d+)-*Col: \\d+ of (\\d+)\\]").matcher(sOut);
        while (m.find())
            vViews.add(m.group(1)+"/"+m.group(2));
        // Each entry is the first visible column and the row width; 22 is 62 minus the page width
        // 40, the right edge, while widths 4 and 82 come from other column-size modes, data being
        // the last one saved.
        assertEquals(List.of("0/62", "22/62", "30/62", "0/62", "0/62", "0/4", "0/62", "0/82", "0/62"), vViews);
        assertTrue(sOut.contains("|Resultset navigation:"));
        assertTrue(sOut.contains("    1| "+"b".repeat(30)+" |"));
        assertEquals("data", saved().getProperty("column_size"));
    }

    @Test
    void otherStatements() throws Exception
    {
        // Before c, the create gets No opened connection; after connecting with the defaults, the
        // prompt shows the user, sa.
        String sOut=run(H2, "no\ncreate table t(i int);\nc\n\n\ncreate table t(i int);\ninsert into t values(1),(2);\nbad sql;\nquit\n");
        assertTrue(sOut.contains("SQL>No opened connection."));
        assertTrue(sOut.contains("0 rows affected..."));
        assertTrue(sOut.contains("2 rows affected..."));
        assertTrue(sOut.contains("sa>bad sql\nSyntax error"));
    }

    @Test
    void historyListsNewestFirstAndRunsAChoiceAgain() throws Exception
    {
        // History lists the insert first as the newest; choice 1 with yes runs it again, so the
        // count is 2, and choice 9 is out of range.
        String sOut=run(H2, CONNECT+"create table t(i int);\ninsert into t values(7);\nhistory\n1\nyes\nselect count(*) as n from t;\n\nh\n9\nquit\n");
        assertTrue(sOut.contains("  (1) => insert into t values(7);\n  (2) => create table t(i int);\n"));
        assertTrue(sOut.contains("Execute (yes/no)? (yes): 1 rows affected..."));
        assertTrue(sOut.contains("    1|2 |"));
        assertTrue(sOut.contains("Bad choice"));
    }

    @Test
    void settingsAreSavedAtOnce() throws Exception
    {
        String[] sFile=new String[1];
        // SequenceInputStream reaches this stream only after the menu input runs out, so the file
        // is read before quit is typed.
        InputStream afterMenu=new InputStream()
        {
            InputStream rest;
            public int read() throws java.io.IOException
            {
                if (rest==null)
                {
                    sFile[0]=Files.readString(dir.resolve("TJADConsole.prop"));
                    rest=new ByteArrayInputStream("quit\n".getBytes());
                }
                return rest.read();
            }
        };
        // Entry 2 sets rows_per_page to 7; entry 4 rejects abc and keeps its old value.
        String sOut=run(H2, new SequenceInputStream(new ByteArrayInputStream("no\nconfig\n2\n7\n4\nabc\n\n".getBytes()), afterMenu));
        assertTrue(sFile[0].contains("rows_per_page=7"));
        assertTrue(sOut.contains("Failed to set parameter: For input string: \"abc\""));
        assertEquals("50", saved().getProperty("scroll_column_step"));
    }

    @Test
    void rulerMeasuresTheScreen() throws Exception
    {
        // The answers given at the ruler's prompts are saved as page_width and screen_height.
        String sOut=run(null, "no\nruler\n\nq\n100\n\n40\nquit\n");
        assertTrue(sOut.contains("....5...10....5...20Columns? "));
        assertEquals("100", saved().getProperty("page_width"));
        assertEquals("40", saved().getProperty("screen_height"));
    }

    @Test
    void endOfInputEndsTheSessionAsQuitDoes() throws Exception
    {
        // Input that ends inside the config menu or the ruler still ends with Bye.
        assertTrue(run(H2, "no\nconfig\n2\n7\n").endsWith("Your choice: SQL>Bye.\n"));
        assertTrue(run(null, "no\nruler\n\n").endsWith("SQL>Bye.\n"));
    }

    @Test
    void disconnect() throws Exception
    {
        String sOut=run(H2, CONNECT+"d\nselect 1;\nquit\n");
        // After d, the prompt goes back to SQL and the select finds no connection.
        assertTrue(sOut.contains("sa>SQL>No opened connection."));
    }

    @Test
    void vt100TerminalMovesTheCursor() throws Exception
    {
        // The same session is run twice: with terminal=VT100 the browse view moves the cursor with
        // escape sequences, and with the default terminal it writes none.
        String sTyped=CONNECT+"select repeat('a',50) a;\nr\nq\nquit\n";
        String sOut=run(H2+"terminal=VT100\n", sTyped);
        assertTrue(sOut.contains("\u001b[1B"));
        assertTrue(sOut.contains("\r\u001b[6A"));
        sOut=run(H2, sTyped);
        assertFalse(sOut.contains("\u001b["));
    }
}
