package org.elvinix.nepenthes.bl;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.elvinix.nepenthes.db.DB;
import org.elvinix.nepenthes.db.DBGeneral;
import org.elvinix.nepenthes.util.MiscTool;

/**
 * @desc 适用于基于MySQL数据库、PostgreSQL数据库和SQL Server的表的通用业务逻辑层接口
 * 该接口包括表的插入、删除、更新、查询以及记录数的统计功能
 */
public class BLGeneral {
    /**
     * dbGeneral stays null until one of the init overloads runs, so every data method below
     * requires init to have been called first.
     */
    Connection con;
    DBGeneral dbGeneral;

    public BLGeneral(Connection con) {
        this.con = con;
    }

    /**
     * 根据类名获取表名（去掉类名开头的两个字符）
     *
     * @return
     */
    public String getTableName() {
        // The table name is the class name minus the package, its dot and the next two characters.
        // For org.elvinix.nepenthes.bl.BLUser the package is 24 characters long, pos is 27, and
        // the result is "User".
        String packageName = this.getClass().getPackage().getName();
        String fullClassName = this.getClass().getName();
        int pos = packageName.length() + 3;
        return fullClassName.substring(pos);
    }

    /**
     * 根据表名获取相应的数据表结构
     *
     * @return
     */
    public Object getSchema() {
        try {
            String packageName = this.getClass().getPackage().getName();
            // The schema class lives in a sibling package named schema: org.elvinix.nepenthes.bl
            // becomes org.elvinix.nepenthes.schema, and table User maps to
            // org.elvinix.nepenthes.schema.UserSchema.
            packageName = packageName.substring(0, packageName.lastIndexOf("."));
            packageName = packageName + ".schema";
            String className = packageName + "." + getTableName() + "Schema";
            // The schema class needs an accessible no-argument constructor; if lookup or
            // instantiation fails, the error is logged and null is returned.
            Object targetObject = Class.forName(className).newInstance();
            return targetObject;
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException ex) {
            Logger.getLogger(BLGeneral.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    /**
     * 数据库表的初始化工作，创建表和索引
     *
     * @param createSQL 创建表的SQL语句
     * @param indexSQL  创建索引的SQL语句
     */
    public void init(String createSQL, String indexSQL) {
        // Table name and schema come from the subclass name by the rules above. A SQLException
        // here is only logged, so dbGeneral may still be unset afterwards.
        try {
            init(this.getTableName(), this.getSchema(), createSQL, indexSQL);
        } catch (SQLException ex) {
            Logger.getLogger(BLGeneral.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * 数据库表的初始化工作，创建表和索引
     *
     * @param tableName    表名
     * @param objectSchema 表的数据结构
     * @param createSQL    创建表的SQL语句
     * @param indexSQL     创建索引的SQL语句
     * @throws SQLException
     */
    public void init(String tableName, Object objectSchema, String createSQL, String indexSQL) throws SQLException {
        // new DB must run before the isMySQL checks, because its constructor sets the static
        // driver name they read.
        DB db = new DB(con);
        if (DB.isMySQL()) {
            createSQL = "ID INT NOT NULL AUTO_INCREMENT PRIMARY KEY," + createSQL;
        } else if (DB.isPostgreSQL()) {
            createSQL = "ID serial NOT NULL PRIMARY KEY," + createSQL;
        } else if (DB.isSQLServer()) {
            createSQL = "ID INT IDENTITY(1,1) NOT NULL PRIMARY KEY," + createSQL;
        }
        dbGeneral = new DBGeneral(db, tableName, objectSchema, createSQL, indexSQL);
    }

    /**
     * 插入记录
     *
     * @param schema
     * @return
     * @throws ClassNotFoundException
     * @throws SQLException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws NullPointerException
     * @throws UnsupportedEncodingException
     */
    public boolean insert(Object schema) throws ClassNotFoundException, SQLException, IllegalAccessException, IllegalArgumentException, NullPointerException, UnsupportedEncodingException {
        return dbGeneral.insert(schema);
    }

    /**
     * 更新记录
     *
     * @param schema
     * @return
     * @throws ClassNotFoundException
     * @throws SQLException
     * @throws IllegalAccessException
     * @throws IllegalArgumentException
     * @throws NullPointerException
     * @throws UnsupportedEncodingException
     */
    public boolean update(Object schema) throws ClassNotFoundException, SQLException, IllegalAccessException, IllegalArgumentException, NullPointerException, UnsupportedEncodingException {
        return dbGeneral.update(schema);
    }

    /**
     * 删除记录
     *
     * @param id
     * @return
     * @throws ClassNotFoundException
     * @throws SQLException
     */
    public boolean delete(int id) throws ClassNotFoundException, SQLException {
        return dbGeneral.delete(id);
    }

    /**
     * 删除记录
     *
     * @param whereClause
     * @return
     * @throws ClassNotFoundException
     * @throws SQLException
     * @throws UnsupportedEncodingException
     */
    public boolean delete(String whereClause) throws ClassNotFoundException, SQLException, UnsupportedEncodingException {
        // The where clause is passed through MiscTool.getUTF8FromISO before it reaches the SQL
        // text; getCount and both select overloads do the same.
        return dbGeneral.delete(MiscTool.getUTF8FromISO(whereClause));
    }

    /**
     * 取得符合条件的记录数
     *
     * @param whereClause
     * @return
     * @throws ClassNotFoundException
     * @throws SQLException
     * @throws UnsupportedEncodingException
     */
    public int getCount(String whereClause) throws ClassNotFoundException, SQLException, UnsupportedEncodingException {
        return dbGeneral.getCount(MiscTool.getUTF8FromISO(whereClause));
    }

    /**
     * 查询记录
     *
     * @param whereClause
     * @return
     * @throws ClassNotFoundException
     * @throws SQLException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws UnsupportedEncodingException
     */
    public List select(String whereClause) throws ClassNotFoundException, SQLException, IllegalAccessException, InstantiationException, UnsupportedEncodingException {
        // The row limit is the match count plus one, so every matching row fits in one page. The
        // count comes from a separate query run before the rows are read.
        return dbGeneral.select(MiscTool.getUTF8FromISO(whereClause), 0, getCount(whereClause) + 1);
    }

    /**
     * 查询记录
     *
     * @param whereClause
     * @param index
     * @param step
     * @return
     * @throws ClassNotFoundException
     * @throws SQLException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws UnsupportedEncodingException
     */
    public List select(String whereClause, int index, int step) throws ClassNotFoundException, SQLException, IllegalAccessException, InstantiationException, UnsupportedEncodingException {
        return dbGeneral.select(MiscTool.getUTF8FromISO(whereClause), index, step);
    }

    /**
     * 根据主键获取某条记录
     *
     * @param id
     * @return
     * @throws ClassNotFoundException
     * @throws SQLException
     * @throws IllegalAccessException
     * @throws InstantiationException
     * @throws NullPointerException
     * @throws UnsupportedEncodingException
     */
    public Object getSchema(int id) throws ClassNotFoundException, SQLException, IllegalAccessException, InstantiationException, NullPointerException, UnsupportedEncodingException {
        return dbGeneral.getSchema(id);
    }
}
