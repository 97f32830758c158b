/*
 * Wraps one JDBC Connection and a reusable Statement to run plain SQL, parameterized updates,
 * batches and transactions, and tells the database product apart by driver name. The constructor
 * stores the connection metadata in static fields, so the static is* checks answer for whichever
 * DB was constructed last. On Oracle it also makes sure the ID_Sequence used for generated keys
 * exists. Queries, plain updates and batch calls all share one Statement field, which openCursor
 * may swap for a scrollable one.
 */
package org.elvinix.nepenthes.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.List;

/**
 * @desc 数据库连接操作类
 */
public final class DB {

    /**
     * Static, so each constructor call overwrites it for every DB instance.
     */
    private static String databaseProductName;
    /**
     * Read by every is* check. It stays null until the first DB is constructed, so calling those
     * checks earlier throws NullPointerException.
     */
    private static String driverName;
    private final Connection con;
    /**
     * Shared by query, update(String), tableExists, sequenceExists and the batch methods;
     * openCursor replaces it.
     */
    private Statement stmt;
    private PreparedStatement preparedStatement;
    /**
     * DBGeneral.update uses this to split a joined value list into per-column tokens.
     */
    public static final String FIELD_SEPARATOR = "~";

    /**
     * 构造函数
     *
     * @param con
     * @throws java.sql.SQLException
     */
    public DB(Connection con) throws SQLException {
        this.con = con;
        databaseProductName = con.getMetaData().getDatabaseProductName();
        driverName = con.getMetaData().getDriverName();
        stmt = con.createStatement();
        // BLGeneral.init adds no ID column definition for Oracle, so DBGeneral.insert draws IDs
        // from ID_Sequence, which is created here when the probe finds it missing.
        if (isOracle()) {
            if (!sequenceExists("ID_Sequence")) {
                String sequence_sql = "CREATE SEQUENCE ID_Sequence INCREMENT BY 1 START WITH 1 NOMAXVALUE NOCYCLE NOCACHE";
                update(sequence_sql);
            }
        }
    }

    /**
     * 建立Cursor查询
     *
     * @param type
     * @param concur
     * @throws SQLException
     * @throws ClassNotFoundException
     */
    public void openCursor(int type, int concur) throws SQLException, ClassNotFoundException {
        // Closing the old statement also closes any result set it produced and drops any pending
        // batch, so call this before running the query whose rows must scroll.
        stmt.close();
        stmt = con.createStatement(type, concur);
    }

    /**
     * 开始事务
     *
     * @throws SQLException
     */
    public void beginTransaction() throws SQLException {
        // Autocommit stays off until commitTransaction or rollbackTransaction turns it back on.
        con.setAutoCommit(false);
    }

    /**
     * 提交事务
     *
     * @throws SQLException
     */
    public void commitTransaction() throws SQLException {
        con.commit();
        con.setAutoCommit(true);
    }

    /**
     * 事务回滚
     *
     * @throws SQLException
     */
    public void rollbackTransaction() throws SQLException {
        con.rollback();
        con.setAutoCommit(true);
    }

    /**
     * 查询
     *
     * @param sql
     * @throws SQLException
     * @return
     */
    public ResultSet query(String sql) throws SQLException {
        ResultSet rs = stmt.executeQuery(sql);
        return rs;
    }

    /**
     * 更新，不需要返回结果集，不需要关闭结果集
     *
     * @param sql
     * @throws SQLException
     * @return 更新是否成功
     */
    public boolean update(String sql) throws SQLException {
        int rowCount = stmt.executeUpdate(sql);
        return (rowCount > 0);
    }

    /**
     * 更新，SQL语句中的?依次取values中的字符串值
     *
     * @param sql
     * @param values
     * @throws SQLException
     * @return 更新是否成功
     */
    public boolean update(String sql, List values) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement(sql)) {
            for (int i = 0; i < values.size(); i++) {
                // Parameters are numbered from 1 in list order. On PostgreSQL each value is sent
                // as Types.OTHER so the server infers the column type; on other databases it is
                // bound as VARCHAR.
                ps.setObject(i + 1, values.get(i), isPostgreSQL() ? Types.OTHER : Types.VARCHAR);
            }
            return (ps.executeUpdate() > 0);
        }
    }

    /**
     * 获取批量更新控制对象，不需要返回结果集，更新完后需要手动关闭该对象
     *
     * @param sql
     * @throws SQLException
     * @return
     */
    public PreparedStatement preparedUpdate(String sql) throws SQLException {
        // The statement is not closed here; the caller owns it and must close it after use.
        preparedStatement = con.prepareStatement(sql);
        return preparedStatement;
    }

    /**
     * 清空Batch缓存
     *
     * @throws SQLException
     */
    public void clearBatch() throws SQLException {
        stmt.clearBatch();
    }

    /**
     * 添加SQL语句到Batch缓存
     *
     * @param sql
     * @throws SQLException
     */
    public void addBatch(String sql) throws SQLException {
        stmt.addBatch(sql);
    }

    /**
     * 批量提交
     *
     * @return 更新是否成功
     * @throws SQLException
     */
    public boolean commitBatch() throws SQLException {
        int[] updateCounts = stmt.executeBatch();
        return (updateCounts.length >= 0);
    }

    /**
     * 获取数据库类型
     *
     * @return
     */
    public static String getDatabaseProductName() {
        return databaseProductName;
    }

    /**
     * 获取驱动名称
     *
     * @return
     */
    public static String getDriverName() {
        return driverName;
    }

    /**
     * 判断是否是PostgreSQL数据库
     *
     * @return
     */
    public static boolean isPostgreSQL() {
        // Matching is by lowercase substring of the driver name. In the callers' if-chains the
        // first check that returns true wins.
        return (getDriverName().toLowerCase().contains("postgresql"));
    }

    /**
     * 判断是否是MySQL数据库
     *
     * @return
     */
    public static boolean isMySQL() {
        return (getDriverName().toLowerCase().contains("mysql"));
    }

    /**
     * 判断是否是Microsoft SQL Server数据库
     *
     * @return
     */
    public static boolean isSQLServer() {
        return (getDriverName().toLowerCase().contains("sqlserver"));
    }

    /**
     * 判断是否是IBM DB2数据库
     *
     * @return
     */
    public static boolean isDB2() {
        return (getDriverName().toLowerCase().contains("db2"));
    }

    /**
     * 判断是否是Oracle数据库
     *
     * @return
     */
    public static boolean isOracle() {
        return (getDriverName().toLowerCase().contains("oracle"));
    }

    /**
     * 判断数据表是否存在
     *
     * @param tableName
     * @return
     */
    public boolean tableExists(String tableName) {
        // Existence is inferred from whether SELECT * succeeds; any SQLException, not only a
        // missing table, gives false.
        boolean flag = true;
        try {
            String sql = "SELECT * FROM " + tableName;
            this.query(sql);
        } catch (SQLException ex) {
            flag = false;
        }
        return flag;
    }

    /**
     * 判断Sequence是否存在
     *
     * @param sequenceName
     * @return
     */
    public boolean sequenceExists(String sequenceName) {
        boolean flag = true;
        // Returns true without checking on non-Oracle databases. On Oracle the probe reads
        // NextVal, which itself advances the sequence by one.
        if (isOracle()) {
            try {
                String sql = "SELECT " + sequenceName + ".NextVal FROM dual";
                this.query(sql);
            } catch (SQLException ex) {
                flag = false;
            }
        }
        return flag;
    }
}
