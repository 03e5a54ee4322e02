/*
 * Holds the console's settings as fields with defaults and keeps them in a properties file in the
 * working directory. save copies each field into the shared Properties object as a string and
 * writes the file. load reads the file into the same object and then overwrites each field from
 * its key, keeping the current value when a key is missing. sDBPassword takes part in neither
 * step.
 */
package com.talrivio.tjadconsole;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class Config{
    Properties props;
    /**
     * Set once in the constructor: the working directory, the platform separator, then the given
     * file name.
     */
    String sConfigPathFilename;

    // Properties, default values
    String sJdbcDriver = "oracle.jdbc.driver.OracleDriver";
    String sJdbcURL = "jdbc:oracle:thin:@localhost:1521:orcl";
    String sDBUser = "scott";
    String sDBPassword = "tiger";
    boolean bAutoCommit = false;
    int iRowsPerPage = 20;
    int iScreenHeight = 25;
    int iPageWidth = 79;
    int iScrollColumnStep = 50;
    boolean bMaskPassword = true;
    String sTerminal = "console";
    
    /**
     * Kept as a free string; nothing here checks its value.
     */
    String sColumnSize = "fit";
    
    
    public Config(String sConfigFilename){
        props = new Properties();
        sConfigPathFilename = System.getProperty("user.dir") + File.separator + sConfigFilename;
    }


    /**
     * Values become strings through "" concatenation, so true is stored as "true" and 20 as "20".
     * Keys read by an earlier load stay in props and are written back too. A write failure is
     * printed and swallowed, so the caller is not told.
     */
    public void save(){
        props.put("jdbc_driver", sJdbcDriver);
        props.put("jdbc_url", sJdbcURL);
        props.put("db_user", sDBUser);
        props.put("autocommit", "" + bAutoCommit);
        props.put("rows_per_page", "" + iRowsPerPage);
        props.put("page_width", "" + iPageWidth);
        props.put("screen_height",  "" + iScreenHeight);
        props.put("column_size", sColumnSize);
        props.put("scroll_column_step", "" + iScrollColumnStep);
        props.put("mask_password", "" + bMaskPassword);
        props.put("terminal", sTerminal);
        
        try (FileOutputStream out = new FileOutputStream(sConfigPathFilename)){
            props.store(out, "TJADConsole config file");
        }catch(Exception ex){
            ex.printStackTrace();
        }

    }

    /**
     * A missing file throws before any field changes. Keys add to those already in props, so a key
     * absent from this file can still take its value from an earlier load.
     */
    public void load() throws IOException, FileNotFoundException{
        try (FileInputStream in = new FileInputStream(sConfigPathFilename)){
            props.load(in);
        }
        
        sJdbcDriver = getString("jdbc_driver", sJdbcDriver);
        sJdbcURL = getString("jdbc_url", sJdbcURL);
        sDBUser = getString("db_user", sDBUser);
        bAutoCommit = getBoolean("autocommit", bAutoCommit);
        iRowsPerPage = getInt("rows_per_page", iRowsPerPage);
        iPageWidth = getInt("page_width", iPageWidth);
        iScreenHeight  = getInt("screen_height", iScreenHeight);
        iScrollColumnStep = getInt("scroll_column_step", iScrollColumnStep);

        sColumnSize = getString("column_size", sColumnSize);

        bMaskPassword = getBoolean("mask_password", bMaskPassword);

        sTerminal = getString("terminal", sTerminal);
    }

    private String getString(String sName, String sDefault){
        String sValue = (String)props.get(sName);
        if (sValue == null){
            return sDefault;
        }
        
        return sValue;
    }

    private boolean getBoolean(String sName, boolean bDefault){
        String sValue = (String)props.get(sName);
        if (sValue == null){
            return bDefault;
        }
        
        // Any value other than "true", ignoring case, such as "yes" or "1", gives false rather
        // than the default.
        return (sValue.equalsIgnoreCase("true"));
    }
    
    private int getInt(String sName, int iDefault){
        String sValue = (String)props.get(sName);
        if (sValue == null){
            return iDefault;
        }
        
        // A value that does not parse, such as "abc", falls back to the default instead of failing
        // the load.
        try {
            return Integer.parseInt(sValue);
        }
        catch (Exception ex){
            return iDefault;
        }
    }
}
