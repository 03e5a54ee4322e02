/*
 * Drives a terminal by writing ANSI escape sequences to one stream and reading the terminal's
 * replies from another. getWidth measures the screen by clearing it, moving the cursor far to the
 * right and asking where it ended up. getCursorPosition sends the position request, and readUntil
 * collects the reply byte by byte. sType switches println and goCursorUp between plain line output
 * and VT100 cursor moves.
 */
package com.talrivio.console;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;

public class TerminalWindow {
    PrintStream stdout;
    InputStream stdin;
    
    /**
     * Compared to "VT100" ignoring case; any other value, including this default, makes println
     * use a plain newline and goCursorUp do nothing.
     */
    public String sType = "console";

    /**
     * Inner, non-static class, so each instance belongs to a TerminalWindow; getCursorPosition
     * fills it with the 1-based row and column the terminal reports.
     */
    public class CursorPosition{
        public int iRow;
        public int iColumn;
    }
    
    public TerminalWindow(PrintStream stdout, InputStream stdin){
        super();
        this.stdout = stdout;
        this.stdin = stdin;
    }

    /**
     * Leaves the screen cleared and the cursor on the top row at the right edge; an 80-column
     * terminal gives 80.
     */
    public int getWidth() throws Exception{
        stdout.println("Querying window width...");
        clearScreen();
        // A terminal keeps the cursor inside the screen, so this stops it at the right edge.
        setCursorPosition(1, 9999);
        int iWidth = getCursorPosition().iColumn;
        stdout.print("Done.");
        return iWidth;
    }
    
    public void clearScreen(){
        sendESC("[2J");
    }

    public void setCursorPosition(int iRow, int iColumn){
        sendESC("[" + iRow + ";" + iColumn + "H");
    }
    
    public CursorPosition getCursorPosition() throws Exception{
        // "ESC[6n" asks the terminal to answer "ESC[row;colR"; readUntil drops the closing 'R'.
        sendESC("[6n");
        System.out.println("Read...");
        String s = readUntil('R');
        if (s.length() < 1 || (s.charAt(0) != 27)){
            throw new Exception("Escape character expected on position 0");
        }
        
        if (s.length() < 1 || (s.charAt(1) != '[')){
            throw new Exception("'[' character expected on position 1");
        }
        
        // search the ';' position
        int iDivider = s.indexOf(";");
        if (iDivider == -1){
            throw new Exception("';' character expected in response");
        }
        
        // Index 2 skips ESC and '['. For example "ESC[12;40" gives row 12 and column 40. parseInt
        // throws NumberFormatException on anything that is not digits.
        String sRow = s.substring(2, iDivider);
        String sColumn = s.substring(iDivider + 1, s.length());
        
        CursorPosition pos = new CursorPosition();
        pos.iRow = Integer.parseInt(sRow);
        pos.iColumn = Integer.parseInt(sColumn);
        
        return pos;
    }
    
    public void sendESC(String sSequence){
        stdout.print("" + (char)27 + sSequence);
    }

    /**
     * Blocks until the terminator arrives and returns the bytes before it, not the terminator
     * itself, so an immediate terminator gives an empty string. Each byte is cast to a char on its
     * own, so only single-byte characters come through unchanged.
     */
    public String readUntil(char c) throws IOException{
        String sLine="";
        char cChar;
        
        while (true){
            System.out.println("Available: " + stdin.available());
            byte[] buffer = new byte[1];
            // A stream that ends before the terminator has no reply to give.
            if (stdin.read(buffer, 0, 1) == -1){
                throw new IOException("End of stream before '" + c + "'");
            }
            cChar = (char)buffer[0];
            
            System.out.println("Read: " + cChar);
            if (cChar == c){
                break;
            }
            
            sLine += cChar;
        }
        
        return sLine;
    }

    public void print(String sLine){
        stdout.print(sLine);
    }

    /**
     * In VT100 mode no newline is sent: the cursor moves left by the line's length plus one more
     * column, then down one row. For "abc" that sends ESC[3D, ESC[D and ESC[1B.
     */
    public void println(String sLine){
        if (sType.equalsIgnoreCase("VT100")){
            stdout.print(sLine);
            sendESC("[" + (sLine.length()) + "D");
            sendESC("[D");
            sendESC("[1B");
        } else {
            stdout.println(sLine);
        }
    }

    public void goToStartOfLine(){
        // A carriage return goes back to the first column without moving to the next row.
        stdout.print("\r");
    }
    
    public void goCursorUp(int iRows){
        if (sType.equalsIgnoreCase("VT100")){
            // ESC[nA moves up n rows; the terminal stops the cursor at the top edge.
            sendESC("[" + iRows + "A");
        }
    }
}
