package main;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Opens the SQLite database. The file is named by the system property "db.path" (default
 * platform.db in the working directory); the tables of /db/schema.sql are created when missing.
 */
public class SqliteConnection {

    public static Connection connect() throws SQLException {
        String path = System.getProperty("db.path", "platform.db");
        Connection conn = DriverManager.getConnection("jdbc:sqlite:" + path);
        try (InputStream in = SqliteConnection.class.getResourceAsStream("/db/schema.sql");
             Statement st = conn.createStatement()) {
            for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                if (!sql.isBlank()) st.executeUpdate(sql);
            }
        } catch (IOException | SQLException e) {
            conn.close();
            throw new SQLException("تعذر تجهيز قاعدة البيانات", e);
        }
        return conn;
    }
}
