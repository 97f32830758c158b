/*
 * Maps plain schema objects to SQL column lists and values and back, by reflecting over their
 * declared fields in the array order getDeclaredFields returns. The class name without its
 * "Schema" suffix serves as the table name. A leading serialVersionUID field is detected and
 * skipped, and the next field is treated as the ID column. Insert helpers emit "?" for String
 * fields, and getColumnStringValues supplies those parameters in the same order, while numeric
 * fields are written inline. The ResultSet readers create new instances, fill their fields by
 * column position and branch on the database kind reported by DB.
 */
package org.elvinix.nepenthes.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Objects;

import org.elvinix.nepenthes.db.DB;

public class SchemaReflect {

	/**
	 * Only the first declared field is checked, so serialVersionUID counts only when it is
	 * declared first; a class with no declared fields makes the [0] access throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static boolean hasSerialVersionUID(Object schema) {
		Class<? extends Object> cl = schema.getClass();
		String firstField = cl.getDeclaredFields()[0].getName();
		return firstField.equals("serialVersionUID");
	}

	/**
	 * Takes the simple name after the last dot and drops its last six characters, the length of
	 * "Schema"; e.g. org.x.UserSchema gives "User". Names shorter than six characters throw
	 * StringIndexOutOfBoundsException.
	 */
	public static String getTableNameFromSchemaObject(Object schema) {
		String className = schema.getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1);
		className = className.substring(0, className.length() - "Schema".length());
		return className;
	}

	/**
	 * Returns every declared field name, dropping the first one when it is serialVersionUID;
	 * unlike the column helpers, the ID field stays in.
	 */
	public static Object[] getProperties(Object schema) {
		Class<? extends Object> cl = schema.getClass();
		Field[] fields = cl.getDeclaredFields();
		ArrayList properties = new ArrayList();

		for (Field field : fields) {
			properties.add(field.getName());
		}

		if (hasSerialVersionUID(schema)) {
			properties.remove(0);
		}

		return properties.toArray();
	}

	/**
	 * Each field value becomes a String, or null for a null String or BigDecimal and for any type
	 * outside String, BigDecimal, double and int, so the result lines up one-to-one with
	 * getProperties; e.g. int 5 gives "5" and double 2 gives "2.0".
	 */
	public static Object[] getValues(Object schema) throws IllegalArgumentException,
			IllegalAccessException {
		Class<? extends Object> cl = schema.getClass();
		Field[] fields = cl.getDeclaredFields();
		ArrayList values = new ArrayList();

		for (Field field : fields) {
			String value = null;
			String type = field.getType().getName();
			switch (type) {
			case "java.lang.String":
				value = (String) field.get(schema);
				break;
			case "java.math.BigDecimal":
				Object decimal = field.get(schema);
				value = decimal == null ? null : decimal.toString();
				break;
			case "double":
				value = field.getDouble(schema) + "";
				break;
			case "int":
				value = field.getInt(schema) + "";
				break;
			default:
				break;
			}
			values.add(value);
		}

		if (hasSerialVersionUID(schema)) {
			values.remove(0);
		}

		return values.toArray();
	}

	/**
	 * Only fields whose modifier bits equal exactly public, or public plus static, are listed, so
	 * final, transient or private fields are left out.
	 */
	public static String getColumnNameList(Object schema) throws IllegalArgumentException {
		String strReturn = "";
		Class<? extends Object> cl = schema.getClass();
		Field[] fields = cl.getDeclaredFields();
		// skips serialVersionUID (if present) and the leading ID field
		int startIndex = (hasSerialVersionUID(schema)) ? 2 : 1;
		for (int i = startIndex; i < fields.length; i++) {
			Field f = fields[i];
			String name = f.getName();

			if ((f.getModifiers() == Modifier.PUBLIC)
					|| (f.getModifiers() == (Modifier.PUBLIC + Modifier.STATIC))) {
				strReturn += name + ",";
			}
		}

		// Drops the trailing comma; if no field qualified, the string is empty and substring(0,
		// -1) throws.
		strReturn = strReturn.substring(0, strReturn.length() - 1);
		return strReturn;
	}

	/**
	 * Covers the same field range as getColumnNameList but applies no modifier filter.
	 */
	public static ArrayList getColumnNames(Object schema) throws IllegalArgumentException {
		ArrayList result = new ArrayList();
		Class<? extends Object> cl = schema.getClass();
		Field[] fields = cl.getDeclaredFields();

		int startIndex = (hasSerialVersionUID(schema)) ? 2 : 1;
		for (int i = startIndex; i < fields.length; i++) {
			Field field = fields[i];
			result.add(field.getName());
		}

		return result;
	}

	/**
	 * Builds a VALUES list starting after the ID field. BigDecimal, double and int values are
	 * appended as literals, and other types append nothing but still get a delimiter; e.g. fields
	 * (id, name="a", qty=3) with "," give "?,3".
	 */
	public static String getColumnValueList(Object schema, String delimiter)
			throws IllegalArgumentException, IllegalAccessException, NullPointerException,
			UnsupportedEncodingException {
		String strReturn = "";
		Class<? extends Object> cl = schema.getClass();
		Field[] fields = cl.getDeclaredFields();

		int startIndex = (hasSerialVersionUID(schema)) ? 2 : 1;
		for (int i = startIndex; i < fields.length; i++) {
			Field f = fields[i];
			Class<?> type = f.getType();
			switch (type.getName()) {
			case "java.lang.String":
				String value = (String) f.get(schema);
				if (DB.isSQLServer()) {
					strReturn += "?";
				} else if (DB.isDB2()) {
					strReturn += "?";
				} else if (DB.isOracle()) {
					// On Oracle a value containing TO_TIMESTAMP is written verbatim as an SQL
					// expression instead of a placeholder; a null String here throws
					// NullPointerException.
					if (value.contains("TO_TIMESTAMP")) {
						strReturn += value;
					} else {
						strReturn += "?";
					}
				} else if (DB.isMySQL()) {
					strReturn += "?";
				} else if (DB.isPostgreSQL()) {
					strReturn += "?";
				}
				break;
			case "java.math.BigDecimal":
				// A null BigDecimal throws NullPointerException here.
				strReturn += f.get(schema).toString();
				break;
			case "double":
				strReturn += f.getDouble(schema);
				break;
			case "int":
				strReturn += f.getInt(schema);
				break;
			default:
				break;
			}
			strReturn += delimiter;
		}

		// Removes exactly one character, so it strips the whole trailing delimiter only when the
		// delimiter is one character long.
		strReturn = strReturn.substring(0, strReturn.length() - 1);

		return strReturn;
	}

	/**
	 * Walks the same fields as getColumnValueList and applies the same Oracle TO_TIMESTAMP rule,
	 * so the list length matches the placeholder count; each value passes through
	 * MiscTool.fromUTF8.
	 */
	public static ArrayList getColumnStringValues(Object schema) throws IllegalArgumentException,
			IllegalAccessException, NullPointerException, UnsupportedEncodingException {
		ArrayList result = new ArrayList();
		Class<? extends Object> cl = schema.getClass();
		Field[] fields = cl.getDeclaredFields();

		// the values of the ? that getColumnValueList puts for String fields
		int startIndex = (hasSerialVersionUID(schema)) ? 2 : 1;
		for (int i = startIndex; i < fields.length; i++) {
			Field f = fields[i];
			if (f.getType() == String.class) {
				String value = (String) f.get(schema);
				if (!(DB.isOracle() && value.contains("TO_TIMESTAMP"))) {
					result.add(MiscTool.fromUTF8(value));
				}
			}
		}

		return result;
	}

	/**
	 * Unlike the column-list helpers, this includes the ID field and returns raw field objects,
	 * with primitives boxed.
	 */
	public static ArrayList getColumnValues(Object schema) throws IllegalArgumentException,
			IllegalAccessException {
		ArrayList result = new ArrayList();
		Class<? extends Object> cl = schema.getClass();
		Field[] fields = cl.getDeclaredFields();

		int startIndex = (hasSerialVersionUID(schema)) ? 1 : 0;
		for (int i = startIndex; i < fields.length; i++) {
			Field field = fields[i];
			Object value = field.get(schema);
			result.add(value);
		}

		return result;
	}

	/**
	 * The ID is the first field after an optional serialVersionUID.
	 */
	public static Object getIDValue(Object schema) throws IllegalArgumentException,
			IllegalAccessException {
		Class<? extends Object> cl = schema.getClass();
		Field[] fields = cl.getDeclaredFields();

		int index = (hasSerialVersionUID(schema)) ? 1 : 0;
		Field field = fields[index];
		return field.get(schema);
	}

	/**
	 * Reads one row into a fresh instance of the schema's class, so that class needs an accessible
	 * no-argument constructor for newInstance. pos is 1-based, and the method returns null when no
	 * row remains.
	 */
	@SuppressWarnings("unchecked")
	public static Object getSchemaValueFromRS(Object schema, ResultSet rs, int pos)
			throws SQLException, InstantiationException, IllegalAccessException,
			NullPointerException, UnsupportedEncodingException {
		Object newSchema;

		// On a scrollable set the cursor is placed on row pos-1, or before the first row, so that
		// next() lands on row pos; a forward-only set instead reads whichever row comes next.
		if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY) {
			int position = pos - 1;
			if (position == 0 || position < 0) {
				rs.beforeFirst();
			} else {
				rs.absolute(position);
			}
		}

		Class cl = schema.getClass();
		Field[] fields = cl.getDeclaredFields();

		if (rs.next()) {
			newSchema = cl.newInstance();
			int startIndex = (hasSerialVersionUID(newSchema)) ? 1 : 0;
			for (int i = startIndex; i < fields.length; i++) {
				Field f = fields[i];
				Class<?> type = f.getType();
				// Column indexes are 1-based: with serialVersionUID at field 0, field i maps to
				// column i, otherwise to i+1, so the ID field is always column 1 and field order
				// must match the SELECT column order.
				int rsIndex = (hasSerialVersionUID(newSchema)) ? i : i + 1;
				switch (type.getName()) {
				case "java.lang.String":
					// Null columns become empty strings and values are trimmed, except for Oracle
					// CLOB and timestamp values; a database kind outside the listed ones leaves
					// "".
					String value = "";
					if (DB.isSQLServer()) {
						value += Objects.toString(rs.getString(rsIndex), "").trim();
					} else if (DB.isDB2()) {
						value += Objects.toString(rs.getString(rsIndex), "").trim();
					} else if (DB.isOracle()) {
						Object obj = rs.getObject(rsIndex);
						if (obj instanceof Clob) {
							try {
								Clob clob = rs.getClob(rsIndex);
								if (clob != null) {

									// CLOB text is read line by line with the platform separator
									// appended to each line, so the result ends with a separator
									// even if the stored text did not. Read errors are caught and
									// ignored, leaving whatever text was already read.
									Reader is = clob.getCharacterStream();
									BufferedReader br = new BufferedReader(is);
									String s = br.readLine();
									while (s != null) {
										value += s + System.getProperty("line.separator");
										s = br.readLine();
									}
								}
							} catch (IOException | SQLException e) {
							}
						} else if (obj instanceof Timestamp) {
							// Timestamp.toString gives the JDBC escape format yyyy-mm-dd
							// hh:mm:ss.fffffffff.
							value += rs.getTimestamp(rsIndex).toString();
						} else {
							value += Objects.toString(rs.getString(rsIndex), "").trim();
						}
					} else if (DB.isMySQL()) {
						value += Objects.toString(rs.getString(rsIndex), "").trim();
					} else if (DB.isPostgreSQL()) {
						value += Objects.toString(rs.getString(rsIndex), "").trim();
					}
					f.set(newSchema, value);
					break;
				case "java.math.BigDecimal":
					f.set(newSchema, rs.getBigDecimal(rsIndex));
					break;
				case "double":
					f.setDouble(newSchema, rs.getDouble(rsIndex));
					break;
				case "int":
					f.setInt(newSchema, rs.getInt(rsIndex));
					break;
				default:
					break;
				}
			}
			return newSchema;
		} else {
			return null;
		}
	}

	/**
	 * Reads up to step rows, starting at the 1-based row fromIndex, into a list, mapping fields
	 * per row as getSchemaValueFromRS does.
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList getSchemaListFromRS(Object schema, ResultSet rs, int fromIndex,
			int step) throws SQLException, InstantiationException, IllegalAccessException,
			UnsupportedEncodingException {

		ArrayList resultList = new ArrayList();
		Object newSchema;
		// toIndex is the last row number at which another next() is allowed; e.g. fromIndex 11 and
		// step 5 give 14, so rows 11 to 15 are read, because getRow() is 14 just before the fifth
		// next().
		int toIndex = (fromIndex - 1) + (step - 1);

		if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY) {
			int position = fromIndex - 1;
			if (position == 0 || position < 0) {
				rs.beforeFirst();
			} else {
				rs.absolute(position);
			}
		}

		Class cl = schema.getClass();
		Field[] fields = cl.getDeclaredFields();

		while (true) {
			// Checking getRow first stops the loop before the cursor moves past the window; the
			// loop also ends when the set runs out of rows.
			if (rs.getRow() <= toIndex && rs.next()) {
				newSchema = cl.newInstance();
				int startIndex = (hasSerialVersionUID(newSchema)) ? 1 : 0;
				for (int i = startIndex; i < fields.length; i++) {
					Field f = fields[i];
					Class<?> type = f.getType();
					int rsIndex = (hasSerialVersionUID(newSchema)) ? i : i + 1;
					switch (type.getName()) {
					case "java.lang.String":
						String value = "";
						if (DB.isSQLServer()) {
							value += Objects.toString(rs.getString(rsIndex), "").trim();
						} else if (DB.isDB2()) {
							value += Objects.toString(rs.getString(rsIndex), "").trim();
						} else if (DB.isOracle()) {
							Object obj = rs.getObject(rsIndex);
							if (obj instanceof Clob) {
								try {
									Clob clob = rs.getClob(rsIndex);
									if (clob != null) {

										Reader is = clob.getCharacterStream();
										BufferedReader br = new BufferedReader(is);
										String s = br.readLine();
										while (s != null) {
											value += s + System.getProperty("line.separator");
											s = br.readLine();
										}
									}
								} catch (SQLException | IOException e) {
								}
							} else if (obj instanceof Timestamp) {
								value += rs.getTimestamp(rsIndex).toString();
							} else {
								value += Objects.toString(rs.getString(rsIndex), "").trim();
							}
						} else if (DB.isMySQL()) {
							value += Objects.toString(rs.getString(rsIndex), "").trim();
						} else if (DB.isPostgreSQL()) {
							value += Objects.toString(rs.getString(rsIndex), "").trim();
						}
						f.set(newSchema, value);
						break;
					case "java.math.BigDecimal":
						f.set(newSchema, rs.getBigDecimal(rsIndex));
						break;
					case "double":
						f.setDouble(newSchema, rs.getDouble(rsIndex));
						break;
					case "int":
						f.setInt(newSchema, rs.getInt(rsIndex));
						break;
					default:
						break;
					}
				}
				resultList.add(newSchema);
			} else
				break;
		}
		return resultList;
	}
}
