/*
 * Builds and runs SQL against one table for a schema object, passing execution to a DB instance
 * and column mapping to SchemaReflect. The constructor tries to create the table and its index
 * when the table is not found. Insert and update bind the schema's string values as parameters,
 * while delete, count and select splice the given WHERE text into the statement. getCount,
 * preFetch and getSchema each overwrite the shared rs field, and select relies on preFetch running
 * after getCount so that fetch reads the final query's rows.
 */
package org.elvinix.nepenthes.db;

import java.io.UnsupportedEncodingException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.elvinix.nepenthes.util.SchemaReflect;

/**
 * @desc 适用于基于MySQL数据库、PostgreSQL数据库、Oracle数据库、SQL Server数据库和IBM DB2数据库的数据表的通用数据操作层接口。
 * 提供的功能包括表的插入、删除、更新、查询以及记录数的统计功能。
 */
public class DBGeneral {

    private final String tableName;
    private final Object objectSchema;
    private final DB db;
    /**
     * Holds the result of the most recent query made by this instance.
     */
    private ResultSet rs;

    /**
     * 构造函数
     *
     * @param db           数据库连接操作的相关类
     * @param tableName    数据表名称
     * @param objectSchema 表的数据结构
     * @param createSQL    创建表的SQL语句
     * @param indexSQL     创建索引的SQL语句
     */
    public DBGeneral(DB db, String tableName, Object objectSchema, String createSQL, String indexSQL) {
        this.db = db;
        this.tableName = tableName;
        this.objectSchema = objectSchema;
        // Table creation is attempted at construction, before any other method can run.
        initTable(createSQL, indexSQL);
    }

    /**
     * 数据库表的初始化工作，表不存在时创建表和索引
     *
     * @param createSQL 建表SQL语句
     * @param indexSQL  创建索引SQL语句
     */
    private void initTable(String createSQL, String indexSQL) {
        try {
            // The index name is the table name plus "Index"; for example, table User gives
            // UserIndex.
            String indexName = tableName + "Index";
            //创建表SQL
            String create_table_sql = null;
            //创建索引SQL
            String index_sql = "CREATE INDEX " + indexName + " ON " + tableName + "(" + indexSQL + ")";
            //初始记录SQL
            String[] insert_sql = null;

            create_table_sql = "CREATE TABLE " + tableName + "(" + createSQL + ")";
            if (create_table_sql != null) {
                // The index and any initial rows are created only together with a new table, so an
                // existing table is left untouched even if its index is missing.
                if (!db.tableExists(tableName)) {
                    //创建表
                    db.update(create_table_sql);
                    if (index_sql != null) {
                        //创建索引
                        db.update(index_sql);
                    }
                    if (insert_sql != null) {
                        for (String insert_sql1 : insert_sql) {
                            //初始记录
                            db.update(insert_sql1);
                        }
                    }
                }
            }
        } catch (SQLException ex) {
        }
    }

    /**
     * 插入记录
     *
     * @param schema
     * @return
     * @throws SQLException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws NullPointerException
     * @throws UnsupportedEncodingException
     */
    public boolean insert(Object schema) throws SQLException, IllegalAccessException, IllegalArgumentException, NullPointerException, UnsupportedEncodingException {
        // Column names and values both come from SchemaReflect for the same object, and the string
        // values passed to db.update fill any ? parameters in order.
        String insertSQL = "INSERT INTO " + tableName + "(" + SchemaReflect.getColumnNameList(schema) + ") VALUES(" + SchemaReflect.getColumnValueList(schema, ",") + ")";
        // Only Oracle lists ID explicitly, filling it from ID_Sequence.NextVal; the other
        // databases generate ID from the column definition.
        if (DB.isOracle()) {//Oracle使用序列生成ID
            insertSQL = "INSERT INTO " + tableName + "(ID," + SchemaReflect.getColumnNameList(schema) + ") VALUES(ID_Sequence.NextVal," + SchemaReflect.getColumnValueList(schema, ",") + ")";
        }
        return db.update(insertSQL, SchemaReflect.getColumnStringValues(schema));
    }

    /**
     * 删除记录
     *
     * @param id
     * @return
     * @throws SQLException
     */
    public boolean delete(int id) throws SQLException {
        // Returns false when no row has that ID.
        String deleteSQL = "DELETE FROM " + tableName + " WHERE ID=" + id;
        return db.update(deleteSQL);

    }

    /**
     * 删除记录
     *
     * @param whereClause 查询条件
     * @return
     * @throws SQLException
     */
    public boolean delete(String whereClause) throws SQLException {
        String deleteSQL = "DELETE FROM " + tableName + " WHERE " + whereClause;
        return db.update(deleteSQL);
    }

