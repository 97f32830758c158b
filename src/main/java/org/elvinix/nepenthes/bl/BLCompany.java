/*
 * Business logic for the Company table; its only code passes a JDBC connection to BLGeneral.
 */
package org.elvinix.nepenthes.bl;

import java.sql.Connection;

/**
 * @desc Company表的业务逻辑层
 */
public class BLCompany extends BLGeneral {

    public BLCompany(Connection con) {
        super(con);
    }
}
