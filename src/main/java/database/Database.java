package database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Runs SQL on the MariaDB database that the settings db.url, db.user and db.password name.
 */
public abstract class Database {

	public interface Work<T> {
		T run(PreparedStatement statement) throws SQLException;
	}

	/**
	 * Runs work on a statement of the SQL with the values as its parameters, on a connection of
	 * its own; an SQLException is thrown on as an IllegalStateException.
	 */
	public static <T> T query(String sql, Work<T> work, Object... values) {
		try (Connection connection = DriverManager.getConnection(
				System.getProperty("db.url", "jdbc:mariadb://localhost:3306/facturatie"),
				System.getProperty("db.user", "facturatie"), System.getProperty("db.password", "facturatie"));
				PreparedStatement statement = connection.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
			for (int i = 0; i < values.length; i++) {
				statement.setObject(i + 1, values[i]);
			}
			return work.run(statement);
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs an insert and gives the id that it generated. */
	static long insert(PreparedStatement statement) throws SQLException {
		statement.executeUpdate();
		ResultSet keys = statement.getGeneratedKeys();
		keys.next();
		return keys.getLong(1);
	}
}
