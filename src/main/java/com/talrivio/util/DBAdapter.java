/*
 * Static JDBC helpers: registerJdbcDriver builds a driver from its class name and registers it
 * with DriverManager before connectToDatabase opens a connection. Both print failures and return
 * false or null instead of throwing.
 */
package com.talrivio.util;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

public class DBAdapter{
    public static Connection connectToDatabase(String strJdbcUrl, String strUser, String strPassword){
        try{
            Connection conn;
            // With no user, the URL-only call is used and the password is ignored, so any
            // credentials must come in the URL.
            if ((strUser == null) || (strUser.equals(""))){
                conn = DriverManager.getConnection(strJdbcUrl);
            } else {
                conn = DriverManager.getConnection(strJdbcUrl, strUser, strPassword);
            }
            return conn;
        } catch (SQLException e){
            System.out.println("Failed to connect to: " + strJdbcUrl + "\nMessage: (" + e.getMessage() + ")");
            return null;
        }
    }
    
    public static boolean registerJdbcDriver(String strJdbcDriver){
        try {
          // Needs a public no-argument constructor; a class that is not a Driver fails the cast
          // and is caught below.
          Driver jdbcDriver = (Driver) Class.forName(strJdbcDriver).newInstance();
          DriverManager.registerDriver(jdbcDriver);
        }
        catch (ClassNotFoundException nfe) {
            System.out.println("Failed to load JDBC driver");
            return false;
        } catch (Exception e){
            System.out.println("Failed to load JDBC driver");
            return false;
        }

        return true;
    }
}