    /**
     * 更新记录
     *
     * @param schema
     * @return
     * @throws SQLException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws NullPointerException
     * @throws UnsupportedEncodingException
     */
    public boolean update(Object schema) throws SQLException, IllegalAccessException, IllegalArgumentException, NullPointerException, UnsupportedEncodingException {
        String columnNameList = SchemaReflect.getColumnNameList(schema);
        String columnValueList = SchemaReflect.getColumnValueList(schema, DB.FIELD_SEPARATOR);
        // Names are split on commas but values on FIELD_SEPARATOR, so a comma inside a value token
        // does not shift the pairing.
        StringTokenizer nameListTokenizer = new StringTokenizer(columnNameList, ",");
        List nameList = new ArrayList();
        while (nameListTokenizer.hasMoreTokens()) {
            nameList.add(nameListTokenizer.nextToken());
        }

        StringTokenizer valueListTokenizer = new StringTokenizer(columnValueList, DB.FIELD_SEPARATOR);
        List valueList = new ArrayList();
        while (valueListTokenizer.hasMoreTokens()) {
            valueList.add(valueListTokenizer.nextToken());
        }

        String updateStr = "";
        // Pairs the i-th name with the i-th value token. For example, names A,B with values x~y
        // give A=x,B=y once the trailing comma is cut below.
        for (int i = 0; i < nameList.size(); i++) {
            updateStr += nameList.get(i) + "=" + valueList.get(i) + ",";
        }
        // With no columns updateStr is empty, and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        updateStr = updateStr.substring(0, updateStr.length() - 1);

        // The row is chosen by the schema's own ID value; if no row has that ID, this returns
        // false.
        String updateSQL = "UPDATE " + tableName + " SET " + updateStr + " WHERE ID=" + SchemaReflect.getIDValue(schema);
        return db.update(updateSQL, SchemaReflect.getColumnStringValues(schema));

    }

    /**
     * 根据主键获取某条记录
     *
     * @param id
     * @return
     * @throws SQLException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NullPointerException
     * @throws UnsupportedEncodingException
     */
    public Object getSchema(int id) throws SQLException, IllegalAccessException, InstantiationException, NullPointerException, UnsupportedEncodingException {

        String selectSQL = "SELECT * FROM " + tableName + " WHERE ID=" + id;
        rs = db.query(selectSQL);
        return SchemaReflect.getSchemaValueFromRS(objectSchema, rs, 0);

    }

    /**
     * 获取符合条件的记录数
     *
     * @param whereSQL 查询条件
     * @return
     * @throws SQLException
     */
    public int getCount(String whereSQL) throws SQLException {
        int count = 0;
        // Counts by stepping through every returned row. An empty whereSQL leaves a bare WHERE,
        // which the database rejects.
        String querySQL = "SELECT * FROM " + tableName + " WHERE " + whereSQL;
        rs = db.query(querySQL);
        while (rs.next()) {
            count++;
        }
        return count;
    }

    /**
     * 查询全部记录
     *
     * @param whereClause 查询条件
     * @return
     * @throws ClassNotFoundException
     * @throws SQLException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws UnsupportedEncodingException
     */
    public List select(String whereClause) throws ClassNotFoundException, SQLException, IllegalAccessException, InstantiationException, UnsupportedEncodingException {
        // step is one more than the match count, so a single page covers every row; for example, 5
        // matches are fetched from index 0 with step 6.
        return select(whereClause, 0, this.getCount(whereClause) + 1);
    }

    /**
     * 分步查询
     *
     * @param whereClause 查询条件
     * @param index       起始索引
     * @param step        查询记录数
     * @return
     * @throws ClassNotFoundException
     * @throws SQLException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws UnsupportedEncodingException
     */
    public List select(String whereClause, int index, int step) throws ClassNotFoundException, SQLException, IllegalAccessException, InstantiationException, UnsupportedEncodingException {
        List result = new ArrayList();
        // This must come before the queries below, because only the statement created here gives
        // the scrollable result set that fetch positions within.
        db.openCursor(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);//建立可滚动的Cursor查询

        // When nothing matches, the second query is skipped and the list comes back empty.
        int count = getCount(whereClause);
        if (count > 0) {
            // Re-running the query on the same statement closes getCount's result set, so rs now
            // holds a fresh, unread result for fetch.
            boolean prefetchFlag = preFetch(whereClause);
            if (prefetchFlag) {
                result = fetch(index, step);
            }
        }
        return result;
    }

    /**
     * 预提取数据
     *
     * @param whereSQL 查询条件
     * @return
     * @throws SQLException
     */
    private boolean preFetch(String whereSQL) throws SQLException {
        // An SQLException propagates to the caller, so any normal return gives true.
        boolean preFetchFlag = false;
        try {
            String querySQL = "SELECT * FROM " + tableName + " WHERE " + whereSQL;
            rs = db.query(querySQL);
            preFetchFlag = true;
        } catch (SQLException ex) {
            throw ex;
        }
        return preFetchFlag;
    }

    /**
     * 分步查询
     *
     * @param index 起始索引
     * @param step  查询记录数
     * @return
     */
    private List fetch(int index, int step) throws SQLException, IllegalAccessException, InstantiationException, UnsupportedEncodingException {
        // Hands rs, as left by preFetch, to SchemaReflect together with index and step.
        return SchemaReflect.getSchemaListFromRS(objectSchema, rs, index, step);
    }
}
