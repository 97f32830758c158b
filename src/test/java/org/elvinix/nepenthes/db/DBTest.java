/*
 * Checks on a live local PostgreSQL connection that DB.openCursor closes the Statement behind the
 * previous query's ResultSet rather than leaving it open.
 */
package org.elvinix.nepenthes.db;

import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.Test;

public class DBTest {

    @Test
    public void aNewCursorClosesTheStatementBeforeIt() throws Exception {
        try (Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/nepenthes", "postgres", "")) {
            DB db = new DB(con);
            // Only the statement is kept; its ResultSet is never read.
            Statement first = db.query("SELECT 1").getStatement();
            db.openCursor(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            assertTrue(first.isClosed());
        }
    }
}
