/*
 * Runs an interactive text console that reads commands and SQL from standard input and executes
 * them over JDBC, showing query results in pages that can scroll sideways. run loads the
 * configuration, offers to connect, then loops: reserved words call helpers for help, settings,
 * connect, disconnect, history and the ruler, and any other lines build up a multi-line statement
 * that runs once a line ends with ';'. execCommand records each statement in history, sends text
 * starting with "select" to the paged display and sends everything else to executeUpdate. The
 * methods share the one open Connection and Statement, the column widths and scroll offset of the
 * current result, and one BufferedReader over System.in that every prompt uses.
 */
package com.talrivio.tjadconsole;

import com.talrivio.console.MaskingThread;
import com.talrivio.console.TerminalWindow;
import com.talrivio.util.DBAdapter;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class AppConsole
{ 
    /**
     * Loaded at start and saved after startup, after a successful connect, after each accepted
     * settings change and on exit; its fields control paging, column widths and connection
     * parameters.
     */
    Config config;

    /**
     * Open connection, or null when not connected; the command prompt shows the DB user only while
     * this is non-null.
     */
    Connection conn;
    /**
     * One statement reused for every query and update; both execute methods check it for null
     * before running SQL.
     */
    Statement statement;

    /**
     * Executed commands, newest first because execCommand inserts at index 0; the numbers shown in
     * the history listing are index plus one.
     */
    Vector vHistory= new Vector();
    /**
     * Receives all print/println output and moves the cursor during result navigation; run sets
     * its type from the configuration after loading.
     */
    TerminalWindow w;
    
    int iLeft=0;                 //Left scroll position on resultset
    
    /**
     * One width per result column, computed from the first page shown and reused for later pages
     * of the same query; set to null to force recomputation when a query starts or the size mode
     * changes.
     */
    int iColumnDisplaySize[]=null;
    
    /**
     * One reader for every answer, so lines typed ahead or piped in are not lost between
     * questions; it is made anew when System.in is replaced.
     */
    BufferedReader readerIn;
    /**
     * The stream the reader was built over, compared by identity so that a replaced System.in gets
     * a new reader.
     */
    InputStream streamIn;
    
    /**
     * Set once System.in has ended; the command prompt then ends the session as quit does.
     */
    boolean bEndOfInput=false;
    
    /**
     * Only builds the objects; the configuration file is read later, in run.
     */
    public AppConsole()
    {
        config = new Config("TJADConsole.prop");
        w = new TerminalWindow(System.out, System.in);
    }
    
    /**
     * Returns 1 when the user quits or input ends, and 1 when reading the config file fails with
     * an error other than not-found. A missing file is reported and the run continues with
     * whatever values Config already holds.
     */
    public int run()
    {
        println("------====== TJADConsole v31-10-2002, by Ivan Horvat ======------");
        try
        {
            println("Loading configuration from: "+config.sConfigPathFilename );
            config.load();
        }
        catch(FileNotFoundException fnfe)
        {
            this.println("Configuration file not found");
        }
        catch(IOException ex)
        {
            println("Error reading config file: "+config.sConfigPathFilename);
            println("Exiting application...");
            return(1);
        }
        // Set after load so the terminal type reflects the value read from the file.
        w.sType=config.sTerminal;
        

        // Only "yes" in any case connects, so "y" skips connecting; an empty answer takes the
        // default "yes".
        String s=getValue("Connect (yes/no)?", "yes");
        if (s.equalsIgnoreCase("yes") )
            this.handleConnect();

        println("Hello! Type 'help' for help; SQL commands must end with ';'");

        // The configuration is written back once before the command loop, whether or not a
        // connection was made.
        config.save();
        
        // Holds the lines of an unfinished SQL statement; while it is empty the main prompt is
        // shown, otherwise a continuation prompt.
        String sCommand="";
        while(true)
        {
            String sPrompt;
            String sLine;
            
            // With a user named "app" the prompt is "app>" and the continuation prompt is
            // lpad(">",4,'.') = "...>", the same width.
            if (conn!=null )
                sPrompt=config.sDBUser;
            else
                sPrompt="SQL";

            if (sCommand.length()==0)
                sLine=getValue(sPrompt+">");
            else
                sLine=getValue( this.lpad(">",sPrompt.length()+1,'.') );
            
            // A blank line drops a half-typed statement. After end of input getValue keeps
            // returning "", so this check ends the session instead of looping forever.
            if (sLine.trim().length()==0)
            {
                if (bEndOfInput)
                    return(saveConfigAndExit());
                sCommand="";
                continue;
            }
            
            
            // Keywords must match the whole untrimmed line ignoring case, so "quit " with a
            // trailing space is added to the SQL text instead. Each keyword branch also drops any
            // pending statement.
            if (sLine.equalsIgnoreCase("quit") ||
                sLine.equalsIgnoreCase("q") ||
                sLine.equalsIgnoreCase("exit") ||
                sLine.equalsIgnoreCase("bye"))
                return(saveConfigAndExit());

            else if (sLine.equalsIgnoreCase("help") || sLine.equalsIgnoreCase("?") )
            {
                this.showHelp();
                
                sCommand="";
           }
            
            else if (sLine.equalsIgnoreCase("config") ||
                     sLine.equalsIgnoreCase("info"))
            {
                editConfig();
                
                sCommand="";
            }
            else if (sLine.equalsIgnoreCase("disconnect") ||
                     sLine.equalsIgnoreCase("d"))
            {
                closeConnection();
                
                sCommand="";
            }
            else if (sLine.equalsIgnoreCase("connect") ||
                     sLine.equalsIgnoreCase("c"))
            {
                handleConnect();
                
                sCommand="";
            }
            else if (sLine.equalsIgnoreCase("history") ||
                     sLine.equalsIgnoreCase("h"))
            {
                handleHistory();
                
                sCommand="";
            }
            else if (sLine.equalsIgnoreCase("ruler"))
            {
                handleRuler();
                
                sCommand="";
            }
            else
            {
                //Append line to the current command
                if (sCommand.length()==0)
                    sCommand=sLine;
                else
                    sCommand+="\n"+sLine;
                
                // Only a line whose last character is ';' completes the statement, so a space
                // after the ';' keeps it pending.
                if (sLine.endsWith(";") )
                {
                    this.execCommand(sCommand);
                    sCommand="";
                }
            }
        }//WHILE
    }
    
    private void showHelp()
    {
        println("+------------------- TJADConsole help -----------------------+");
        println("|command          shortcut description                       |");
        println("+---------------- -------- ----------------------------------+");
        println("|connect             c     connect to database               |");
        println("|disconnect          d     disconnect from database          |");
        println("|history             h     show history                      |");
        println("|ruler                     display ruler to edit screen size |");
        println("|config/info               show and edit configuration       |");
        println("|quit/exit/bye       q     exits application                 |");
        println("|help                ?     this help screen                  |");
        println("|[anything else]           SQL statement                     |");
        println("+------------------------------------------------------------+");
        println("|SQL commands must end with ';'                              |");
        println("|In most of menus you can use first letter of commands.      |");
        println("+------------------------------------------------------------+");
        
    }

    /**
     * Writes "Bye." straight to System.out instead of the terminal; the 1 it returns becomes run's
     * return value.
     */
    public int saveConfigAndExit()
    {
        closeConnection();

        System.out.println("Bye.");
        config.save();

        return(1);
    }

    /**
     * The first call always builds a reader because streamIn starts null; later calls reuse it, so
     * buffered lines survive between prompts.
     */
    private BufferedReader getReader()
    {
        if (streamIn!=System.in)
        {
            streamIn=System.in;
            readerIn=new BufferedReader(new InputStreamReader(System.in) );
        }
        return(readerIn);
    }

    /**
     * Returns the typed line untrimmed, or "" for a blank line, end of input or a read error. Only
     * this form sets bEndOfInput.
     */
    public String getValue(String sQuestion)
    {
		BufferedReader in = getReader();

		System.out.print(sQuestion);     
        System.out.flush();

		try
        {
			String sValue = in.readLine();
            // End of input answers as an empty line.
            if (sValue==null)
                bEndOfInput=true;
            if (sValue==null || sValue.trim().length()==0)
                return("");
			else
                return(sValue);
		}
		catch (IOException ex)
        {
			ex.printStackTrace();
            return("");
		}
    }

    /**
     * Masking runs only while the line is read and is stopped on both success and read error. End
     * of input yields "" without setting bEndOfInput.
     */
    public String getPasswordValue(String sQuestion)
    {
		BufferedReader in = getReader();

		System.out.print(sQuestion);     
        System.out.flush();
        MaskingThread t= new MaskingThread(sQuestion);
        t.start();

        String sValue="";
		
        try
        {
			String s = in.readLine();
            t.stopMasking();
            try{ Thread.sleep(30); } catch(InterruptedException ie) {}

            if (s==null || s.trim().length()==0)
                sValue="";
			else
                sValue=s;
		}
		catch (IOException ex)
        {
			ex.printStackTrace();
            t.stopMasking();
            sValue="";
		}
        
        return(sValue);
    }

    /**
     * Unlike the one-argument form, reaching end of input here returns the default without setting
     * bEndOfInput.
     */
    public String getValue(String sQuestion, String sDefaultValue)
    {
		BufferedReader in = getReader();

		// Prompt shows the default in brackets; empty or whitespace-only input, end of input or a
		// read error returns the default.
		System.out.print(sQuestion+" ("+sDefaultValue+"): ");     
        System.out.flush();

		try
        {
			String sValue = in.readLine();
            if (sValue==null || sValue.trim().length()==0)
                return(sDefaultValue);
			else
                return(sValue);
		}
		catch (IOException ex)
        {
			ex.printStackTrace();
            return(sDefaultValue);
		}
    }

    /**
     * All output except prompts and the exit message goes through the terminal window.
     */
    public void print(String sLine)
    {
        w.print (sLine);
    }

    public void println(String sLine)
    {
        w.println(sLine);
    }
    
    /**
     * History keeps the raw text, with its ';' and line breaks, before trimming. One trailing ';'
     * is then removed, so "select * from t;" runs as "select * from t".
     */
    private void execCommand(String sSQL)
    {
        vHistory.insertElementAt(sSQL,0);
        
        sSQL=sSQL.trim();
        
        if (sSQL.endsWith(";") )
            sSQL=sSQL.substring(0,sSQL.length()-1);

        // Routing goes by a case-insensitive six-character prefix. The length check protects
        // substring from short text such as "drop", which goes to executeUpdate, as does text
        // starting with "with" or "(".
        if (sSQL.length()>="select".length() && sSQL.substring(0,"select".length()).toLowerCase().equals("select") )
            executeSelectSQL(sSQL);
        else
            executeUpdateSQL(sSQL);
    }
    
    /**
     * Buffers rows one page (iRowsPerPage rows) at a time and shows each full page; a false return
     * from showResultSet stops the query without the total line. For example, 25 rows at 10 per
     * page show two full pages with a continue prompt, then the last 5 as the final page. A
     * rows-per-page of zero makes the modulo throw ArithmeticException, which the SQLException
     * handler does not catch.
     */
    private void executeSelectSQL(String strSQL)
    {
        if (strSQL.equals("") )
        {
            showSQLException("No SQL command",null);
            return;
        }

        if (statement == null)
        {
            showSQLException("No opened connection.",null);
            return;
        }

        try
        {
            ResultSet resultset = statement.executeQuery(strSQL);
            ResultSetMetaData rsMetaData= resultset.getMetaData();

            int iColumnCount = rsMetaData.getColumnCount();
            // Widths are cleared so the first page computes them from its own rows, and the offset
            // is reset so each query starts at column 0.
            iColumnDisplaySize=null;
            int iRowCount = 0;
            iLeft=0;

            Vector vRowsOfPage=new Vector();   //rows of actual page
            while (resultset.next()) 
            {
                iRowCount++;
                
                Vector vRow= new Vector();      //column values of one row
                // JDBC columns are 1-based; every value is kept as a string, and SQL NULL is kept
                // as null.
                for(int i=1; i<iColumnCount+1; i++)
                    vRow.add(resultset.getString(i));

                vRowsOfPage.add(vRow);
                
                if (iRowCount%config.iRowsPerPage==0)
                {
                    if ( !showResultSet(rsMetaData, vRowsOfPage, iRowCount, false) )
                        return;
                    
                    vRowsOfPage=new Vector();
                }
            }//while
            
            if (vRowsOfPage.size()>0)
                showResultSet(rsMetaData, vRowsOfPage, iRowCount, true);
            
            println(iRowCount+" total rows...");
        }
        catch (SQLException ee)
        {
            showSQLException(strSQL,ee);
        }
    }//executeSelectSQL...
    
    /**
     * Returns true to fetch the next page and false to stop. The outer loop rebuilds the header
     * and row strings after a size-mode change; the inner loop only redraws them at the current
     * offset.
     */
    private boolean showResultSet(ResultSetMetaData rsMetaData, Vector vRowsOfPage,  int iRowCount, boolean bLastPage) throws SQLException
    {
        int iWidth=config.iPageWidth-5-3;     //5: chars for row number
        
        // Capping the step at iWidth-10 keeps at least ten columns of the previous view visible
        // after a scroll; a page width of 80 gives iWidth 72 and a step of at most 62.
        int iStep=config.iScrollColumnStep;
        if (iStep>(iWidth-10))
            iStep=iWidth-10;

        int iColumnCount = rsMetaData.getColumnCount();
        int iRows=vRowsOfPage.size();
        
        while(true)
        {
            // Widths are computed only from the rows of the page where this first runs, so longer
            // values on later pages are cut to those widths.
            if (iColumnDisplaySize==null)
                calcColumnDisplaySize(rsMetaData, vRowsOfPage);

            //Prepare header:
            String sHeader="";
            String sHeaderLine="";
            
            for(int i=0; i<iColumnCount; i++)
            {
                String s=rsMetaData.getColumnLabel(i+1);
                if (s.length()>iColumnDisplaySize[i])
                    s=s.substring(0,iColumnDisplaySize[i]);             //Chop name...

                sHeader+=rpad(s,iColumnDisplaySize[i]);
                
                sHeaderLine+=rpad("",iColumnDisplaySize[i],'-');
                
                // This condition holds for every i in the loop, so every column, the last one
                // included, is followed by a space.
                if (i<iColumnCount)
                {
                    sHeader+=" ";
                    sHeaderLine+=" ";
                }
            }
            String sHeaderNavLine=rpad("",sHeader.length(),'-');

            //header now contains potential(scrollable) header line.
            
            //Prepare rows:
            Vector vStringRows=new Vector();
            // Each row becomes one fixed-width string laid out like the header, so scrolling cuts
            // every line at the same offset.
            for(int iRow=0; iRow<iRows; iRow++)
            {
            
                String strRow="";
                for(int i=0; i<iColumnCount; i++)
                {
                    Vector vRow = (Vector)vRowsOfPage.elementAt(iRow);
                    
                    String s= (String)vRow.elementAt(i);
                    if (s==null)
                        s="";
                    if (s.length()>iColumnDisplaySize[i])
                        s=s.substring(0,iColumnDisplaySize[i]);         //Chop data

                    strRow+=rpad(s, iColumnDisplaySize[i]);
                    
                    if (i<iColumnCount)
                        strRow+=" ";
                }
                vStringRows.add(strRow);
           }
            
            //Display header:
            while(true)
            {
                // The top border reports the visible range against the full header width, for
                // example "Col: 0" through "Col: 72 of 150"; the two labels are padded to
                // iWidth-20 and 20 characters, which together match the data width.
                println("     ["+rpad("Col: "+iLeft,iWidth-20,'-')+lpad("Col: "+(iLeft+iWidth)+" of "+sHeader.length(),20,'-')+"]");

                print("     |");

                // Lines are cut from iLeft to iLeft+iWidth; when less remains, the rest of the
                // line is printed and its right border comes earlier.
                if ((iLeft+iWidth)>=sHeader.length())
                    println(sHeader.substring(iLeft)+"|");
                else
                    println(sHeader.substring(iLeft,iLeft+iWidth)+"|");

                print("-row-+");
                if ((iLeft+iWidth)>=sHeaderLine.length())
                    println(sHeaderLine.substring(iLeft)+"|");
                else
                    println(sHeaderLine.substring(iLeft,iLeft+iWidth)+"|");

                //Display rows:
                for(int i=0; i<iRows; i++)
                {
                    // Row numbers run across pages because iRowCount counts every row read so far:
                    // with 25 rows at 10 per page, the last page shows 25-5+0+1 = 21 through 25.
                    String s= this.lpad(""+(iRowCount-iRows+i+1),5,' ');

                    print(s+"|");

                    String sLine= (String)vStringRows.elementAt(i);
                    if ((iLeft+iWidth)>=sLine.length())
                        println(sLine.substring(iLeft)+"|");
                    else
                        println(sLine.substring(iLeft,iLeft+iWidth)+"|");
                }

                println("-----["+rpad("Col: "+iLeft,iWidth-20,'.')+lpad("Col: "+(iLeft+iWidth)+" of "+sHeader.length(),20,'.')+"]");

                String s;
                // On the last page Enter means quit, and scrolling is offered only when the header
                // is wider than the view; on earlier pages Enter means continue.
                if (bLastPage && sHeader.length()<=iWidth)
                    s=getValue("Size (f/n/d/m/q/?)","quit");
                else if (bLastPage)
                    s=getValue("Navigate/size (l/r/h/e/f/n/d/m/q/?)","quit");
                else
                    s=getValue("Continue/navigate/size (continue/q/l/r/h/e/f/n/d/m/q/?)","continue");

                // Any answer not handled below, including "q" or "quit", returns false; on the
                // last page the default "quit" ends browsing this way.
                if (s.equalsIgnoreCase("continue"))
                    return(true);
                else if (s.equalsIgnoreCase("L")||s.equalsIgnoreCase("left"))
                {
                    // The view moves left only by a full step, so iLeft never goes negative; with
                    // step 20 and iLeft 15 the view stays at 15.
                    if (iLeft>=iStep)
                        iLeft-=iStep;

                    // Moves the cursor back up over the page just drawn so the redraw overwrites
                    // it. The count is tied to the number of lines the drawing loop prints, plus
                    // the line of the answered prompt. Home, end and help do not move the cursor,
                    // so they redraw below.
                    w.goToStartOfLine();
                    w.goCursorUp(iRows+5);
                }
                else if (s.equalsIgnoreCase("R")||s.equalsIgnoreCase("right"))
                {
                    // The view moves right as long as the new offset still falls inside the
                    // header, so it can scroll until only the tail is shown.
                    if ( (iLeft+iStep)<sHeader.length() )
                        iLeft+=iStep;

                    w.goToStartOfLine();
                    w.goCursorUp(iRows+5);
                }
                else if (s.equalsIgnoreCase("h")||s.equalsIgnoreCase("home"))
                {
                    iLeft=0;
                }
                else if (s.equalsIgnoreCase("e")||s.equalsIgnoreCase("end"))
                {
                    // Lines the right edge up with the end of the header; the result is clamped to
                    // 0 when the header is narrower than the view.
                    iLeft=sHeader.length()-iWidth;
                    if (iLeft<0)
                        iLeft=0;
                }
                else if (s.equalsIgnoreCase("f")||s.equalsIgnoreCase("fit"))
                {
                    // Size-mode answers change config.sColumnSize, which is written at the next
                    // config save, and clear the widths; the break returns to the outer loop so
                    // the header and rows are rebuilt at the new widths.
                    iLeft=0;
                    config.sColumnSize="fit";
                    iColumnDisplaySize=null;
                    break;
                }
                else if (s.equalsIgnoreCase("m")||s.equalsIgnoreCase("max"))
                {
                    iLeft=0;
                    config.sColumnSize="max";
                    iColumnDisplaySize=null;
                    break;
                }
                else if (s.equalsIgnoreCase("d")||s.equalsIgnoreCase("data"))
                {
                    iLeft=0;
                    config.sColumnSize="data";
                    iColumnDisplaySize=null;
                    break;
                }
                else if (s.equalsIgnoreCase("n")||s.equalsIgnoreCase("name"))
                {
                    iLeft=0;
                    config.sColumnSize="label";
                    iColumnDisplaySize=null;
                    break;
                }
                else if (s.equalsIgnoreCase("h")||s.equalsIgnoreCase("?")||s.equalsIgnoreCase("help"))
                {
                    println("+---------------------------------------------------+");
                    println("|Resultset navigation:                              |");
                    println("|l or left           - scroll left                  |");
                    println("|r or right          - scroll right                 |");
                    println("|h or home           - scroll to home (left)        |");
                    println("|e or end            - scroll to end (right)        |");
                    println("|f or fit            - set 'fit' column size        |");
                    println("|m or max            - set 'max' column size        |");
                    println("|d or data           - set 'data' column size       |");
                    println("|n or name           - set 'label' name column size |");
                    println("|continue or 'enter' - continue (next page)         |");
                    println("|q or quit           - stop browsing                |");
                    println("|? or help           - show this help               |");
                    println("+---------------------------------------------------+");
                    getValue("Press enter to continue");
                    
                }
                else
                    return(false);
                
            }//while
            
        }//while

    }//showResultSet
    
    /**
     * Picks one width per column from config.sColumnSize: "fit" uses the larger of the longest
     * value and the label, "label" the label length, "data" the longest value, "max" the driver's
     * display size, and any other value the label length. In fit mode a label "ID" (2) with values
     * "7" and "123" gives 3.
     */
    private void calcColumnDisplaySize(ResultSetMetaData rsMetaData, Vector vRowsOfPage) throws SQLException
    {
        int iColumnCount = rsMetaData.getColumnCount();
        int iRows=vRowsOfPage.size();

        iColumnDisplaySize=new int[iColumnCount];

        for(int iCol=0; iCol<iColumnCount; iCol++)
        {
            int iLabelSize=rsMetaData.getColumnLabel(iCol+1).trim().length();   //not getColumnName()!!!
            int iValueSize=rsMetaData.getColumnDisplaySize(iCol+1);             //Get max column size

            //Get actual min/max column size
            int iMaxDataSize=1;
            int iMinDataSize=1;
            for(int t=0; t<iRows; t++)
            {
                Vector vRow=(Vector)vRowsOfPage.elementAt(t);
                String sValue=(String)vRow.elementAt(iCol);
                int iSize=0;
                if (sValue==null)
                    iSize=0;
                else
                    iSize=sValue.length();
                
                if (t==0||iSize<iMinDataSize)
                    iMinDataSize=iSize;
                
                // The data width starts at 1 and only grows, so a column whose values are all null
                // or empty still gets width 1.
                if ((t==0&&iSize>0)||iSize>iMaxDataSize)
                    iMaxDataSize=iSize;
            }
            
            if (config.sColumnSize.equalsIgnoreCase("fit"))
            {
                if (iMaxDataSize>iLabelSize)
                    iColumnDisplaySize[iCol]=iMaxDataSize;      //Max data size
                else
                    iColumnDisplaySize[iCol]=iLabelSize;        //Min column size (ColumnLabel)
            }
            else if (config.sColumnSize.equalsIgnoreCase("label"))
                iColumnDisplaySize[iCol]=iLabelSize;        //Min column size (ColumnLabel)
            else if (config.sColumnSize.equalsIgnoreCase("data"))
                iColumnDisplaySize[iCol]=iMaxDataSize;      //Max data column size
            else if (config.sColumnSize.equalsIgnoreCase("max"))
                iColumnDisplaySize[iCol]=iValueSize;        //Column display size from metadata
            else
                iColumnDisplaySize[iCol]=iLabelSize;        //Min column size (ColumnLabel)
        }
    }//calcColumnDisplaySize

    /**
     * Prints the text, then the exception message on the next line when an exception is given; for
     * driver errors the failing SQL is echoed first.
     */
    private void showSQLException(String sText, Exception ex)
    {
        if (ex==null)
            println(sText);
        else
        {
            println(sText);
            println(ex.getMessage());
        }
    }
    
    /**
     * Every non-select statement, DDL included, goes through executeUpdate; the count printed is
     * whatever the driver returns, which JDBC defines as 0 for statements that return nothing.
     */
    private void executeUpdateSQL(String strSQL)
    {
        strSQL=strSQL.trim();
        
        if (strSQL.equals("") )
        {
            showSQLException("No SQL update command",null);
            return;
        }

        if (statement == null)
        {
            showSQLException("No opened connection.",null);
            return;
        }

        try
        {
            int iResult= statement.executeUpdate(strSQL);
            println(iResult+" rows affected...");
        }
        catch (SQLException ee)
        {
            showSQLException(strSQL,ee);
        }
    }//executeUpdateSQL


    public String rpad(String str, int iLen)
    {
        return(rpad(str, iLen, ' '));
    }

    /**
     * Treats null as "", then cuts or pads on the right to exactly iLen characters:
     * rpad("ab",4,'-') gives "ab--" and rpad("abcdef",3,'-') gives "abc".
     */
    public String rpad(String str, int iLen, char c)
    {
        if (str==null)
            str= "";

        if (str.length()>=iLen)
            str = str.substring(0,iLen);

        while( str.length()<iLen )
            str+=c;

        return(str);
    }

    /**
     * Pads on the left but never shortens, unlike rpad: lpad("7",5,' ') gives "    7", and
     * "123456" comes back unchanged.
     */
    public String lpad(String s, int iLen, char c)
    {
		while (s.length()<iLen)
			s=c+s;

		return(s);
	}	
    
    /**
     * A blank answer leaves the menu. Option 1 must match exactly, while 2 to 9 are matched by
     * their first character, so "25" picks option 2; anything else, "q" included, also leaves. A
     * bad number is reported, the old value is kept and the menu is shown again, and each
     * successful change is saved at once.
     */
    private void editConfig()
    {
        while(true)
        {
            println(" [1] Page width:           "+config.iPageWidth);
            println(" [2] Rows per page:        "+config.iRowsPerPage);
            println(" [3] Screen height:        "+config.iScreenHeight);
            println(" [4] Scroll column step:   "+config.iScrollColumnStep);
            println(" [5] JDBC driver:          "+config.sJdbcDriver);
            println(" [6] JDBC URL:             "+config.sJdbcURL);
            println(" [7] Autocommit:           "+config.bAutoCommit);
            println(" [8] Column size:          "+config.sColumnSize);
            println(" [9] Mask password:        "+config.bMaskPassword);
            
            println(" [q] to exit configuration");
            String sCommand= getValue("Your choice: ");
            if (sCommand.trim().length()==0)
            {
                return;
            }
            
            try
            {
                if (sCommand.equals("1") )
                {
                    // The current value is the default, so Enter keeps it; a non-numeric entry
                    // throws NumberFormatException, which the handler below reports.
                    String sValue=getValue("Page width",""+config.iPageWidth);
                    int i=Integer.parseInt(sValue);
                    config.iPageWidth=i;
                }
                else if (sCommand.startsWith("2") )
                {
                    String sValue=getValue("Rows per page",""+config.iRowsPerPage);
                    int i=Integer.parseInt(sValue);
                    config.iRowsPerPage=i;
                }
                else if (sCommand.startsWith("3") )
                {
                    String sValue=getValue("Screen height",""+config.iScreenHeight);
                    int i=Integer.parseInt(sValue);
                    config.iScreenHeight=i;
                }
                else if (sCommand.startsWith("4") )
                {
                    String sValue=getValue("Scroll column step",""+config.iScrollColumnStep);
                    int i=Integer.parseInt(sValue);
                    config.iScrollColumnStep=i;
                }
                else if (sCommand.startsWith("5") )
                {
                    // Driver and URL prompts have no default; a blank answer leaves the value
                    // unchanged.
                    String s=getValue("JDBC driver");
                    if (s.trim().length()>0)
                        config.sJdbcDriver=s;
                }
                else if (sCommand.startsWith("6") )
                {
                    String s=getValue("JDBC URL");
                    if (s.trim().length()>0)
                        config.sJdbcURL=s;
                }
                else if (sCommand.startsWith("7") )
                {
                    String s=getValue("Autocommit (true/false)",""+config.bAutoCommit);
                    // Anything other than "true", ignoring case, sets false, so "yes" turns
                    // autocommit off.
                    config.bAutoCommit=s.equalsIgnoreCase("true");
                }
                else if (sCommand.startsWith("8") )
                {
                    // The mode is stored as typed with no check; an unknown mode makes
                    // calcColumnDisplaySize fall back to label widths.
                    config.sColumnSize=this.getValue("Column size (fit/label/data/max)",config.sColumnSize);
                }
                else if (sCommand.startsWith("9") )
                {
                    String s=getValue("Mask password (true/false)",""+config.bMaskPassword);
                    config.bMaskPassword=s.equalsIgnoreCase("true");
                }
                else
                    return;
                
                println("Ok.");
                config.save();
            }
            catch(Exception ex)
            {
                println("Failed to set parameter: "+ex.getMessage());
            }
        }
        
    }//editConfig

    /**
     * Closes any current connection, asks for the user (defaulting to the last one) and the
     * password, then registers the driver and connects, returning early if either step reports
     * failure. The config is saved only when the statement is also created.
     */
    private void handleConnect()
    {
        closeConnection();

        config.sDBUser=getValue("DB user", config.sDBUser);
        
        if (config.bMaskPassword)
            config.sDBPassword=getPasswordValue("DB password: ");
        else
            config.sDBPassword=getValue("DB password: ");
        
        if ( !DBAdapter.registerJdbcDriver(config.sJdbcDriver) )
            return;

        conn= DBAdapter.connectToDatabase(config.sJdbcURL, config.sDBUser, config.sDBPassword);
        if (conn==null)
            return;

        println("Connected...");
        
        try
        {
            // A failure to set autocommit is reported, but the connection is kept.
            conn.setAutoCommit( config.bAutoCommit );
        }
        catch(SQLException ex)
        {
            println("Failed to set autocommit to "+config.bAutoCommit+": "+ex.getMessage());
        }

        try
        {
            // If this fails, the connection stays open with no statement, so SQL reports "No
            // opened connection." while the prompt still shows the user name.
            statement = conn.createStatement();
        }
        catch (SQLException ex)
        {
            println("Failed to create statement" );
            return;
        }
        
        config.save();
        
    }//handleConnect

    /**
     * The statement is closed before the connection. Each field is set to null only when its close
     * succeeds, so a failed close leaves it set.
     */
    private void closeConnection()
    {
        if (statement != null)
        {
            try
            {
                statement.close();
                statement = null;
            }
            catch (SQLException ex)
            {
                println("Error closing statement: "+ex.getMessage());
            }
        }

        if (conn != null)
        {
            try
            {
                conn.close();
                conn = null;
            }
            catch (SQLException ex)
            {
                println("Error closing connection: "+ex.getMessage());
            }
        }
        
    }//closeConnection
    
    /**
     * Lists history newest first with 1-based numbers and pauses after about iScreenHeight-5
     * lines. Any answer except continue ends the listing. A valid number shows that statement and,
     * on "yes", runs it again, which also puts it back at the top of the history.
     */
    private void handleHistory()
    {
        int iCount=vHistory.size();
        if (iCount==0)
        {
            println("No history.");
            return;
        }
       
        int iLines=0;
        int iRow=0;
        while(true)
        {
            iRow++;
            String sLine=(String)vHistory.elementAt(iRow-1);
            // Multi-line entries are printed one piece per line up to each newline, with later
            // pieces indented; every piece except the last counts toward the line budget.
            if (sLine.indexOf("\n")!=-1)
            {
                //Breakdown into few lines:
                for(int i=0; true;i++)
                {

                    if (i==0)
                        print(lpad("("+iRow+")",5,' ')+" => " );
                    else
                        print("         ");

                    int t=sLine.indexOf("\n");
                    String s;
                    if (t==-1)
                        s=sLine;
                    else
                        s=sLine.substring(0,t);        //Up to newline
                    println(s);

                    sLine=sLine.substring(t+1);
                    if (t==-1)
                        break;
                    else
                        iLines++;
                }
            }
            else
            {
                println(lpad("("+iRow+")",5,' ')+" => "+sLine);
                iLines++;
            }

            // Keeps listing without a prompt while under the line budget and entries remain.
            if (iLines<(config.iScreenHeight-5) && iRow!=vHistory.size() )
            {
                if (iRow==vHistory.size() )
                    break;
                continue;
            }

            iLines=0;
            String s;
            // At the end of the list there is no default, so a blank answer reaches parseInt and
            // is reported as "Unknown number".
            if (iRow==vHistory.size())
                s=getValue("Your choice (number/quit)?");
            else
                s=getValue("Your choice (number/continue/quit)?","continue");
            // Any answer starting with "c" or "q" counts, and "continue" at the end of the list
            // just ends it.
            if (s.equalsIgnoreCase("continue") || s.startsWith("c"))
            {
                if (iRow==vHistory.size())
                    break;
                else
                    continue;
            }
            if (s.equalsIgnoreCase("quit") || s.startsWith("q"))
                break;

            try
            {
                // Numbers refer to newest-first positions, matching the listing; an out-of-range
                // number is reported and ends the listing.
                int iNumber=Integer.parseInt(s);
                if (iNumber<1 || iNumber>vHistory.size() )
                {
                    println("Bad choice");
                    break;
                }

                println(rpad("",config.iPageWidth-1,'-'));
                String sSQL=(String)vHistory.elementAt(iNumber-1);
                println( sSQL);
                s=getValue("Execute (yes/no)?","yes");
                if (s.equalsIgnoreCase("yes"))
                    execCommand(sSQL);
            }
            catch(Exception ex)
            {
                println("Unknown number: "+ex.getMessage());
            }

            break;
        }//while
    }//handleHistory()
    
    /**
     * Each Enter reprints a ruler one ten-character segment longer, such as "....5...10", until it
     * reaches the screen edge. Any non-blank answer then asks for the column count and shows
     * numbered lines to measure height. Both values go into config without saving here, and a bad
     * number keeps the old value.
     */
    private void handleRuler()
    {
        println("Press enter until you measure your screen width, then type 'q' and press enter");

        int iWidth=10;
        while(true)
        {
            for(int i=10; i<=iWidth; i+=10)
            {
                print("....5"+lpad(""+i,5,'.'));
            }
            String ss=getValue("");
            // End of input leaves with nothing measured.
            if (bEndOfInput)
                return;
            if (ss.length()!=0)
            {
                ss=getValue("Columns? ");
                try{ config.iPageWidth=Integer.parseInt(ss); }
                catch(Exception ex){ println("You typed bad value: "+ex.getMessage()); }

                getValue("Now click enter to see your screen height.");
                // Prints 199 lines numbered 200 down to 2, so the number at the top of the screen
                // gives the screen height.
                for(int i=200; i>1; i--)
                    println(""+i);
                
                ss=getValue("Rows? ");
                try{ config.iScreenHeight=Integer.parseInt(ss); }
                catch(Exception ex){ println("You typed bad value: "+ex.getMessage()); }
                
                return;
            }
            iWidth+=10;
        }
    }//handleRuler
    
    /**
     * Exceptions from run are printed, and run's return value is not used as the process exit
     * status.
     */
    public static void main(String[] args)
    {
        AppConsole app=new AppConsole();
        try{ app.run(); } catch(Exception ex){ ex.printStackTrace(); }
    }
}
