/*
 * Builds one JdbcTemplate lazily from the DATABASE_URL, DATABASE_USER and DATABASE_PASSWORD
 * settings. It wraps two query forms that turn an empty result into the caller's default.
 */
package com.telvizo.database.connection;

import com.telvizo.cgh.util.CGHUtil;

import java.util.List;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * The program's database (PostgreSQL), as set in config/CGHAnalytics.properties.
 */
public class NewDatabaseConnectionManager {

    private static JdbcTemplate jdbcTemplate;

    public static synchronized JdbcTemplate getJDBCTemplate() {
        // The settings are read only on the first call, so later changes have no effect. Spring's
        // DriverManagerDataSource opens a new connection for each use.
        if (jdbcTemplate == null) {
            jdbcTemplate = new JdbcTemplate(new DriverManagerDataSource(CGHUtil.getProperty("DATABASE_URL", null),
                    CGHUtil.getProperty("DATABASE_USER", null), CGHUtil.getProperty("DATABASE_PASSWORD", null)));
        }
        return jdbcTemplate;
    }

    /** The one value the query selects, or the default when it selects no row. */
    public static <T> T queryForObject(String sql, Object[] args, Class<T> type, T defaultValue) {
        try {
            // A null args array becomes empty for the varargs call. Spring's exception for no row
            // is caught below; more than one row still throws.
            return getJDBCTemplate().queryForObject(sql, type, args == null ? new Object[0] : args);
        } catch (EmptyResultDataAccessException e) {
            return defaultValue;
        }
    }

    /** The values of the query's one column; the default when it selects no row. */
    public static <T> List<T> queryForList(String sql, Object[] args, Class<T> type, List<T> defaultValue) {
        List<T> list = getJDBCTemplate().queryForList(sql, type, args == null ? new Object[0] : args);
        return list.isEmpty() ? defaultValue : list;
    }
}
