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

	private static boolean hasSerialVersionUID(Object scmName) {
		Class<? extends Object> cl = scmName.getClass();
		String firstField = cl.getDeclaredFields()[0].getName();
		return firstField.equals("serialVersionUID") ? true : false;
	}

	public static String getTableNameFromSchemaObject(Object scmName) {
		String className = scmName.getClass().getName();
		className = className.substring(className.lastIndexOf(".") + 1);
		className = className.substring(0, className.length() - "Schema".length());
		return className;
	}

	public static Object[] getProperties(Object scmName) {
		Class<? extends Object> cl = scmName.getClass();
		Field[] fields = cl.getDeclaredFields();
		ArrayList properties = new ArrayList();

		for (Field field : fields) {
			properties.add(field.getName());
		}

		if (hasSerialVersionUID(scmName)) {
			properties.remove(0);
		}

		return properties.toArray();
	}

	public static Object[] getValues(Object scmName) throws IllegalArgumentException,
			IllegalAccessException {
		Class<? extends Object> cl = scmName.getClass();
		Field[] fields = cl.getDeclaredFields();
		ArrayList values = new ArrayList();

		for (Field field : fields) {
			String value = null;
			String type = field.getType().getName();
			switch (type) {
			case "java.lang.String":
				value = (String) field.get(scmName);
				break;
			case "java.math.BigDecimal":
				Object decimal = field.get(scmName);
				value = decimal == null ? null : decimal.toString();
				break;
			case "double":
				value = field.getDouble(scmName) + "";
				break;
			case "int":
				value = field.getInt(scmName) + "";
				break;
			default:
				break;
			}
			values.add(value);
		}

		if (hasSerialVersionUID(scmName)) {
			values.remove(0);
		}

		return values.toArray();
	}

	public static String getColumnNameList(Object scmName) throws IllegalArgumentException {
		String strReturn = "";
		Class<? extends Object> cl = scmName.getClass();
		Field[] fields = cl.getDeclaredFields();
		// skips serialVersionUID (if present) and the leading ID field
		int startIndex = (hasSerialVersionUID(scmName)) ? 2 : 1;
		for (int i = startIndex; i < fields.length; i++) {
			Field f = fields[i];
			String name = f.getName();

			if ((f.getModifiers() == Modifier.PUBLIC)
					|| (f.getModifiers() == (Modifier.PUBLIC + Modifier.STATIC))) {
				strReturn += name + ",";
			}
		}

		strReturn = strReturn.substring(0, strReturn.length() - 1);
		return strReturn;
	}

	public static ArrayList getColumnNames(Object scmName) throws IllegalArgumentException {
		ArrayList result = new ArrayList();
		Class<? extends Object> cl = scmName.getClass();
		Field[] fields = cl.getDeclaredFields();

		int startIndex = (hasSerialVersionUID(scmName)) ? 2 : 1;
		for (int i = startIndex; i < fields.length; i++) {
			Field field = fields[i];
			result.add(field.getName());
		}

		return result;
	}

	public static String getColumnValueList(Object scmName, String delimiter)
			throws IllegalArgumentException, IllegalAccessException, NullPointerException,
			UnsupportedEncodingException {
		String strReturn = "";
		Class<? extends Object> cl = scmName.getClass();
		Field[] fields = cl.getDeclaredFields();

		int startIndex = (hasSerialVersionUID(scmName)) ? 2 : 1;
		for (int i = startIndex; i < fields.length; i++) {
			Field f = fields[i];
			Class<?> type = f.getType();
			switch (type.getName()) {
			case "java.lang.String":
				String value = (String) f.get(scmName);
				if (DB.isSQLServer()) {
					strReturn += "?";
				} else if (DB.isDB2()) {
					strReturn += "?";
				} else if (DB.isOracle()) {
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
				strReturn += f.get(scmName).toString();
				break;
			case "double":
				strReturn += f.getDouble(scmName);
				break;
			case "int":
				strReturn += f.getInt(scmName);
				break;
			default:
				break;
			}
			strReturn += delimiter;
		}

		strReturn = strReturn.substring(0, strReturn.length() - 1);

		return strReturn;
	}

	public static ArrayList getColumnStringValues(Object scmName) throws IllegalArgumentException,
			IllegalAccessException, NullPointerException, UnsupportedEncodingException {
		ArrayList result = new ArrayList();
		Class<? extends Object> cl = scmName.getClass();
		Field[] fields = cl.getDeclaredFields();

		// the values of the ? that getColumnValueList puts for String fields
		int startIndex = (hasSerialVersionUID(scmName)) ? 2 : 1;
		for (int i = startIndex; i < fields.length; i++) {
			Field f = fields[i];
			if (f.getType() == String.class) {
				String value = (String) f.get(scmName);
				if (!(DB.isOracle() && value.contains("TO_TIMESTAMP"))) {
					result.add(MiscTool.fromUTF8(value));
				}
			}
		}

		return result;
	}

	public static ArrayList getColumnValues(Object scmName) throws IllegalArgumentException,
			IllegalAccessException {
		ArrayList result = new ArrayList();
		Class<? extends Object> cl = scmName.getClass();
		Field[] fields = cl.getDeclaredFields();

		int startIndex = (hasSerialVersionUID(scmName)) ? 1 : 0;
		for (int i = startIndex; i < fields.length; i++) {
			Field field = fields[i];
			Object value = field.get(scmName);
			result.add(value);
		}

		return result;
	}

	public static Object getIDValue(Object scmName) throws IllegalArgumentException,
			IllegalAccessException {
		Class<? extends Object> cl = scmName.getClass();
		Field[] fields = cl.getDeclaredFields();

		int index = (hasSerialVersionUID(scmName)) ? 1 : 0;
		Field field = fields[index];
		return field.get(scmName);
	}

	@SuppressWarnings("unchecked")
	public static Object getSchemaValueFromeRS(Object scmName, ResultSet rs, int pos)
			throws SQLException, InstantiationException, IllegalAccessException,
			NullPointerException, UnsupportedEncodingException {
		Object modelScmName;

		if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY) {
			int position = pos - 1;
			if (position == 0 || position < 0) {
				rs.beforeFirst();
			} else {
				rs.absolute(position);
			}
		}

		Class cl = scmName.getClass();
		Field[] fields = cl.getDeclaredFields();

		if (rs.next()) {
			modelScmName = cl.newInstance();
			int startIndex = (hasSerialVersionUID(modelScmName)) ? 1 : 0;
			for (int i = startIndex; i < fields.length; i++) {
				Field f = fields[i];
				Class<?> type = f.getType();
				int rsIndex = (hasSerialVersionUID(modelScmName)) ? i : i + 1;
				switch (type.getName()) {
				case "java.lang.String":
					String gbStr = "";
					if (DB.isSQLServer()) {
						gbStr += Objects.toString(rs.getString(rsIndex), "").trim();
					} else if (DB.isDB2()) {
						gbStr += Objects.toString(rs.getString(rsIndex), "").trim();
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
										gbStr += s + System.getProperty("line.separator");
										s = br.readLine();
									}
								}
							} catch (IOException | SQLException e) {
							}
						} else if (obj instanceof Timestamp) {
							gbStr += rs.getTimestamp(rsIndex).toString();
						} else {
							gbStr += Objects.toString(rs.getString(rsIndex), "").trim();
						}
					} else if (DB.isMySQL()) {
						gbStr += Objects.toString(rs.getString(rsIndex), "").trim();
					} else if (DB.isPostgreSQL()) {
						gbStr += Objects.toString(rs.getString(rsIndex), "").trim();
					}
					f.set(modelScmName, gbStr);
					break;
				case "java.math.BigDecimal":
					f.set(modelScmName, rs.getBigDecimal(rsIndex));
					break;
				case "double":
					f.setDouble(modelScmName, rs.getDouble(rsIndex));
					break;
				case "int":
					f.setInt(modelScmName, rs.getInt(rsIndex));
					break;
				default:
					break;
				}
			}
			return modelScmName;
		} else {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	public static ArrayList getSchemaListFromeRS(Object scmName, ResultSet rs, int fromIndex,
			int step) throws SQLException, InstantiationException, IllegalAccessException,
			UnsupportedEncodingException {

		ArrayList resultList = new ArrayList();
		Object modelScmName;
		int toIndex = (fromIndex - 1) + (step - 1);

		if (rs.getType() != ResultSet.TYPE_FORWARD_ONLY) {
			int position = fromIndex - 1;
			if (position == 0 || position < 0) {
				rs.beforeFirst();
			} else {
				rs.absolute(position);
			}
		}

		Class cl = scmName.getClass();
		Field[] fields = cl.getDeclaredFields();

		while (true) {
			if (rs.getRow() <= toIndex && rs.next()) {
				modelScmName = cl.newInstance();
				int startIndex = (hasSerialVersionUID(modelScmName)) ? 1 : 0;
				for (int i = startIndex; i < fields.length; i++) {
					Field f = fields[i];
					Class<?> type = f.getType();
					int rsIndex = (hasSerialVersionUID(modelScmName)) ? i : i + 1;
					switch (type.getName()) {
					case "java.lang.String":
						String gbStr = "";
						if (DB.isSQLServer()) {
							gbStr += Objects.toString(rs.getString(rsIndex), "").trim();
						} else if (DB.isDB2()) {
							gbStr += Objects.toString(rs.getString(rsIndex), "").trim();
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
											gbStr += s + System.getProperty("line.separator");
											s = br.readLine();
										}
									}
								} catch (SQLException | IOException e) {
								}
							} else if (obj instanceof Timestamp) {
								gbStr += rs.getTimestamp(rsIndex).toString();
							} else {
								gbStr += Objects.toString(rs.getString(rsIndex), "").trim();
							}
						} else if (DB.isMySQL()) {
							gbStr += Objects.toString(rs.getString(rsIndex), "").trim();
						} else if (DB.isPostgreSQL()) {
							gbStr += Objects.toString(rs.getString(rsIndex), "").trim();
						}
						f.set(modelScmName, gbStr);
						break;
					case "java.math.BigDecimal":
						f.set(modelScmName, rs.getBigDecimal(rsIndex));
						break;
					case "double":
						f.setDouble(modelScmName, rs.getDouble(rsIndex));
						break;
					case "int":
						f.setInt(modelScmName, rs.getInt(rsIndex));
						break;
					default:
						break;
					}
				}
				resultList.add(modelScmName);
			} else
				break;
		}
		return resultList;
	}
}
