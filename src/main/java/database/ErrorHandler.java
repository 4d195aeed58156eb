package database;

import java.sql.PreparedStatement;

/**
 * Reports errors: prints them and stores them in the error table.
 */
public abstract class ErrorHandler {

	public static void postError(String type, String description) {
		System.err.println("Error (" + type + "): " + description);
		try {
			Database.query("INSERT INTO error (type, description) VALUES (?, ?)", PreparedStatement::executeUpdate,
					type, description);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
}
