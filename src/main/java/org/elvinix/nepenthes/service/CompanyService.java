package org.elvinix.nepenthes.service;

import java.sql.SQLException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.NamingException;

import org.elvinix.nepenthes.bl.BLCompany;

/**
 * Table service of Company
 */
public class CompanyService extends ServiceServlet {
    /**
     * Create the Company table and its index where they are missing
     */
    @Override
    public void init() {
        try {
            blGeneral = new BLCompany(getConnection());
            blGeneral.init("GroupID INT,Name VARCHAR(100)", "Name");
            schema = blGeneral.getSchema();
        } catch (NamingException | SQLException ex) {
            Logger.getLogger(CompanyService.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
