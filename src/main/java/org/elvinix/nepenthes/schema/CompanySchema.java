/*
 * Mutable public-field record of a Company row: integer ID, integer GroupID and string Name.
 */
package org.elvinix.nepenthes.schema;

/**
 * @desc Company表的数据结构（字段按列的顺序排列，ID在前）
 */
public class CompanySchema {
    public int ID;
    public int GroupID;
    public String Name;
}
