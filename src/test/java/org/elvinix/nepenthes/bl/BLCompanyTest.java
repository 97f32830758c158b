/*
 * Exercises BLCompany directly against a local PostgreSQL database named nepenthes, without the
 * web layer. Each test opens its own connection and prepares the Company table with the same
 * column list and indexed column that CompanyService.init passes. It then writes rows, checks how
 * they read back and deletes them again.
 */
package org.elvinix.nepenthes.bl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;

import org.elvinix.nepenthes.schema.CompanySchema;
import org.junit.Test;

public class BLCompanyTest {

    @Test
    public void getSchemaAndDeleteFindTheRowById() throws Exception {
        try (Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/nepenthes", "postgres", "")) {
            BLCompany blCompany = new BLCompany(con);
            blCompany.init("GroupID INT,Name VARCHAR(100)", "Name");
            CompanySchema company = new CompanySchema();
            company.GroupID = 4;
            company.Name = "By ID";
            assertTrue(blCompany.insert(company));
            // insert is given no ID, so the new row's ID is found again by selecting on its
            // distinct test name.
            int id = ((CompanySchema) blCompany.select("Name='By ID'").get(0)).ID;

            CompanySchema found = (CompanySchema) blCompany.getSchema(id);
            assertEquals(4, found.GroupID);
            assertEquals("By ID", found.Name);
            assertTrue(blCompany.delete(id));
            // Once deleted, the row is expected to be gone: getSchema gives null and a second
            // delete reports false.
            assertNull(blCompany.getSchema(id));
            assertFalse(blCompany.delete(id));
        }
    }

    @Test
    public void aNullNameIsReadAsEmpty() throws Exception {
        try (Connection con = DriverManager.getConnection("jdbc:postgresql://localhost:5432/nepenthes", "postgres", "")) {
            BLCompany blCompany = new BLCompany(con);
            blCompany.init("GroupID INT,Name VARCHAR(100)", "Name");
            // Plain SQL bypasses BLCompany so that Name is stored as NULL, the case the next lines
            // check.
            con.createStatement().executeUpdate("INSERT INTO Company(GroupID) VALUES(6)");

            CompanySchema company = (CompanySchema) blCompany.select("GroupID=6").get(0);
            assertEquals("", company.Name);
            assertEquals("", ((CompanySchema) blCompany.getSchema(company.ID)).Name);
            blCompany.delete(company.ID);
        }
    }
}
