package com.prirotor.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.prirotor.bo.req.ReqInfoBO;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Runs against the machine's MariaDB, database test. */
public class JDBCUtilTest {

	private static final String URL = "jdbc:mysql://127.0.0.1:3306/test?useSSL=false";

	private static JDBCUtil jdbcUtil() {
		JDBCUtil util = new JDBCUtil();
		util.setUrl(URL);
		util.setUser("root");
		util.setPwd("");
		return util;
	}

	/**
	 * Returns the first column of every row as a string. It is used to read table contents and,
	 * with show tables like, to see whether a table exists.
	 */
	private static List<String> query(String sql) throws SQLException {
		List<String> rows = new ArrayList<String>();
		try (Connection connection = DriverManager.getConnection(URL, "root", "");
				ResultSet rs = connection.createStatement().executeQuery(sql)) {
			while (rs.next())
				rows.add(rs.getString(1));
		}
		return rows;
	}

	@Test
	public void userTableTakesIdsAndIsDropped() throws Exception {
		ReqInfoBO req = new ReqInfoBO();
		req.setUserId(42L);
		JDBCUtil util = jdbcUtil();
		String table = util.createTable(req);
		// The generated name is expected as tmp_42_ followed by 13 digits, so it carries the user
		// id.
		assertTrue(table, table.matches("tmp_42_\\d{13}"));
		// The ids go in unordered and are expected in column val, read back as 1, 2, 3.
		util.insert(Arrays.asList(3L, 1L, 2L), table);
		assertEquals(Arrays.asList("1", "2", "3"), query("select val from " + table + " order by val"));
		util.dropTable(table);
		assertEquals(0, query("show tables like '" + table + "'").size());
	}

	@Test
	public void tablesDroppedByPattern() throws Exception {
		String prefix = "tmp_like_" + System.currentTimeMillis();
		jdbcUtil().createTable(prefix + "_a", "`val` BIGINT(20)");
		jdbcUtil().createTable(prefix + "_b", "`val` BIGINT(20)");
		assertEquals(2, query("show tables like '" + prefix + "%'").size());
		// dropTableLike takes a SQL LIKE pattern, so prefix% matches both _a and _b.
		jdbcUtil().dropTableLike(prefix + "%");
		assertEquals(0, query("show tables like '" + prefix + "%'").size());
	}

	/** A refused login, a failed create and a failed insert reach the caller with the SQL error. */
	@Test
	public void failuresReachTheCaller() throws Exception {
		ReqInfoBO req = new ReqInfoBO();
		req.setUserId(43L);
		JDBCUtil refused = jdbcUtil();
		refused.setUser("no_such_user");
		// A login with an unknown user must fail as a RuntimeException whose cause is the
		// SQLException.
		assertTrue(assertThrows(RuntimeException.class, () -> refused.createTable(req)).getCause() instanceof SQLException);

		String table = "tmp_fail_" + System.currentTimeMillis();
		jdbcUtil().createTable(table, "`val` BIGINT(20)");
		JDBCUtil util = jdbcUtil();
		// Creating a table that already exists must fail the same way.
		assertTrue(assertThrows(RuntimeException.class, () -> util.createTable(table, "`val` BIGINT(20)")).getCause() instanceof SQLException);

		// After that failure, the same util is still expected to create a table.
		util.createTable(table + "_b", "`val` BIGINT(20)");
		assertTrue(assertThrows(RuntimeException.class, () -> util.insert(Arrays.asList(1L), table + "_missing")).getCause() instanceof SQLException);
		// The pattern table% removes both the table and table_b.
		jdbcUtil().dropTableLike(table + "%");
	}
}
